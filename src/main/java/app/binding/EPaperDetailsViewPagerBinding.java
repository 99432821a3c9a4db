/*
 * Binds the view-pager page layout whose single required child is a zoomable PhotoView, so a page
 * can reach it without a lookup on each use. inflate creates the tree and passes its root to bind.
 * bind either returns a binding holding the root and the image, or throws naming the absent id.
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
 * View binding for {@code R.layout.row_epaper_details_viewpager}.
 */
public final class EPaperDetailsViewPagerBinding {
    private final LinearLayout rootView;

    public final PhotoView zoomImage;

    private EPaperDetailsViewPagerBinding(LinearLayout rootView, PhotoView zoomImage) {
        this.rootView = rootView;
        this.zoomImage = zoomImage;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static EPaperDetailsViewPagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false makes inflate return the page root itself for bind, with parent only
        // shaping its layout params; attaching happens below when asked and then needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.row_epaper_details_viewpager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EPaperDetailsViewPagerBinding bind(View rootView) {
        // Looks up the required child view; aborts with its resource name when missing.
        int id;
        missingId: {
            id = R.id.myZoomageView;
            PhotoView zoomImage = ViewBindings.findChildViewById(rootView, id);
            if (zoomImage == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a LinearLayout.
            return new EPaperDetailsViewPagerBinding((LinearLayout) rootView, zoomImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
