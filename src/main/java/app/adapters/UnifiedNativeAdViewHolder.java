package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Row of a native ad in the mixed lists. The row layout (ad_unified) is itself the NativeAdView
 * that the adapters hand the ad to.
 */
public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {
    private final NativeAdView adView;

    public UnifiedNativeAdViewHolder(View view) {
        super(view);
        adView = (NativeAdView) view;
    }

    public NativeAdView getAdView() {
        return adView;
    }
}
