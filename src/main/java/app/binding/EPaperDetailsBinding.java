/*
 * Holds typed references to the sixteen child views of the activity_e_paper_details layout, plus
 * its ConstraintLayout root. inflate inflates the layout without attaching it, optionally adds it
 * to the parent, then calls bind. bind resolves each view by id in a fixed sequence and stops at
 * the first one that is absent. It then either constructs the holder with every field filled or
 * throws a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.lanlatec.R;
import com.lanlatec.customviews.TextViewCustom;
import com.wang.avi.AVLoadingIndicatorView;

import androidx.viewbinding.ViewBindings;

public final class EPaperDetailsBinding {
  private final ConstraintLayout rootView;

  public final AppBarLayout appBar;

  public final ImageView imgAdView;

  public final AppCompatImageView imgBack;

  public final AppCompatImageView imgCalendar;

  public final AppCompatImageView imgCrop;

  public final AppCompatImageView imgDownload;

  public final AppCompatImageView imgExpand;

  public final AppCompatImageView imgShare;

  public final LinearLayout cityDateLayout;

  /**
   * The animated indicator from id main_loadingProgress; it is separate from progressBar.
   */
  public final AVLoadingIndicatorView mainLoadingProgress;

  /**
   * A plain ProgressBar bound from id progress, independent of mainLoadingProgress.
   */
  public final ProgressBar progressBar;

  /**
   * Bound from id relAdView, while the constructor calls this parameter adLayout; imgAdView is a
   * separate lookup.
   */
  public final RelativeLayout relAdView;

  /**
   * Bound from id rvEpaper.
   */
  public final RecyclerView recyclerView;

  public final TextViewCustom cityText;

  public final TextViewCustom dateText;

  /**
   * Bound from id viewPagerImage, not viewPager.
   */
  public final ViewPager2 viewPager;

  /**
   * Six parameters are AppCompatImageView and several others share types. The argument order in
   * bind is therefore the only thing tying each field to its view: a swap still compiles but wires
   * the wrong view.
   */
  private EPaperDetailsBinding(ConstraintLayout rootView, AppBarLayout appBar,
      ImageView adImage, AppCompatImageView imgBack,
      AppCompatImageView imgCalendar, AppCompatImageView imgCrop,
      AppCompatImageView imgDownload, AppCompatImageView imgExpand,
      AppCompatImageView imgShare, LinearLayout cityDateLayout,
      AVLoadingIndicatorView loadingProgress, ProgressBar progressBar,
      RelativeLayout adLayout, RecyclerView recyclerView,
      TextViewCustom cityText, TextViewCustom dateText,
      ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.imgAdView = adImage;
    this.imgBack = imgBack;
    this.imgCalendar = imgCalendar;
    this.imgCrop = imgCrop;
    this.imgDownload = imgDownload;
    this.imgExpand = imgExpand;
    this.imgShare = imgShare;
    this.cityDateLayout = cityDateLayout;
    this.mainLoadingProgress = loadingProgress;
    this.progressBar = progressBar;
    this.relAdView = adLayout;
    this.recyclerView = recyclerView;
    this.cityText = cityText;
    this.dateText = dateText;
    this.viewPager = viewPager;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static EPaperDetailsBinding inflate(LayoutInflater inflater) {
    // Convenience overload: no parent and no attachment, so the caller must place getRoot() into a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  public static EPaperDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root; the parent, if given,
    // contributes only layout params.
    View root = inflater.inflate(R.layout.activity_e_paper_details, parent, false);
    if (attachToParent) {
      // Added by hand; a null parent with attachToParent true fails here before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  public static EPaperDetailsBinding bind(View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // appBar comes from id epaperToolbar, so no field carries that name.
      id = R.id.epaperToolbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.imgAdView;
      // Field names differ from the layout ids, such as tvCity binding to cityText. When editing
      // the layout, search by id.
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.imgBack;
      AppCompatImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.imgCalendar;
      AppCompatImageView imgCalendar = ViewBindings.findChildViewById(rootView, id);
      if (imgCalendar == null) {
        break missingId;
      }

      id = R.id.imgCrop;
      AppCompatImageView imgCrop = ViewBindings.findChildViewById(rootView, id);
      if (imgCrop == null) {
        break missingId;
      }

      id = R.id.imgDownload;
      AppCompatImageView imgDownload = ViewBindings.findChildViewById(rootView, id);
      if (imgDownload == null) {
        break missingId;
      }

      id = R.id.imgExpand;
      AppCompatImageView imgExpand = ViewBindings.findChildViewById(rootView, id);
      if (imgExpand == null) {
        break missingId;
      }

      id = R.id.imgShare;
      AppCompatImageView imgShare = ViewBindings.findChildViewById(rootView, id);
      if (imgShare == null) {
        break missingId;
      }

      id = R.id.llCityDate;
      LinearLayout cityDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (cityDateLayout == null) {
        break missingId;
      }

      id = R.id.main_loadingProgress;
      AVLoadingIndicatorView loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.relAdView;
      RelativeLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.rvEpaper;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvCity;
      TextViewCustom cityText = ViewBindings.findChildViewById(rootView, id);
      if (cityText == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextViewCustom dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.viewPagerImage;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed. The cast requires the layout root to be a
      // ConstraintLayout, otherwise it throws ClassCastException. Arguments must follow the
      // constructor's parameter order exactly.
      return new EPaperDetailsBinding((ConstraintLayout) rootView, appBar, adImage, imgBack,
          imgCalendar, imgCrop, imgDownload, imgExpand, imgShare, cityDateLayout, loadingProgress,
          progressBar, adLayout, recyclerView, cityText, dateText, viewPager);
    }
    // Only the break path gets here, with id naming the first absent view. For example, removing
    // tvDate from the layout makes bind throw with a message ending in id/tvDate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
