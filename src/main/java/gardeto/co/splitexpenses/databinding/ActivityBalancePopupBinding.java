/*
 * Binds the per-user balance popup. inflate creates the layout and passes its root to bind, which
 * finds seventeen child views by id. bind returns them as final fields alongside the LinearLayout
 * root. The binding only holds references: filling the five lists and handling the three buttons
 * is left to the code that uses it. Every field is set in one constructor call, so a binding never
 * exists with only some views found.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import gardeto.co.splitexpenses.R;

/**
 * Typed handles for R.layout.activity_balance_popup, the per-user balance screen: the user header
 * with previous, next and close buttons, then a header and a list for expenses paid, shares,
 * paybacks sent, paybacks received and what is still owed. Every field is non-null once bind
 * returns.
 */
public final class ActivityBalancePopupBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, which narrows ViewBinding's View return type to
   * LinearLayout. It is the same object bind received.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView balanceTV;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final TextView listPaybackGetHeaderTV;

  @NonNull
  public final RecyclerView listPaybackGetRecyclerView;

  @NonNull
  public final TextView listPaybackSentHeaderTV;

  @NonNull
  public final RecyclerView listPaybackSentRecyclerView;

  @NonNull
  public final TextView listShouldGetHeaderTV;

  @NonNull
  public final RecyclerView listShouldGetRecyclerView;

  @NonNull
  public final ImageButton nextBtn;

  @NonNull
  public final TextView numberPeopleTV;

  @NonNull
  public final TextView payedByHeaderTV;

  @NonNull
  public final RecyclerView payedByRecyclerView;

  @NonNull
  public final TextView payingForHeaderTV;

  @NonNull
  public final RecyclerView payingForRecyclerView;

  @NonNull
  public final ImageButton previousBtn;

  /**
   * Typed as the hdodenhof CircleImageView. bind's generic lookup casts to this type, so the view
   * under userImage must be a CircleImageView.
   */
  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final TextView userNameTV;

  /**
   * Private: instances come only from bind, which checks each argument for null before calling it.
   */
  private ActivityBalancePopupBinding(@NonNull LinearLayout rootView, @NonNull TextView balanceTV,
      @NonNull ImageButton closeBtn, @NonNull TextView listPaybackGetHeaderTV,
      @NonNull RecyclerView listPaybackGetRecyclerView, @NonNull TextView listPaybackSentHeaderTV,
      @NonNull RecyclerView listPaybackSentRecyclerView, @NonNull TextView listShouldGetHeaderTV,
      @NonNull RecyclerView listShouldGetRecyclerView, @NonNull ImageButton nextBtn,
      @NonNull TextView numberPeopleTV, @NonNull TextView payedByHeaderTV,
      @NonNull RecyclerView payedByRecyclerView, @NonNull TextView payingForHeaderTV,
      @NonNull RecyclerView payingForRecyclerView, @NonNull ImageButton previousBtn,
      @NonNull CircleImageView userImage, @NonNull TextView userNameTV) {
    this.rootView = rootView;
    this.balanceTV = balanceTV;
    this.closeBtn = closeBtn;
    this.listPaybackGetHeaderTV = listPaybackGetHeaderTV;
    this.listPaybackGetRecyclerView = listPaybackGetRecyclerView;
    this.listPaybackSentHeaderTV = listPaybackSentHeaderTV;
    this.listPaybackSentRecyclerView = listPaybackSentRecyclerView;
    this.listShouldGetHeaderTV = listShouldGetHeaderTV;
    this.listShouldGetRecyclerView = listShouldGetRecyclerView;
    this.nextBtn = nextBtn;
    this.numberPeopleTV = numberPeopleTV;
    this.payedByHeaderTV = payedByHeaderTV;
    this.payedByRecyclerView = payedByRecyclerView;
    this.payingForHeaderTV = payingForHeaderTV;
    this.payingForRecyclerView = payingForRecyclerView;
    this.previousBtn = previousBtn;
    this.userImage = userImage;
    this.userNameTV = userNameTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBalancePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach. The popup's root then carries no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBalancePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Must stay false so that inflate returns the layout's own root and not parent.
    View root = inflater.inflate(R.layout.activity_balance_popup, parent, false);
    // The root was inflated detached, so addView applies the params inflate generated from the
    // root's layout_ attributes. A null parent here throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBalancePopupBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out and is reported by ID.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it still holds the id of the view
      // that was not found, for the message after the block.
      id = R.id.balanceTV;
      TextView balanceTV = ViewBindings.findChildViewById(rootView, id);
      if (balanceTV == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      // Each section's header and list are separate lookups. A layout with the list but no header
      // still fails bind.
      id = R.id.listPaybackGetHeaderTV;
      TextView listPaybackGetHeaderTV = ViewBindings.findChildViewById(rootView, id);
      if (listPaybackGetHeaderTV == null) {
        break missingId;
      }

      id = R.id.listPaybackGetRecyclerView;
      RecyclerView listPaybackGetRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (listPaybackGetRecyclerView == null) {
        break missingId;
      }

      id = R.id.listPaybackSentHeaderTV;
      TextView listPaybackSentHeaderTV = ViewBindings.findChildViewById(rootView, id);
      if (listPaybackSentHeaderTV == null) {
        break missingId;
      }

      id = R.id.listPaybackSentRecyclerView;
      RecyclerView listPaybackSentRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (listPaybackSentRecyclerView == null) {
        break missingId;
      }

      id = R.id.listShouldGetHeaderTV;
      TextView listShouldGetHeaderTV = ViewBindings.findChildViewById(rootView, id);
      if (listShouldGetHeaderTV == null) {
        break missingId;
      }

      id = R.id.listShouldGetRecyclerView;
      RecyclerView listShouldGetRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (listShouldGetRecyclerView == null) {
        break missingId;
      }

      // nextBtn and previousBtn are bound like any other view. Nothing here connects them to
      // moving between users.
      id = R.id.nextBtn;
      ImageButton nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.numberPeopleTV;
      TextView numberPeopleTV = ViewBindings.findChildViewById(rootView, id);
      if (numberPeopleTV == null) {
        break missingId;
      }

      id = R.id.payedByHeaderTV;
      TextView payedByHeaderTV = ViewBindings.findChildViewById(rootView, id);
      if (payedByHeaderTV == null) {
        break missingId;
      }

      id = R.id.payedByRecyclerView;
      RecyclerView payedByRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (payedByRecyclerView == null) {
        break missingId;
      }

      id = R.id.payingForHeaderTV;
      TextView payingForHeaderTV = ViewBindings.findChildViewById(rootView, id);
      if (payingForHeaderTV == null) {
        break missingId;
      }

      id = R.id.payingForRecyclerView;
      RecyclerView payingForRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (payingForRecyclerView == null) {
        break missingId;
      }

      id = R.id.previousBtn;
      ImageButton previousBtn = ViewBindings.findChildViewById(rootView, id);
      if (previousBtn == null) {
        break missingId;
      }

      id = R.id.userImage;
      // The lookup's generic cast is checked when assigning to CircleImageView. A plain ImageView
      // under userImage throws ClassCastException here instead of the missing-view error.
      CircleImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.userNameTV;
      TextView userNameTV = ViewBindings.findChildViewById(rootView, id);
      if (userNameTV == null) {
        break missingId;
      }

      // The root must be a LinearLayout, else ClassCastException.
      return new ActivityBalancePopupBinding((LinearLayout) rootView, balanceTV, closeBtn,
          listPaybackGetHeaderTV, listPaybackGetRecyclerView, listPaybackSentHeaderTV,
          listPaybackSentRecyclerView, listShouldGetHeaderTV, listShouldGetRecyclerView, nextBtn,
          numberPeopleTV, payedByHeaderTV, payedByRecyclerView, payingForHeaderTV,
          payingForRecyclerView, previousBtn, userImage, userNameTV);
    }
    // Reached only through a break. Lookups run in alphabetical id order, not layout order. For
    // example, a layout lacking both nextBtn and userNameTV reports nextBtn, and balanceTV through
    // listShouldGetRecyclerView are looked up before it.
    String missingId = rootView.getResources().getResourceName(id);
    // The views found before the failure are dropped. The caller gets only the exception whose
    // message carries the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
