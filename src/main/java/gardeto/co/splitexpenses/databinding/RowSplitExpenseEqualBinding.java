/*
 * Wraps a row_split_expense_equal layout that holds the same three views, by the same ids and
 * types, as RowSplitExpenseBinding: a round user image, a name and an amount. Inflation calls
 * bind, which requires all three and reports the first missing one.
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

/**
 * Differs from RowSplitExpenseBinding only in the layout resource it inflates; its fields and
 * lookups are identical.
 */
public final class RowSplitExpenseEqualBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView amountTv;

  @NonNull
  public final CircleImageView userImg;

  @NonNull
  public final TextView userNameTv;

  private RowSplitExpenseEqualBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView amountTv, @NonNull CircleImageView userImg,
      @NonNull TextView userNameTv) {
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
  public static RowSplitExpenseEqualBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSplitExpenseEqualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps bind working on the row root; a non-null parent contributes layout
    // params.
    View root = inflater.inflate(R.layout.row_split_expense_equal, parent, false);
    if (attachToParent) {
      // attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSplitExpenseEqualBinding bind(@NonNull View rootView) {
    int id;
    // If amount_tv is present but user_img is not, id holds user_img at the break and user_name_tv
    // is never searched.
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

      // The cast needs a RelativeLayout root.
      return new RowSplitExpenseEqualBinding((RelativeLayout) rootView, amountTv, userImg,
          userNameTv);
    }
    // The message names the view that ended the lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
