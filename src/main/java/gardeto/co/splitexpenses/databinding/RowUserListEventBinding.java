/*
 * Inflates or binds one R.layout.row_user_list_event row and keeps typed references to its
 * RelativeLayout root, the editBtn and userIcon ImageViews, the userImg CircleImageView and the
 * userName and userNumber TextViews. Both inflate overloads end in bind. bind checks the five ids
 * in that order and throws a NullPointerException naming the first one not found below the root.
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
 * Binds one row_user_list_event row: avatar, user name, the people-count icon and number, and an
 * edit image. Every field is non-null once bind returns.
 */
public final class RowUserListEventBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView editBtn;

  @NonNull
  public final ImageView userIcon;

  @NonNull
  public final CircleImageView userImg;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView userNumber;

  private RowUserListEventBinding(@NonNull RelativeLayout rootView, @NonNull ImageView editBtn,
      @NonNull ImageView userIcon, @NonNull CircleImageView userImg, @NonNull TextView userName,
      @NonNull TextView userNumber) {
    this.rootView = rootView;
    this.editBtn = editBtn;
    this.userIcon = userIcon;
    this.userImg = userImg;
    this.userName = userName;
    this.userNumber = userNumber;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowUserListEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowUserListEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's result as the row root, which bind needs, while the parent
    // still supplies layout params. The addView below attaches the row only when asked, and throws
    // NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.row_user_list_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowUserListEventBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.editBtn;
      ImageView editBtn = ViewBindings.findChildViewById(rootView, id);
      if (editBtn == null) {
        break missingId;
      }

      id = R.id.userIcon;
      ImageView userIcon = ViewBindings.findChildViewById(rootView, id);
      if (userIcon == null) {
        break missingId;
      }

      id = R.id.userImg;
      // This row shares the userImg and userName ids with the balance row, but each binding finds
      // them only below its own root.
      CircleImageView userImg = ViewBindings.findChildViewById(rootView, id);
      if (userImg == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.userNumber;
      TextView userNumber = ViewBindings.findChildViewById(rootView, id);
      if (userNumber == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException.
      return new RowUserListEventBinding((RelativeLayout) rootView, editBtn, userIcon, userImg,
          userName, userNumber);
    }
    // getResourceName gives the full resource name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
