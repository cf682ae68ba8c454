// Stand-in for the consent SDK's entry point (User Messaging Platform): no consent form is needed here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    /** The consent information of the app, one shared instance. */
    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /** Loads and shows the consent form if one is required; none is, so the listener hears no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
