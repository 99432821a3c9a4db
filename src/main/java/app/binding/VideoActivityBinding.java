/*
 * Binds the video screen layout. It covers a ViewPager2, two progress indicators, a close image,
 * and separate no-data and no-internet panels with their texts and image. Unlike the row bindings,
 * it also has a one-argument inflate that creates the tree with no parent and never attaches it.
 * bind casts the root first, then looks up nine children in order, and returns a binding only if
 * each one is found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.lanlatec.R;
import com.lanlatec.customviews.TextViewCustom;
import com.wang.avi.AVLoadingIndicatorView;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@code R.layout.activity_video}.
 */
public final class VideoActivityBinding {
    /**
     * Named rootLayout, unlike rootView in the other bindings; it holds the same object as
     * container.
     */
    private final ConstraintLayout rootLayout;

    public final ConstraintLayout container;

    public final ConstraintLayout noDataLayout;

    public final ImageView closeImage;

    public final ImageView noInternetImage;

    public final AVLoadingIndicatorView loadingProgress;

    public final ProgressBar videoProgress;

    public final RelativeLayout noInternetLayout;

    public final TextViewCustom oopsText;

    public final TextViewCustom tryAgainText;

    public final TextViewCustom noDataText;

    public final ViewPager2 viewPager;

    private VideoActivityBinding(ConstraintLayout rootLayout, ConstraintLayout container,
            ConstraintLayout noDataLayout, ImageView closeImage, ImageView noInternetImage,
            AVLoadingIndicatorView loadingProgress, ProgressBar videoProgress,
            RelativeLayout noInternetLayout, TextViewCustom oopsText, TextViewCustom tryAgainText,
            TextViewCustom noDataText, ViewPager2 viewPager) {
        this.rootLayout = rootLayout;
        this.container = container;
        this.noDataLayout = noDataLayout;
        this.closeImage = closeImage;
        this.noInternetImage = noInternetImage;
        this.loadingProgress = loadingProgress;
        this.videoProgress = videoProgress;
        this.noInternetLayout = noInternetLayout;
        this.oopsText = oopsText;
        this.tryAgainText = tryAgainText;
        this.noDataText = noDataText;
        this.viewPager = viewPager;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Delegates with a null parent and false; false is required, because true would reach
     * parent.addView on null and throw NullPointerException. With no parent, the root's layout
     * params are not built against any ViewGroup.
     */
    public static VideoActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false keeps the returned view as this layout's root for bind, even when a
        // parent is given.
        View root = inflater.inflate(R.layout.activity_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoActivityBinding bind(View rootView) {
        // Looks up every required child view; the first one missing aborts with its resource name.
        int id;
        missingId: {
            // This cast runs before any lookup, so a root of another type fails with
            // ClassCastException before any absent child can be reported.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.clNoData;
            // Each lookup that returns null breaks out with id set to it; for example, no imgClose
            // breaks right after clNoData is found, and the message names imgClose.
            ConstraintLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
            if (noDataLayout == null) {
                break missingId;
            }

            id = R.id.imgClose;
            ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
            if (closeImage == null) {
                break missingId;
            }

            id = R.id.ivListnoInternet;
            ImageView noInternetImage = ViewBindings.findChildViewById(rootView, id);
            if (noInternetImage == null) {
                break missingId;
            }

            // AVLoadingIndicatorView comes from an external indicator library and is a separate
            // view from videoProgress, a platform ProgressBar; both must exist for the binding to
            // be built.
            id = R.id.main_loadingProgress;
            AVLoadingIndicatorView loadingProgress = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgress == null) {
                break missingId;
            }

            id = R.id.progressVideo;
            ProgressBar videoProgress = ViewBindings.findChildViewById(rootView, id);
            if (videoProgress == null) {
                break missingId;
            }

            id = R.id.rlNoInternetConnection;
            RelativeLayout noInternetLayout = ViewBindings.findChildViewById(rootView, id);
            if (noInternetLayout == null) {
                break missingId;
            }

            id = R.id.tvListOOps;
            TextViewCustom oopsText = ViewBindings.findChildViewById(rootView, id);
            if (oopsText == null) {
                break missingId;
            }

            id = R.id.tvListTryAgain;
            TextViewCustom tryAgainText = ViewBindings.findChildViewById(rootView, id);
            if (tryAgainText == null) {
                break missingId;
            }

            id = R.id.tvNoDataMain;
            TextViewCustom noDataText = ViewBindings.findChildViewById(rootView, id);
            if (noDataText == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root is passed twice, as rootLayout and as container, so getRoot() and the
            // container field return the same view.
            return new VideoActivityBinding((ConstraintLayout) rootView, container, noDataLayout,
                    closeImage, noInternetImage, loadingProgress, videoProgress, noInternetLayout,
                    oopsText, tryAgainText, noDataText, viewPager);
        }
        // Built from the id left by the break and resolved to its resource name through the root's
        // Resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
