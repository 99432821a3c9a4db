/*
 * Same shape as the details pager binding, but for the expanded pager page layout. It resolves one
 * PhotoView under the same id name, myZoomageView, and keeps the LinearLayout root. Callers use
 * inflate for a new tree or bind for an existing one. Both paths end in bind, which throws rather
 * than return a partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.lanlatec.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@code R.layout.row_epaper_expand_viewpager}.
 */
public final class EPaperExpandViewPagerBinding {
    private final LinearLayout rootView;

    public final PhotoView zoomImage;

    private EPaperExpandViewPagerBinding(LinearLayout rootView, PhotoView zoomImage) {
        this.rootView = rootView;
        this.zoomImage = zoomImage;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static EPaperExpandViewPagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so the returned view is this layout's root, not parent; the addView
        // below attaches it only when requested.
        View root = inflater.inflate(R.layout.row_epaper_expand_viewpager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EPaperExpandViewPagerBinding bind(View rootView) {
        // Looks up the required child view; aborts with its resource name when missing.
        int id;
        missingId: {
            id = R.id.myZoomageView;
            PhotoView zoomImage = ViewBindings.findChildViewById(rootView, id);
            if (zoomImage == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the layout's root is not a LinearLayout.
            return new EPaperExpandViewPagerBinding((LinearLayout) rootView, zoomImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
