/*
 * Gives typed access to the activity_e_paper_init_crop layout: a ConstraintLayout root with
 * twenty-two required child views. Among them are a CropImageView, a separate final ImageView,
 * four crop options (each a TextViewCustom and a LinearLayout), done and cancel icons, and a share
 * button. inflate builds the root without attaching it, attaches it on request, then hands it to
 * bind. bind looks each view up by id in order and either constructs the holder, whose fields
 * never change, or throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.lanlatec.R;
import com.lanlatec.customviews.TextViewCustom;
import com.isseiaoki.simplecropview.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import androidx.viewbinding.ViewBindings;

public final class EPaperInitCropBinding {
  private final ConstraintLayout rootView;

  public final LinearLayout bottomBar;

  /**
   * btnCancel and btnDone are ImageViews despite the btn prefix; only btnShare is a Button.
   */
  public final ImageView btnCancel;

  public final ImageView btnDone;

  public final Button btnShare;

  /**
   * The four crop texts come from ids crop_1_1, crop_16_9, crop_4_3 and crop_free. Their matching
   * layouts, crop1x1Layout through cropFreeLayout, come from llCrop1_1, llCrop16_9, llCrop4_3 and
   * llCropFree.
   */
  public final TextViewCustom crop1x1Text;

  public final TextViewCustom crop16x9Text;

  public final TextViewCustom crop4x3Text;

  public final TextViewCustom cropFreeText;

  /**
   * Bound from id cropImageView; finalImageView below is a separate plain ImageView from id
   * finalImageView.
   */
  public final CropImageView cropImageView;

  public final RelativeLayout doneCancelBar;

  /**
   * Bound from id epaperToolbar.
   */
  public final AppBarLayout appBar;

  public final ImageView finalImageView;

  public final ImageView imgAdView;

  /**
   * backIcon and downloadIcon come from ids imgBack and imgDownload, whereas the other bindings
   * keep those ids as field names.
   */
  public final AppCompatImageView backIcon;

  public final AppCompatImageView downloadIcon;

  public final LinearLayout cropLayout;

  public final LinearLayout crop1x1Layout;

  public final LinearLayout crop16x9Layout;

  public final LinearLayout crop4x3Layout;

  public final LinearLayout cropFreeLayout;

  /**
   * Bound from id main_loadingProgress.
   */
  public final AVLoadingIndicatorView loadingProgress;

  public final RelativeLayout relAdView;

  /**
   * Twenty-three parameters with the root first. ImageView appears four times (cancel, done,
   * final, ad), LinearLayout six times and TextViewCustom four times, so a reordering in bind
   * compiles yet binds the wrong view.
   */
  private EPaperInitCropBinding(ConstraintLayout rootView,
      LinearLayout bottomBar, ImageView cancelIcon,
      ImageView doneIcon, Button shareButton,
      TextViewCustom crop1x1Text, TextViewCustom crop16x9Text,
      TextViewCustom crop4x3Text, TextViewCustom cropFreeText,
      CropImageView cropImageView, RelativeLayout doneCancelBar,
      AppBarLayout appBar, ImageView finalImage, ImageView adImage,
      AppCompatImageView backIcon, AppCompatImageView downloadIcon,
      LinearLayout cropLayout, LinearLayout crop1x1Layout,
      LinearLayout crop16x9Layout, LinearLayout crop4x3Layout,
      LinearLayout cropFreeLayout, AVLoadingIndicatorView loadingProgress,
      RelativeLayout adLayout) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnCancel = cancelIcon;
    this.btnDone = doneIcon;
    this.btnShare = shareButton;
    this.crop1x1Text = crop1x1Text;
    this.crop16x9Text = crop16x9Text;
    this.crop4x3Text = crop4x3Text;
    this.cropFreeText = cropFreeText;
    this.cropImageView = cropImageView;
    this.doneCancelBar = doneCancelBar;
    this.appBar = appBar;
    this.finalImageView = finalImage;
    this.imgAdView = adImage;
    this.backIcon = backIcon;
    this.downloadIcon = downloadIcon;
    this.cropLayout = cropLayout;
    this.crop1x1Layout = crop1x1Layout;
    this.crop16x9Layout = crop16x9Layout;
    this.crop4x3Layout = crop4x3Layout;
    this.cropFreeLayout = cropFreeLayout;
    this.loadingProgress = loadingProgress;
    this.relAdView = adLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static EPaperInitCropBinding inflate(LayoutInflater inflater) {
    // No parent and no attachment, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  public static EPaperInitCropBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the layout root is returned rather than the parent.
    View root = inflater.inflate(R.layout.activity_e_paper_init_crop, parent, false);
    if (attachToParent) {
      // Manual attachment; a null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  public static EPaperInitCropBinding bind(View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are missing. If both btnDone
      // and relAdView are absent, the message names btnDone, because it is checked first.
      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      ImageView cancelIcon = ViewBindings.findChildViewById(rootView, id);
      if (cancelIcon == null) {
        break missingId;
      }

      id = R.id.btnDone;
      ImageView doneIcon = ViewBindings.findChildViewById(rootView, id);
      if (doneIcon == null) {
        break missingId;
      }

      id = R.id.btnShare;
      // The only lookup typed as Button. A view of another type under this id throws
      // ClassCastException on assignment rather than the missing-view exception.
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.crop_1_1;
      TextViewCustom crop1x1Text = ViewBindings.findChildViewById(rootView, id);
      if (crop1x1Text == null) {
        break missingId;
      }

      id = R.id.crop_16_9;
      TextViewCustom crop16x9Text = ViewBindings.findChildViewById(rootView, id);
      if (crop16x9Text == null) {
        break missingId;
      }

      id = R.id.crop_4_3;
      TextViewCustom crop4x3Text = ViewBindings.findChildViewById(rootView, id);
      if (crop4x3Text == null) {
        break missingId;
      }

      id = R.id.crop_free;
      TextViewCustom cropFreeText = ViewBindings.findChildViewById(rootView, id);
      if (cropFreeText == null) {
        break missingId;
      }

      id = R.id.cropImageView;
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.doneCancelBar;
      RelativeLayout doneCancelBar = ViewBindings.findChildViewById(rootView, id);
      if (doneCancelBar == null) {
        break missingId;
      }

      id = R.id.epaperToolbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.finalImageView;
      ImageView finalImage = ViewBindings.findChildViewById(rootView, id);
      if (finalImage == null) {
        break missingId;
      }

      id = R.id.imgAdView;
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.imgBack;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.imgDownload;
      AppCompatImageView downloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.llCrop;
      LinearLayout cropLayout = ViewBindings.findChildViewById(rootView, id);
      if (cropLayout == null) {
        break missingId;
      }

      id = R.id.llCrop1_1;
      LinearLayout crop1x1Layout = ViewBindings.findChildViewById(rootView, id);
      if (crop1x1Layout == null) {
        break missingId;
      }

      id = R.id.llCrop16_9;
      LinearLayout crop16x9Layout = ViewBindings.findChildViewById(rootView, id);
      if (crop16x9Layout == null) {
        break missingId;
      }

      id = R.id.llCrop4_3;
      LinearLayout crop4x3Layout = ViewBindings.findChildViewById(rootView, id);
      if (crop4x3Layout == null) {
        break missingId;
      }

      id = R.id.llCropFree;
      LinearLayout cropFreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (cropFreeLayout == null) {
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

      // All twenty-two lookups succeeded. The arguments must match the constructor's parameter
      // order, and a non-ConstraintLayout root fails the cast.
      return new EPaperInitCropBinding((ConstraintLayout) rootView, bottomBar, cancelIcon,
          doneIcon, shareButton, crop1x1Text, crop16x9Text, crop4x3Text, cropFreeText,
          cropImageView, doneCancelBar, appBar, finalImage, adImage, backIcon, downloadIcon,
          cropLayout, crop1x1Layout, crop16x9Layout, crop4x3Layout, cropFreeLayout, loadingProgress,
          adLayout);
    }
    // Only the break path arrives here, with id still set to the failed lookup. For example, an
    // absent llCropFree gives a message ending in id/llCropFree.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
