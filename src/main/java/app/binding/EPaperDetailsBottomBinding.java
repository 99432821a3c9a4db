/*
 * Wraps the e-paper detail row layout and resolves its card, image and page-number text once, so
 * callers use fields instead of repeated lookups. inflate builds the view tree and hands its root
 * to bind, which does every lookup. The private constructor only stores what bind found. The root
 * view also serves as the container field, so both refer to one FrameLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.lanlatec.R;
import com.lanlatec.customviews.TextViewCustom;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@code R.layout.row_epaper_details_bottom}.
 */
public final class EPaperDetailsBottomBinding {
    /**
     * The layout's top-level view, returned by getRoot; it is the same object stored in container.
     */
    private final FrameLayout rootView;

    public final CardView mainCard;

    public final AppCompatImageView ePaperImage;

    public final FrameLayout container;

    public final TextViewCustom pageNoText;

    private EPaperDetailsBottomBinding(FrameLayout rootView, CardView mainCard,
            AppCompatImageView ePaperImage, FrameLayout container, TextViewCustom pageNoText) {
        this.rootView = rootView;
        this.mainCard = mainCard;
        this.ePaperImage = ePaperImage;
        this.container = container;
        this.pageNoText = pageNoText;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static EPaperDetailsBottomBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing attachToRoot false makes inflate return this layout's own root rather than
        // parent, which is what bind needs; parent still supplies the root's layout params.
        View root = inflater.inflate(R.layout.row_epaper_details_bottom, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EPaperDetailsBottomBinding bind(View rootView) {
        // Looks up every required child view; the first one missing aborts with its resource name.
        int id;
        // A break from this labelled block skips the return and lands on the throw below, with id
        // still holding the lookup that failed.
        missingId: {
            id = R.id.cvMain;
            CardView mainCard = ViewBindings.findChildViewById(rootView, id);
            if (mainCard == null) {
                break missingId;
            }

            id = R.id.imgEpaper;
            AppCompatImageView ePaperImage = ViewBindings.findChildViewById(rootView, id);
            if (ePaperImage == null) {
                break missingId;
            }

            // The root itself is the container, so no lookup is made; the cast throws
            // ClassCastException if the layout's root is not a FrameLayout.
            FrameLayout container = (FrameLayout) rootView;

            id = R.id.txtPageNo;
            TextViewCustom pageNoText = ViewBindings.findChildViewById(rootView, id);
            if (pageNoText == null) {
                break missingId;
            }

            return new EPaperDetailsBottomBinding((FrameLayout) rootView, mainCard, ePaperImage, container, pageNoText);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
