// Stand-in for the consent SDK's entry point (User Messaging Platform): no consent form is needed here.
package c.c.a.b;

import android.app.Activity;
import android.content.Context;

public class f {
    private static final c_2 consentInformation = new c_2();

    public interface OnConsentFormDismissedListener {
        void a(FormError error);
    }

    /** The consent information of the app, one shared instance. */
    public static c_2 a(Context context) {
        return consentInformation;
    }

    /** Loads and shows the consent form if one is required; none is, so the listener hears no error. */
    public static void b(Activity activity, OnConsentFormDismissedListener listener) {
        listener.a(null);
    }
}
