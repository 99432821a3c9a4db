/*
 * Binds an e-paper list row: an image, a divider line, city and date texts, with the FrameLayout
 * root also exposed as container. bind runs each lookup in turn and stops at the first absent
 * view, so a binding object exists only when all four children were found. inflate only builds the
 * tree and delegates to bind, so a caller holding an existing row view can call bind directly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanlatec.R;
import com.lanlatec.customviews.TextViewCustom;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@code R.layout.row_epaper}.
 */
public final class EPaperRowBinding {
    private final FrameLayout rootView;

    public final AppCompatImageView ePaperImage;

    /**
     * Typed as plain View, so only View methods are available on the divider without a cast.
     */
    public final View divider;

    public final FrameLayout container;

    public final TextViewCustom cityText;

    public final TextViewCustom dateText;

    private EPaperRowBinding(FrameLayout rootView, AppCompatImageView ePaperImage, View divider,
            FrameLayout container, TextViewCustom cityText, TextViewCustom dateText) {
        this.rootView = rootView;
        this.ePaperImage = ePaperImage;
        this.divider = divider;
        this.container = container;
        this.cityText = cityText;
        this.dateText = dateText;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static EPaperRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false makes inflate return the row root for bind rather than parent;
        // attaching is left to the branch below.
        View root = inflater.inflate(R.layout.row_epaper, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, and parent must then be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    public static EPaperRowBinding bind(View rootView) {
        // Looks up every required child view; the first one missing aborts with its resource name.
        int id;
        // On a break, id is left at the failed lookup; for example, a layout lacking txtCity
        // breaks after imgEpaper and line were found, and the message names txtCity.
        missingId: {
            id = R.id.imgEpaper;
            AppCompatImageView ePaperImage = ViewBindings.findChildViewById(rootView, id);
            if (ePaperImage == null) {
                break missingId;
            }

            id = R.id.line;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // No lookup is made here; the root is cast and reused, throwing ClassCastException if
            // it is not a FrameLayout.
            FrameLayout container = (FrameLayout) rootView;

            id = R.id.txtCity;
            TextViewCustom cityText = ViewBindings.findChildViewById(rootView, id);
            if (cityText == null) {
                break missingId;
            }

            id = R.id.txtDate;
            TextViewCustom dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            return new EPaperRowBinding((FrameLayout) rootView, ePaperImage, divider, container, cityText, dateText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
