package app.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlatec.R;

/**
 * Row of a custom (image) ad in the mixed lists: the adapters load the ad image into adView and
 * open the ad link when it is tapped.
 */
public class CustomAdViewHolder extends RecyclerView.ViewHolder {
    private final ImageView adView;

    public CustomAdViewHolder(View view) {
        super(view);
        adView = view.findViewById(R.id.imgAdView);
    }

    public ImageView getAdView() {
        return adView;
    }
}
