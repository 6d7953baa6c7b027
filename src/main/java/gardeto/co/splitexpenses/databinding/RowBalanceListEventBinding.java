/*
 * Typed view holder for the row_balance_list_event layout, a RelativeLayout row. The row holds
 * balance and name texts, a circular user image, an edit button, a details area and a nested
 * RecyclerView for per-user balances. inflate builds the row and hands it to bind, which resolves
 * all seven children by id in declaration order. On the first one it cannot find, bind throws and
 * names that id. A successful bind yields final, non-null references tied to that one row.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import gardeto.co.splitexpenses.R;

public final class RowBalanceListEventBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView balanceTV;

  @NonNull
  public final LinearLayout detailsLL;

  @NonNull
  public final AppCompatTextView detailsTV;

  @NonNull
  public final ImageView editBtn;

  /**
   * A RecyclerView nested inside the row; this class only holds the reference, and nothing here
   * sets an adapter or layout manager.
   */
  @NonNull
  public final RecyclerView userBalanceRecyclerView;

  /**
   * A CircleImageView from the de.hdodenhof library; if the view with id user_img is of another
   * class, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView userImg;

  @NonNull
  public final AppCompatTextView userName;

  private RowBalanceListEventBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView balanceTV, @NonNull LinearLayout detailsLL,
      @NonNull AppCompatTextView detailsTV, @NonNull ImageView editBtn,
      @NonNull RecyclerView userBalanceRecyclerView, @NonNull CircleImageView userImg,
      @NonNull AppCompatTextView userName) {
    this.rootView = rootView;
    this.balanceTV = balanceTV;
    this.detailsLL = detailsLL;
    this.detailsTV = detailsTV;
    this.editBtn = editBtn;
    this.userBalanceRecyclerView = userBalanceRecyclerView;
    this.userImg = userImg;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowBalanceListEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowBalanceListEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the row root; passing parent still lets
    // the row take layout parameters suited to that container.
    View root = inflater.inflate(R.layout.row_balance_list_event, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowBalanceListEventBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which names it in the exception.
    int id;
    // Each failed lookup breaks out here with id pointing at that view; later lookups are skipped,
    // so each call reports only one missing id.
    missingId: {
      id = R.id.balanceTV;
      AppCompatTextView balanceTV = ViewBindings.findChildViewById(rootView, id);
      if (balanceTV == null) {
        break missingId;
      }

      id = R.id.detailsLL;
      LinearLayout detailsLL = ViewBindings.findChildViewById(rootView, id);
      if (detailsLL == null) {
        break missingId;
      }

      id = R.id.detailsTV;
      AppCompatTextView detailsTV = ViewBindings.findChildViewById(rootView, id);
      if (detailsTV == null) {
        break missingId;
      }

      id = R.id.editBtn;
      ImageView editBtn = ViewBindings.findChildViewById(rootView, id);
      if (editBtn == null) {
        break missingId;
      }

      id = R.id.userBalanceRecyclerView;
      RecyclerView userBalanceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (userBalanceRecyclerView == null) {
        break missingId;
      }

      // findChildViewById returns its result as the requested type, so a view of the wrong class
      // fails here as ClassCastException rather than as the missing-view error.
      id = R.id.user_img;
      CircleImageView userImg = ViewBindings.findChildViewById(rootView, id);
      if (userImg == null) {
        break missingId;
      }

      id = R.id.user_name;
      AppCompatTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      return new RowBalanceListEventBinding((RelativeLayout) rootView, balanceTV, detailsLL,
          detailsTV, editBtn, userBalanceRecyclerView, userImg, userName);
    }
    // getResourceName expands the numeric id into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
