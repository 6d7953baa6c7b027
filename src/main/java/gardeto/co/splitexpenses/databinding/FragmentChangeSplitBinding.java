/*
 * Inflates or binds R.layout.fragment_change_split and keeps typed references to its back button,
 * save button, title TextView, the topBar LinearLayout, the PagerSlidingTabStrip splitTabs and the
 * ViewPager splitViewPager. The two inflate overloads feed bind. bind finds the six ids in a fixed
 * order and fails on the first one that is absent.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import gardeto.co.splitexpenses.R;

/**
 * Holds the views of the change-split screen: the top bar with back, title and save, and the tab
 * strip over the pager of split modes. Every public field is non-null once bind returns, because
 * bind throws instead of leaving a view unset.
 */
public final class FragmentChangeSplitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final Button saveBtn;

  @NonNull
  public final PagerSlidingTabStrip splitTabs;

  @NonNull
  public final ViewPager splitViewPager;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final LinearLayout topBar;

  private FragmentChangeSplitBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backBtn,
      @NonNull Button saveBtn, @NonNull PagerSlidingTabStrip splitTabs,
      @NonNull ViewPager splitViewPager, @NonNull TextView titleTv, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.saveBtn = saveBtn;
    this.splitTabs = splitTabs;
    this.splitViewPager = splitViewPager;
    this.titleTv = titleTv;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangeSplitBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangeSplitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so inflate returns the layout root itself, and a real parent supplies
    // the layout params. addView below attaches the root when asked, and throws
    // NullPointerException if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.fragment_change_split, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangeSplitBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    // Lookups run in the order back, save, tabs, pager, title, top bar. When two views are missing
    // only the earlier one is reported, so fixing the layout may bring up the next.
    missingId: {
      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      Button saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // The generic lookup takes its type from the variable, so a view of another class under this
      // id fails with ClassCastException at this assignment.
      id = R.id.splitTabs;
      PagerSlidingTabStrip splitTabs = ViewBindings.findChildViewById(rootView, id);
      if (splitTabs == null) {
        break missingId;
      }

      id = R.id.splitViewPager;
      ViewPager splitViewPager = ViewBindings.findChildViewById(rootView, id);
      if (splitViewPager == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, else ClassCastException.
      return new FragmentChangeSplitBinding((LinearLayout) rootView, backBtn, saveBtn, splitTabs,
          splitViewPager, titleTv, topBar);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
