/*
 * Wraps the activity_event_balance_list layout in an object whose public final fields point at its
 * tab strip, view pager, extended floating share button and stateful container. Both inflate
 * overloads build the view tree and pass it to bind. bind resolves each child by ID before it
 * calls the private constructor, so an instance is created only once every field holds a non-null
 * view. bind also works on a tree inflated elsewhere, and getRoot returns that same root.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.gturedi.views.StatefulLayout;

import gardeto.co.splitexpenses.R;

public final class ActivityEventBalanceListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final PagerSlidingTabStrip balanceTabs;

  @NonNull
  public final ViewPager balanceViewPager;

  @NonNull
  public final ExtendedFloatingActionButton shareBtn;

  @NonNull
  public final StatefulLayout stateful;

  private ActivityEventBalanceListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PagerSlidingTabStrip balanceTabs, @NonNull ViewPager balanceViewPager,
      @NonNull ExtendedFloatingActionButton shareBtn, @NonNull StatefulLayout stateful) {
    this.rootView = rootView;
    this.balanceTabs = balanceTabs;
    this.balanceViewPager = balanceViewPager;
    this.shareBtn = shareBtn;
    this.stateful = stateful;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventBalanceListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root is not attached anywhere and the caller must add
    // getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventBalanceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because it would then return the parent instead of the
    // layout root that bind needs. addView does the attaching, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_event_balance_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventBalanceListBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.balance_tabs;
      PagerSlidingTabStrip balanceTabs = ViewBindings.findChildViewById(rootView, id);
      if (balanceTabs == null) {
        break missingId;
      }

      id = R.id.balance_view_pager;
      ViewPager balanceViewPager = ViewBindings.findChildViewById(rootView, id);
      if (balanceViewPager == null) {
        break missingId;
      }

      id = R.id.shareBtn;
      ExtendedFloatingActionButton shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.stateful;
      StatefulLayout stateful = ViewBindings.findChildViewById(rootView, id);
      if (stateful == null) {
        break missingId;
      }

      // Runs only after all four lookups succeed; the cast throws ClassCastException if the root
      // is not a CoordinatorLayout.
      return new ActivityEventBalanceListBinding((CoordinatorLayout) rootView, balanceTabs,
          balanceViewPager, shareBtn, stateful);
    }
    // getResourceName returns a package:type/entry string, so a missing share button gives a
    // message ending in id/shareBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
