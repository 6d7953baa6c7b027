/*
 * Binds a row layout that has two text views, amount_balanceTV and user_nameTV, under a
 * RelativeLayout root. inflate creates the row from row_balance_inner_user_list, and bind looks up
 * both children. If either is missing, bind throws a NullPointerException that names the first one
 * absent. When bind succeeds, both fields are non-null and final.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gardeto.co.splitexpenses.R;

public final class RowBalanceInnerUserListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView amountBalanceTV;

  @NonNull
  public final AppCompatTextView userNameTV;

  private RowBalanceInnerUserListBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView amountBalanceTV, @NonNull AppCompatTextView userNameTV) {
    this.rootView = rootView;
    this.amountBalanceTV = amountBalanceTV;
    this.userNameTV = userNameTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowBalanceInnerUserListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowBalanceInnerUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the row itself; a given parent only supplies layout
    // parameters, and attaching happens only if requested.
    View root = inflater.inflate(R.layout.row_balance_inner_user_list, parent, false);
    // parent must be non-null when this flag is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowBalanceInnerUserListBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.amount_balanceTV;
      AppCompatTextView amountBalanceTV = ViewBindings.findChildViewById(rootView, id);
      if (amountBalanceTV == null) {
        break missingId;
      }

      id = R.id.user_nameTV;
      AppCompatTextView userNameTV = ViewBindings.findChildViewById(rootView, id);
      if (userNameTV == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the row's root is not a RelativeLayout.
      return new RowBalanceInnerUserListBinding((RelativeLayout) rootView, amountBalanceTV,
          userNameTV);
    }
    // id still holds whichever lookup failed; if both views are absent, amount_balanceTV is the
    // one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
