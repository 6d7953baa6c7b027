/*
 * Wraps a row_settle_up_item layout, giving typed access to a reminder image, the who and amount
 * text views, and a Material text field with its inner edit text. Inflation passes the root to
 * bind, which looks up the five children in order and throws NullPointerException naming the first
 * one absent. The references are final, so a binding always points at the one row it was built
 * from.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import gardeto.co.splitexpenses.R;

public final class RowSettleUpItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView reminderButton;

  @NonNull
  public final AppCompatTextView settleUpAmount;

  /**
   * Despite its name, typed as a TextInputLayout, the Material wrapper around an input field; the
   * text itself is read and written through settleUpEditText.
   */
  @NonNull
  public final TextInputLayout settleUpBtn;

  /**
   * Found by its own id rather than through settleUpBtn, so both views must carry their ids in the
   * layout.
   */
  @NonNull
  public final TextInputEditText settleUpEditText;

  @NonNull
  public final AppCompatTextView settleUpWho;

  private RowSettleUpItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView reminderButton, @NonNull AppCompatTextView settleUpAmount,
      @NonNull TextInputLayout settleUpBtn, @NonNull TextInputEditText settleUpEditText,
      @NonNull AppCompatTextView settleUpWho) {
    this.rootView = rootView;
    this.reminderButton = reminderButton;
    this.settleUpAmount = settleUpAmount;
    this.settleUpBtn = settleUpBtn;
    this.settleUpEditText = settleUpEditText;
    this.settleUpWho = settleUpWho;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettleUpItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettleUpItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind sees the row root; a supplied parent only contributes layout
    // params.
    View root = inflater.inflate(R.layout.row_settle_up_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettleUpItemBinding bind(@NonNull View rootView) {
    int id;
    // The order of lookups decides which id is reported: if both settle_up_btn and settle_up_who
    // are missing, id holds settle_up_btn when the break fires.
    missingId: {
      id = R.id.reminder_button;
      ImageView reminderButton = ViewBindings.findChildViewById(rootView, id);
      if (reminderButton == null) {
        break missingId;
      }

      id = R.id.settle_up_amount;
      AppCompatTextView settleUpAmount = ViewBindings.findChildViewById(rootView, id);
      if (settleUpAmount == null) {
        break missingId;
      }

      id = R.id.settle_up_btn;
      TextInputLayout settleUpBtn = ViewBindings.findChildViewById(rootView, id);
      if (settleUpBtn == null) {
        break missingId;
      }

      id = R.id.settle_up_edit_text;
      TextInputEditText settleUpEditText = ViewBindings.findChildViewById(rootView, id);
      if (settleUpEditText == null) {
        break missingId;
      }

      id = R.id.settle_up_who;
      AppCompatTextView settleUpWho = ViewBindings.findChildViewById(rootView, id);
      if (settleUpWho == null) {
        break missingId;
      }

      // Needs a LinearLayout root; any other root type throws ClassCastException.
      return new RowSettleUpItemBinding((LinearLayout) rootView, reminderButton, settleUpAmount,
          settleUpBtn, settleUpEditText, settleUpWho);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
