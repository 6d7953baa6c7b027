/*
 * Wraps a row_share_user_list_event layout for one user entry in a sharing list: a round user
 * image, name and link text, and a status image paired with status text. The inflate overloads
 * build the row and call bind, which finds the five children by id in order and throws on the
 * first one missing. Instances hold only these final view references.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import gardeto.co.splitexpenses.R;

public final class RowShareUserListEventBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView shareUserStatusImg;

  @NonNull
  public final AppCompatTextView shareUserStatusTV;

  /**
   * A CircleImageView from the de.hdodenhof library, which draws its image cropped to a circle.
   */
  @NonNull
  public final CircleImageView userImg;

  @NonNull
  public final AppCompatTextView userLinkTV;

  @NonNull
  public final AppCompatTextView userName;

  private RowShareUserListEventBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView shareUserStatusImg, @NonNull AppCompatTextView shareUserStatusTV,
      @NonNull CircleImageView userImg, @NonNull AppCompatTextView userLinkTV,
      @NonNull AppCompatTextView userName) {
    this.rootView = rootView;
    this.shareUserStatusImg = shareUserStatusImg;
    this.shareUserStatusTV = shareUserStatusTV;
    this.userImg = userImg;
    this.userLinkTV = userLinkTV;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowShareUserListEventBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowShareUserListEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of inflate so the result is the row root, and bind can search beneath
    // it.
    View root = inflater.inflate(R.layout.row_share_user_list_event, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowShareUserListEventBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the id being searched, so a break leaves it on the first
    // missing view; e.g. if both status views exist but the image does not, the message names
    // user_img.
    missingId: {
      id = R.id.shareUserStatusImg;
      ImageView shareUserStatusImg = ViewBindings.findChildViewById(rootView, id);
      if (shareUserStatusImg == null) {
        break missingId;
      }

      id = R.id.shareUserStatusTV;
      AppCompatTextView shareUserStatusTV = ViewBindings.findChildViewById(rootView, id);
      if (shareUserStatusTV == null) {
        break missingId;
      }

      // The split-expense rows also use the user_img id; each lookup searches only under this
      // rootView, so the shared id does not mix up views across layouts.
      id = R.id.user_img;
      CircleImageView userImg = ViewBindings.findChildViewById(rootView, id);
      if (userImg == null) {
        break missingId;
      }

      id = R.id.userLinkTV;
      AppCompatTextView userLinkTV = ViewBindings.findChildViewById(rootView, id);
      if (userLinkTV == null) {
        break missingId;
      }

      id = R.id.user_name;
      AppCompatTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root.
      return new RowShareUserListEventBinding((RelativeLayout) rootView, shareUserStatusImg,
          shareUserStatusTV, userImg, userLinkTV, userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
