/*
 * Binds the activity_e_paper_expand layout, a ConstraintLayout root with fifteen required
 * children, to one holder of typed public final fields. inflate produces the detached root and
 * optionally adds it to the parent before delegating to bind. bind checks each id in turn and
 * returns the holder only if all are present. The first missing id stops the lookups and becomes
 * the message of a thrown NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.lanlatec.R;
import com.lanlatec.customviews.TextViewCustom;
import com.wang.avi.AVLoadingIndicatorView;

import androidx.viewbinding.ViewBindings;

public final class EPaperExpandBinding {
  private final ConstraintLayout rootView;

  public final AppBarLayout appBar;

  public final ImageView imgAdView;

  public final AppCompatImageView imgBack;

  public final AppCompatImageView imgCalendar;

  public final AppCompatImageView imgDownload;

  public final AppCompatImageView imgShare;

  public final LinearLayout cityDateLayout;

  /**
   * The crop control here is a LinearLayout from id llCrop, whereas EPaperDetailsBinding binds an
   * imgCrop icon instead.
   */
  public final LinearLayout cropLayout;

  /**
   * Bound from id llSwipeUp; its text, swipeUpText, comes from id tvSwipeUpForNextPage.
   */
  public final LinearLayout swipeUpLayout;

  /**
   * Bound from id main_loadingProgress; this layout binds no separate ProgressBar.
   */
  public final AVLoadingIndicatorView mainLoadingProgress;

  public final RelativeLayout relAdView;

  public final TextViewCustom cityText;

  public final TextViewCustom dateText;

  public final TextViewCustom swipeUpText;

  /**
   * Bound from id viewPagerImage.
   */
  public final ViewPager2 viewPager;

  /**
   * Four AppCompatImageViews, three LinearLayouts and three TextViewCustoms share types. Keeping
   * bind's argument order in step with this list is what keeps each field on its intended view.
   */
  private EPaperExpandBinding(ConstraintLayout rootView, AppBarLayout appBar,
      ImageView adImage, AppCompatImageView imgBack,
      AppCompatImageView imgCalendar, AppCompatImageView imgDownload,
      AppCompatImageView imgShare, LinearLayout cityDateLayout,
      LinearLayout cropLayout, LinearLayout swipeUpLayout,
      AVLoadingIndicatorView loadingProgress, RelativeLayout adLayout,
      TextViewCustom cityText, TextViewCustom dateText,
      TextViewCustom swipeUpText, ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.imgAdView = adImage;
    this.imgBack = imgBack;
    this.imgCalendar = imgCalendar;
    this.imgDownload = imgDownload;
    this.imgShare = imgShare;
    this.cityDateLayout = cityDateLayout;
    this.cropLayout = cropLayout;
    this.swipeUpLayout = swipeUpLayout;
    this.mainLoadingProgress = loadingProgress;
    this.relAdView = adLayout;
    this.cityText = cityText;
    this.dateText = dateText;
    this.swipeUpText = swipeUpText;
    this.viewPager = viewPager;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static EPaperExpandBinding inflate(LayoutInflater inflater) {
    // Detached inflation; the caller is responsible for adding getRoot() to a window or parent.
    return inflate(inflater, null, false);
  }

  public static EPaperExpandBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as the layout root, which bind then
    // needs to cast to ConstraintLayout.
    View root = inflater.inflate(R.layout.activity_e_paper_expand, parent, false);
    if (attachToParent) {
      // parent must be non-null here, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  public static EPaperExpandBinding bind(View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // appBar comes from id epaperToolbar. Other fields also differ from their ids, such as
      // tvCity to cityText and relAdView held through the adLayout parameter.
      id = R.id.epaperToolbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.imgAdView;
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

      id = R.id.imgDownload;
      AppCompatImageView imgDownload = ViewBindings.findChildViewById(rootView, id);
      if (imgDownload == null) {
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

      id = R.id.llCrop;
      LinearLayout cropLayout = ViewBindings.findChildViewById(rootView, id);
      if (cropLayout == null) {
        break missingId;
      }

      id = R.id.llSwipeUp;
      LinearLayout swipeUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeUpLayout == null) {
        break missingId;
      }

      id = R.id.main_loadingProgress;
      AVLoadingIndicatorView loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.relAdView;
      RelativeLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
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

      id = R.id.tvSwipeUpForNextPage;
      TextViewCustom swipeUpText = ViewBindings.findChildViewById(rootView, id);
      if (swipeUpText == null) {
        break missingId;
      }

      id = R.id.viewPagerImage;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // All fifteen views were found. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new EPaperExpandBinding((ConstraintLayout) rootView, appBar, adImage, imgBack,
          imgCalendar, imgDownload, imgShare, cityDateLayout, cropLayout, swipeUpLayout,
          loadingProgress, adLayout, cityText, dateText, swipeUpText, viewPager);
    }
    // The labelled block exits here only through break, so id identifies the failed lookup. An
    // absent llSwipeUp, for instance, yields a message ending in id/llSwipeUp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
