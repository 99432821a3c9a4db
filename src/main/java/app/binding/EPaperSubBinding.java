/*
 * Binds the e-paper sub screen layout. It covers a no-data panel and text, a calendar card with
 * its image, layout and date text, an ad image with its RelativeLayout, an e-paper image and a
 * RecyclerView. bind resolves all ten children in one pass and builds the binding only after every
 * lookup succeeded; inflate just produces the tree first. The root LinearLayout stays private and
 * is reached through getRoot, while each child is a public final field set once in the
 * constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlatec.R;
import com.lanlatec.customviews.TextViewCustom;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@code R.layout.fragment_e_paper_sub}.
 */
public final class EPaperSubBinding {
    private final LinearLayout rootView;

    public final ConstraintLayout clNoData;

    public final CardView calendarCard;

    /**
     * A plain ImageView, unlike the AppCompatImageView fields, so its lookup accepts any
     * ImageView.
     */
    public final ImageView imgAdView;

    public final AppCompatImageView calendarImage;

    public final AppCompatImageView ePaperImage;

    public final LinearLayout calendarLayout;

    public final RecyclerView recyclerView;

    public final RelativeLayout relAdView;

    public final TextViewCustom dateText;

    public final TextViewCustom noDataText;

    /**
     * Some field names follow the id style (clNoData, imgAdView, relAdView); the constructor maps
     * the noDataLayout, adImage and adLayout parameters onto them.
     */
    private EPaperSubBinding(LinearLayout rootView, ConstraintLayout noDataLayout,
            CardView calendarCard, ImageView adImage, AppCompatImageView calendarImage,
            AppCompatImageView ePaperImage, LinearLayout calendarLayout,
            RecyclerView recyclerView, RelativeLayout adLayout, TextViewCustom dateText,
            TextViewCustom noDataText) {
        this.rootView = rootView;
        this.clNoData = noDataLayout;
        this.calendarCard = calendarCard;
        this.imgAdView = adImage;
        this.calendarImage = calendarImage;
        this.ePaperImage = ePaperImage;
        this.calendarLayout = calendarLayout;
        this.recyclerView = recyclerView;
        this.relAdView = adLayout;
        this.dateText = dateText;
        this.noDataText = noDataText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static EPaperSubBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the fragment's own root for bind instead of
        // parent; parent must be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_e_paper_sub, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EPaperSubBinding bind(View rootView) {
        // Looks up every required child view; the first one missing aborts with its resource name.
        int id;
        // Each generic lookup is cast to its variable's declared type, so a view of an unexpected
        // class throws ClassCastException instead of breaking out. A null result breaks here with
        // id naming the absent view; for example, no cvCalendar stops after clNoData and reports
        // cvCalendar.
        missingId: {
            id = R.id.clNoData;
            ConstraintLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
            if (noDataLayout == null) {
                break missingId;
            }

            id = R.id.cvCalendar;
            CardView calendarCard = ViewBindings.findChildViewById(rootView, id);
            if (calendarCard == null) {
                break missingId;
            }

            id = R.id.imgAdView;
            ImageView adImage = ViewBindings.findChildViewById(rootView, id);
            if (adImage == null) {
                break missingId;
            }

            id = R.id.imgCalendar;
            AppCompatImageView calendarImage = ViewBindings.findChildViewById(rootView, id);
            if (calendarImage == null) {
                break missingId;
            }

            // imgEPaper differs in case from imgEpaper in the row layouts; generated resource
            // fields are case-sensitive Java names, so these are separate ids.
            id = R.id.imgEPaper;
            AppCompatImageView ePaperImage = ViewBindings.findChildViewById(rootView, id);
            if (ePaperImage == null) {
                break missingId;
            }

            id = R.id.llCalendar;
            LinearLayout calendarLayout = ViewBindings.findChildViewById(rootView, id);
            if (calendarLayout == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.relAdView;
            RelativeLayout adLayout = ViewBindings.findChildViewById(rootView, id);
            if (adLayout == null) {
                break missingId;
            }

            id = R.id.tvDate;
            TextViewCustom dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.tvNoData;
            TextViewCustom noDataText = ViewBindings.findChildViewById(rootView, id);
            if (noDataText == null) {
                break missingId;
            }

            // Reached only when all ten lookups returned non-null; the root cast throws
            // ClassCastException if the layout's root is not a LinearLayout.
            return new EPaperSubBinding((LinearLayout) rootView, noDataLayout, calendarCard, adImage, calendarImage, ePaperImage, calendarLayout, recyclerView, adLayout, dateText, noDataText);
        }
        // The message names whichever id was assigned last before the break, resolved through the
        // root's Resources.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
