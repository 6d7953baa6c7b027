/*
 * Wraps a row_expense_item layout, caching its arrow image and the amount, date and name text
 * views for an expense row. The inflate overloads create the view tree and pass its root to bind,
 * which looks up the four children in a fixed order and throws on the first one missing. The
 * instance keeps no state beyond these final references.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gardeto.co.splitexpenses.R;

public final class RowExpenseItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrowRight;

  @NonNull
  public final AppCompatTextView expenseAmount;

  @NonNull
  public final AppCompatTextView expenseDate;

  @NonNull
  public final AppCompatTextView expenseName;

  private RowExpenseItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrowRight,
      @NonNull AppCompatTextView expenseAmount, @NonNull AppCompatTextView expenseDate,
      @NonNull AppCompatTextView expenseName) {
    this.rootView = rootView;
    this.arrowRight = arrowRight;
    this.expenseAmount = expenseAmount;
    this.expenseDate = expenseDate;
    this.expenseName = expenseName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowExpenseItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params come from no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowExpenseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; if attachToParent is set the root is added afterwards, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.row_expense_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowExpenseItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so the exception after the block names exactly the view
    // that caused the break, checked in the order arrow_right, expenseAmount, expenseDate,
    // expenseName.
    missingId: {
      id = R.id.arrow_right;
      ImageView arrowRight = ViewBindings.findChildViewById(rootView, id);
      if (arrowRight == null) {
        break missingId;
      }

      id = R.id.expenseAmount;
      // The declared type is AppCompatTextView, so the view with this id must be that class or a
      // subclass, or the assignment throws ClassCastException.
      AppCompatTextView expenseAmount = ViewBindings.findChildViewById(rootView, id);
      if (expenseAmount == null) {
        break missingId;
      }

      id = R.id.expenseDate;
      AppCompatTextView expenseDate = ViewBindings.findChildViewById(rootView, id);
      if (expenseDate == null) {
        break missingId;
      }

      id = R.id.expenseName;
      AppCompatTextView expenseName = ViewBindings.findChildViewById(rootView, id);
      if (expenseName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, even after all children
      // were found.
      return new RowExpenseItemBinding((LinearLayout) rootView, arrowRight, expenseAmount,
          expenseDate, expenseName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
