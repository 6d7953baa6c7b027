/*
 * Wraps the activity_event_expenses_list layout so that its add button, cost labels, recycler
 * view, search bar, sort controls and stateful container are reachable as typed public final
 * fields. inflate produces the view tree, and bind resolves every child by ID in a fixed order.
 * Only a complete set reaches the private constructor. The root is exposed twice, through getRoot
 * and through expenseListLayout, which hold the same object.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gturedi.views.StatefulLayout;

import gardeto.co.splitexpenses.R;

public final class ActivityEventExpensesListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton addExpenseBtn;

  @NonNull
  public final TextView costTV;

  /**
   * bind fills this with the cast root rather than a lookup, so it can never be reported missing
   * and is identical to what getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout expenseListLayout;

  @NonNull
  public final RecyclerView expensesRecyclerView;

  @NonNull
  public final ImageView graphIcon;

  @NonNull
  public final SearchView searchBar;

  @NonNull
  public final ImageView sortArrow;

  @NonNull
  public final LinearLayout sortByLl;

  @NonNull
  public final TextView sortByText;

  @NonNull
  public final StatefulLayout stateful;

  @NonNull
  public final TextView totalCostTV;

  private ActivityEventExpensesListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addExpenseBtn, @NonNull TextView costTV,
      @NonNull CoordinatorLayout expenseListLayout, @NonNull RecyclerView expensesRecyclerView,
      @NonNull ImageView graphIcon, @NonNull SearchView searchBar, @NonNull ImageView sortArrow,
      @NonNull LinearLayout sortByLl, @NonNull TextView sortByText,
      @NonNull StatefulLayout stateful, @NonNull TextView totalCostTV) {
    this.rootView = rootView;
    this.addExpenseBtn = addExpenseBtn;
    this.costTV = costTV;
    this.expenseListLayout = expenseListLayout;
    this.expensesRecyclerView = expensesRecyclerView;
    this.graphIcon = graphIcon;
    this.searchBar = searchBar;
    this.sortArrow = sortArrow;
    this.sortByLl = sortByLl;
    this.sortByText = sortByText;
    this.stateful = stateful;
    this.totalCostTV = totalCostTV;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventExpensesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the caller has to add getRoot to a container before the views
    // appear on screen.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventExpensesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView after inflation, not by the inflater, so the returned
    // root stays the layout root that bind casts. Passing true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_event_expenses_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventExpensesListBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out and is reported by ID.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first failure, so if both sortByLl and stateful
      // are missing, id stops at sort_by_ll and only that name is reported.
      id = R.id.addExpenseBtn;
      FloatingActionButton addExpenseBtn = ViewBindings.findChildViewById(rootView, id);
      if (addExpenseBtn == null) {
        break missingId;
      }

      id = R.id.costTV;
      TextView costTV = ViewBindings.findChildViewById(rootView, id);
      if (costTV == null) {
        break missingId;
      }

      // No lookup is needed here. The cast throws ClassCastException when the root is not a
      // CoordinatorLayout, before the remaining eight lookups run.
      CoordinatorLayout expenseListLayout = (CoordinatorLayout) rootView;

      id = R.id.expensesRecyclerView;
      RecyclerView expensesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (expensesRecyclerView == null) {
        break missingId;
      }

      id = R.id.graph_icon;
      ImageView graphIcon = ViewBindings.findChildViewById(rootView, id);
      if (graphIcon == null) {
        break missingId;
      }

      id = R.id.searchBar;
      SearchView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.sort_arrow;
      ImageView sortArrow = ViewBindings.findChildViewById(rootView, id);
      if (sortArrow == null) {
        break missingId;
      }

      id = R.id.sort_by_ll;
      LinearLayout sortByLl = ViewBindings.findChildViewById(rootView, id);
      if (sortByLl == null) {
        break missingId;
      }

      id = R.id.sort_by_text;
      TextView sortByText = ViewBindings.findChildViewById(rootView, id);
      if (sortByText == null) {
        break missingId;
      }

      id = R.id.stateful;
      StatefulLayout stateful = ViewBindings.findChildViewById(rootView, id);
      if (stateful == null) {
        break missingId;
      }

      id = R.id.totalCostTV;
      TextView totalCostTV = ViewBindings.findChildViewById(rootView, id);
      if (totalCostTV == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view; rootView is cast again for the private
      // field and refers to the same object as expenseListLayout.
      return new ActivityEventExpensesListBinding((CoordinatorLayout) rootView, addExpenseBtn,
          costTV, expenseListLayout, expensesRecyclerView, graphIcon, searchBar, sortArrow, sortByLl,
          sortByText, stateful, totalCostTV);
    }
    // id still holds the failing lookup's ID. getResourceName yields a package:type/entry string,
    // so a missing total label produces a message ending in id/totalCostTV.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
