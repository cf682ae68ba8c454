// Stand-in for the consent SDK's consent information: consent is never required here.
package c.c.a.b;

import android.app.Activity;

public class c_2 {
    private boolean updated;

    public interface OnConsentInfoUpdateSuccessListener {
        void a();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void a(FormError error);
    }

    /** Updates the consent information; with no consent required the update succeeds at once. */
    public void a(Activity activity, d_2 parameters, OnConsentInfoUpdateSuccessListener success,
                  OnConsentInfoUpdateFailureListener failure) {
        updated = true;
        success.a();
    }

    /** Whether ads may be requested: true once the consent information was updated. */
    public boolean b() {
        return updated;
    }
}
