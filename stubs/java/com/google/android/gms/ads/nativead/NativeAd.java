/* Stand-in for Google Mobile Ads' NativeAd (see MobileAds); none is ever loaded. */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
