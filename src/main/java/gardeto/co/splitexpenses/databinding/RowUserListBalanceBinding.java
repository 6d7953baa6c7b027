/*
 * Inflates or binds one R.layout.row_user_list_balance row and keeps typed references to its
 * RelativeLayout root, the balance and userName TextViews, the editBtn ImageView and the userImg
 * CircleImageView. Both inflate overloads feed bind. bind looks up the four ids in that order
 * below the root and throws naming the first one absent.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import gardeto.co.splitexpenses.R;

/**
 * Binds one row_user_list_balance row: avatar, user name, balance and an arrow image.
 */
public final class RowUserListBalanceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView balance;

  @NonNull
  public final ImageView editBtn;

  @NonNull
  public final CircleImageView userImg;

  @NonNull
  public final TextView userName;

  /**
   * Private, so instances come only from bind and every field is already non-null.
   */
  private RowUserListBalanceBinding(@NonNull RelativeLayout rootView, @NonNull TextView balance,
      @NonNull ImageView editBtn, @NonNull CircleImageView userImg, @NonNull TextView userName) {
    this.rootView = rootView;
    this.balance = balance;
    this.editBtn = editBtn;
    this.userImg = userImg;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowUserListBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and does not attach; the caller places the row.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowUserListBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false in inflate so the returned view is the row root. With attachToParent true,
    // the addView below needs a non-null parent or throws NullPointerException.
    View root = inflater.inflate(R.layout.row_user_list_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowUserListBalanceBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.balance;
      TextView balance = ViewBindings.findChildViewById(rootView, id);
      if (balance == null) {
        break missingId;
      }

      // editBtn is bound as a plain ImageView, so any ImageView subclass under this id passes; a
      // view of another class fails with ClassCastException at this assignment.
      id = R.id.editBtn;
      ImageView editBtn = ViewBindings.findChildViewById(rootView, id);
      if (editBtn == null) {
        break missingId;
      }

      id = R.id.userImg;
      CircleImageView userImg = ViewBindings.findChildViewById(rootView, id);
      if (userImg == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException.
      return new RowUserListBalanceBinding((RelativeLayout) rootView, balance, editBtn, userImg,
          userName);
    }
    // The numeric id becomes its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
