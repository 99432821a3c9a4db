/*
 * Stand-in for Google Mobile Ads (not served here at a version with the calls the app makes):
 * initialises nothing and never fills an ad; every load reports a failure.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete(Object status);
    }

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(null);
    }
}
