/*
 * Wraps the activity_event_share_lock layout, giving typed access to its six text labels, a
 * buy-credit button, a switch and the RelativeLayout root. Both inflate overloads inflate the
 * layout and hand the root to bind. bind finds eight children by ID in field order and builds the
 * binding only when all are present. Fields are set once in the private constructor and never
 * reassigned.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.hoang8f.widget.FButton;

import gardeto.co.splitexpenses.R;

public final class ActivityEventShareLockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView balanceTV;

  @NonNull
  public final FButton buyCredit;

  @NonNull
  public final AppCompatTextView creditLeftTV;

  @NonNull
  public final AppCompatTextView expenseTV;

  @NonNull
  public final AppCompatTextView shareTV;

  @NonNull
  public final AppCompatTextView splitTV;

  /**
   * This is the platform android.widget.Switch; the view with this ID must be that class or a
   * subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final Switch switch1;

  @NonNull
  public final AppCompatTextView withFriendTV;

  private ActivityEventShareLockBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView balanceTV, @NonNull FButton buyCredit,
      @NonNull AppCompatTextView creditLeftTV, @NonNull AppCompatTextView expenseTV,
      @NonNull AppCompatTextView shareTV, @NonNull AppCompatTextView splitTV,
      @NonNull Switch switch1, @NonNull AppCompatTextView withFriendTV) {
    this.rootView = rootView;
    this.balanceTV = balanceTV;
    this.buyCredit = buyCredit;
    this.creditLeftTV = creditLeftTV;
    this.expenseTV = expenseTV;
    this.shareTV = shareTV;
    this.splitTV = splitTV;
    this.switch1 = switch1;
    this.withFriendTV = withFriendTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventShareLockBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is returned unattached and the caller must add getRoot to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventShareLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, which keeps the return value the layout root. addView attaches
    // instead and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_event_share_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventShareLockBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.balanceTV;
      // Each assignment from findChildViewById casts the found view to the field's type. A view
      // with the right ID but another class throws ClassCastException instead of reaching the null
      // check.
      AppCompatTextView balanceTV = ViewBindings.findChildViewById(rootView, id);
      if (balanceTV == null) {
        break missingId;
      }

      id = R.id.buyCredit;
      FButton buyCredit = ViewBindings.findChildViewById(rootView, id);
      if (buyCredit == null) {
        break missingId;
      }

      id = R.id.creditLeftTV;
      AppCompatTextView creditLeftTV = ViewBindings.findChildViewById(rootView, id);
      if (creditLeftTV == null) {
        break missingId;
      }

      id = R.id.expenseTV;
      AppCompatTextView expenseTV = ViewBindings.findChildViewById(rootView, id);
      if (expenseTV == null) {
        break missingId;
      }

      id = R.id.shareTV;
      AppCompatTextView shareTV = ViewBindings.findChildViewById(rootView, id);
      if (shareTV == null) {
        break missingId;
      }

      id = R.id.splitTV;
      AppCompatTextView splitTV = ViewBindings.findChildViewById(rootView, id);
      if (splitTV == null) {
        break missingId;
      }

      id = R.id.switch1;
      Switch switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      id = R.id.withFriendTV;
      AppCompatTextView withFriendTV = ViewBindings.findChildViewById(rootView, id);
      if (withFriendTV == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the root cast throws ClassCastException if
      // the layout root is not a RelativeLayout.
      return new ActivityEventShareLockBinding((RelativeLayout) rootView, balanceTV, buyCredit,
          creditLeftTV, expenseTV, shareTV, splitTV, switch1, withFriendTV);
    }
    // id names the first missing view; with switch1 absent, the message ends in id/switch1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
