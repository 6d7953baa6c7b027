/*
 * Holds typed references to the views of the popup_expense layout so callers can reach them
 * without looking each one up. Both inflate methods build the view tree from that layout and pass
 * its root to bind. bind finds each required child by id and stops at the first one that is
 * absent, throwing an exception. Otherwise it stores all the views in one instance whose fields
 * never change. The root must be a ConstraintLayout, and it is exposed both through getRoot and as
 * popupBilanHebdoLl.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gardeto.co.splitexpenses.R;

public final class PopupExpenseBinding implements ViewBinding {
  /**
   * The inflated layout root, kept private and returned by getRoot; it is the same object as
   * popupBilanHebdoLl.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView amountExpenseTv;

  @NonNull
  public final CardView bgView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView commentTv;

  @NonNull
  public final TextView dateExpenseTv;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final TextView expenseNameTv;

  @NonNull
  public final TextView paidbyTv;

  /**
   * Not a child lookup: bind fills this with the root view itself, cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout popupBilanHebdoLl;

  @NonNull
  public final ImageView receiptImage;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Private, so instances only come from bind after every view has been found non-null; each field
   * is set once here and never reassigned.
   */
  private PopupExpenseBinding(@NonNull ConstraintLayout rootView, @NonNull TextView amountExpenseTv,
      @NonNull CardView bgView, @NonNull ImageView closeButton, @NonNull TextView commentTv,
      @NonNull TextView dateExpenseTv, @NonNull ImageView editButton,
      @NonNull TextView expenseNameTv, @NonNull TextView paidbyTv,
      @NonNull ConstraintLayout popupBilanHebdoLl, @NonNull ImageView receiptImage,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.amountExpenseTv = amountExpenseTv;
    this.bgView = bgView;
    this.closeButton = closeButton;
    this.commentTv = commentTv;
    this.dateExpenseTv = dateExpenseTv;
    this.editButton = editButton;
    this.expenseNameTv = expenseNameTv;
    this.paidbyTv = paidbyTv;
    this.popupBilanHebdoLl = popupBilanHebdoLl;
    this.receiptImage = receiptImage;
    this.recyclerView = recyclerView;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root gets no layout parameters from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater uses parent only to build the root's layout parameters
    // and returns the layout root rather than parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.popup_expense, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view still throws even though the root has already
    // been added to parent.
    return bind(root);
  }

  @NonNull
  public static PopupExpenseBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which names it in the exception.
    int id;
    // Views are checked in this fixed order; if both amount_expense_tv and bg_view were absent, id
    // would still hold amount_expense_tv when the break leaves the block, so only the first
    // missing one is reported.
    missingId: {
      id = R.id.amount_expense_tv;
      // findChildViewById searches the views below rootView, not rootView itself.
      TextView amountExpenseTv = ViewBindings.findChildViewById(rootView, id);
      if (amountExpenseTv == null) {
        break missingId;
      }

      id = R.id.bg_view;
      CardView bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.comment_tv;
      TextView commentTv = ViewBindings.findChildViewById(rootView, id);
      if (commentTv == null) {
        break missingId;
      }

      id = R.id.date_expense_tv;
      TextView dateExpenseTv = ViewBindings.findChildViewById(rootView, id);
      if (dateExpenseTv == null) {
        break missingId;
      }

      id = R.id.edit_button;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.expense_name_tv;
      TextView expenseNameTv = ViewBindings.findChildViewById(rootView, id);
      if (expenseNameTv == null) {
        break missingId;
      }

      id = R.id.paidby_tv;
      TextView paidbyTv = ViewBindings.findChildViewById(rootView, id);
      if (paidbyTv == null) {
        break missingId;
      }

      // No lookup here: the root doubles as this field, and the cast throws ClassCastException if
      // the layout root is some other type.
      ConstraintLayout popupBilanHebdoLl = (ConstraintLayout) rootView;

      id = R.id.receipt_image;
      ImageView receiptImage = ViewBindings.findChildViewById(rootView, id);
      if (receiptImage == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the same cast is applied again for the private
      // root field.
      return new PopupExpenseBinding((ConstraintLayout) rootView, amountExpenseTv, bgView,
          closeButton, commentTv, dateExpenseTv, editButton, expenseNameTv, paidbyTv,
          popupBilanHebdoLl, receiptImage, recyclerView, topBar);
    }
    // Runs only after a break, with id set to the view that was not found; getResourceName gives
    // its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
