/*
 * Wraps the activity_event_expenses_repeat_list layout, giving typed access to its floating add
 * button, recycler view and search bar. inflate builds the tree and hands it to bind. bind finds
 * three children by ID and takes the root itself as expenseListLayout before constructing the
 * binding. An instance therefore exists only when every field holds a view.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gardeto.co.splitexpenses.R;

public final class ActivityEventExpensesRepeatListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton addExpenseBtn;

  /**
   * Same object as the root returned by getRoot; bind assigns it by casting rather than searching.
   */
  @NonNull
  public final CoordinatorLayout expenseListLayout;

  @NonNull
  public final RecyclerView expensesRepeatRecyclerView;

  @NonNull
  public final SearchView searchBar;

  private ActivityEventExpensesRepeatListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addExpenseBtn, @NonNull CoordinatorLayout expenseListLayout,
      @NonNull RecyclerView expensesRepeatRecyclerView, @NonNull SearchView searchBar) {
    this.rootView = rootView;
    this.addExpenseBtn = addExpenseBtn;
    this.expenseListLayout = expenseListLayout;
    this.expensesRepeatRecyclerView = expensesRepeatRecyclerView;
    this.searchBar = searchBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventExpensesRepeatListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller must add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventExpensesRepeatListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root. addView does the attaching,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_event_expenses_repeat_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventExpensesRepeatListBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.addExpenseBtn;
      FloatingActionButton addExpenseBtn = ViewBindings.findChildViewById(rootView, id);
      if (addExpenseBtn == null) {
        break missingId;
      }

      // Sits between the first and second lookups, so a root of the wrong type fails with
      // ClassCastException after addExpenseBtn is found but before the recycler view is searched
      // for.
      CoordinatorLayout expenseListLayout = (CoordinatorLayout) rootView;

      id = R.id.expensesRepeatRecyclerView;
      RecyclerView expensesRepeatRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (expensesRepeatRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchBar;
      SearchView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      return new ActivityEventExpensesRepeatListBinding((CoordinatorLayout) rootView, addExpenseBtn,
          expenseListLayout, expensesRepeatRecyclerView, searchBar);
    }
    // With the recycler view missing, id holds expensesRepeatRecyclerView's ID and the message
    // ends in id/expensesRepeatRecyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
