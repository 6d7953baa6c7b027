/*
 * Wraps a row_split_expense layout for one participant's share of an expense: a round user image,
 * a name and an amount. Inflation passes the root to bind, which finds the three views and throws
 * if any is missing.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import gardeto.co.splitexpenses.R;

public final class RowSplitExpenseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by amount_tv, the same id RowSplitExpenseEqualBinding looks up in its own layout.
   */
  @NonNull
  public final TextView amountTv;

  @NonNull
  public final CircleImageView userImg;

  @NonNull
  public final TextView userNameTv;

  private RowSplitExpenseBinding(@NonNull RelativeLayout rootView, @NonNull TextView amountTv,
      @NonNull CircleImageView userImg, @NonNull TextView userNameTv) {
    this.rootView = rootView;
    this.amountTv = amountTv;
    this.userImg = userImg;
    this.userNameTv = userNameTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSplitExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSplitExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent supplies layout params only; the root is added to it below, and only when
    // asked.
    View root = inflater.inflate(R.layout.row_split_expense, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSplitExpenseBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run amount_tv, then user_img, then user_name_tv; the first one not found ends the
    // block with id still holding it, and the rest are not searched.
    missingId: {
      id = R.id.amount_tv;
      TextView amountTv = ViewBindings.findChildViewById(rootView, id);
      if (amountTv == null) {
        break missingId;
      }

      id = R.id.user_img;
      CircleImageView userImg = ViewBindings.findChildViewById(rootView, id);
      if (userImg == null) {
        break missingId;
      }

      id = R.id.user_name_tv;
      TextView userNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userNameTv == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, else this throws ClassCastException.
      return new RowSplitExpenseBinding((RelativeLayout) rootView, amountTv, userImg, userNameTv);
    }
    // Turns the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
