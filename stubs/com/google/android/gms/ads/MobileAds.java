// Stand-in for Google Mobile Ads' MobileAds: the ads service is not served here, so starting it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
