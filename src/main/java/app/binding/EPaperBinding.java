/*
 * Holds typed references to the views of the activity_e_paper layout, whose root is a
 * ConstraintLayout. Either inflate overload inflates that layout and hands the root to bind. bind
 * looks up six child views by id in a fixed order and builds the immutable holder, or throws
 * naming the first id it could not find. Callers then read the public final fields and getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanlatec.R;
import com.wang.avi.AVLoadingIndicatorView;

import androidx.viewbinding.ViewBindings;

public final class EPaperBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout ivListingMenu;

  public final FrameLayout ivSearch;

  public final AVLoadingIndicatorView loadingProgress;

  public final RelativeLayout toolbarContainer;

  public final TabLayout tabLayout;

  public final ViewPager2 viewPager;

  /**
   * Private, so instances come only from bind, which reaches this constructor only after every
   * lookup returned non-null.
   */
  private EPaperBinding(ConstraintLayout rootView, FrameLayout ivListingMenu,
      FrameLayout ivSearch, AVLoadingIndicatorView loadingProgress,
      RelativeLayout toolbarContainer, TabLayout tabLayout,
      ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ivListingMenu = ivListingMenu;
    this.ivSearch = ivSearch;
    this.loadingProgress = loadingProgress;
    this.toolbarContainer = toolbarContainer;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static EPaperBinding inflate(LayoutInflater inflater) {
    // Passes no parent and no attach, so the returned root is detached and has no layout params
    // derived from a container.
    return inflate(inflater, null, false);
  }

  public static EPaperBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root itself rather than the
    // parent; a non-null parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_e_paper, parent, false);
    if (attachToParent) {
      // Attachment is done by hand after inflation, so parent must be non-null whenever
      // attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static EPaperBinding bind(View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.ivListingMenu;
      FrameLayout ivListingMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivListingMenu == null) {
        break missingId;
      }

      id = R.id.ivSearch;
      FrameLayout ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.main_loadingProgress;
      AVLoadingIndicatorView loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      // The field toolbarContainer is bound from id rlToolbar, and loadingProgress from
      // main_loadingProgress, so search the layout by id, not by field name.
      id = R.id.rlToolbar;
      RelativeLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new EPaperBinding((ConstraintLayout) rootView, ivListingMenu, ivSearch,
          loadingProgress, toolbarContainer, tabLayout, viewPager);
    }
    // Reached only through a break, with id still holding the failed lookup. getResourceName
    // returns the full package:type/entry name, so an absent ivSearch gives a message ending in
    // id/ivSearch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
