/*
 * Gives typed access to the views of the popup_settle_up layout, including a text input, its
 * surrounding input layout and a save button. inflate builds the tree from that layout and passes
 * its root to bind. bind resolves every required child by id in a fixed order and throws on the
 * first one that is absent. The resulting object keeps all its references final. The root must be
 * a ConstraintLayout and appears twice, through getRoot and as popupSettleUpLl.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import gardeto.co.splitexpenses.R;

public final class PopupSettleUpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView bgView;

  @NonNull
  public final ImageView closeButton;

  /**
   * Holds the root view itself rather than a child, so it is the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout popupSettleUpLl;

  @NonNull
  public final MaterialButton save;

  @NonNull
  public final TextInputEditText settleUpEditText;

  @NonNull
  public final TextInputLayout settleUpInputLayout;

  @NonNull
  public final TextView titlePopup;

  /**
   * Here top_bar is a ConstraintLayout; if the view carrying that id is another widget class, the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final TextView whoPayingWhoText;

  private PopupSettleUpBinding(@NonNull ConstraintLayout rootView, @NonNull CardView bgView,
      @NonNull ImageView closeButton, @NonNull ConstraintLayout popupSettleUpLl,
      @NonNull MaterialButton save, @NonNull TextInputEditText settleUpEditText,
      @NonNull TextInputLayout settleUpInputLayout, @NonNull TextView titlePopup,
      @NonNull ConstraintLayout topBar, @NonNull TextView whoPayingWhoText) {
    this.rootView = rootView;
    this.bgView = bgView;
    this.closeButton = closeButton;
    this.popupSettleUpLl = popupSettleUpLl;
    this.save = save;
    this.settleUpEditText = settleUpEditText;
    this.settleUpInputLayout = settleUpInputLayout;
    this.titlePopup = titlePopup;
    this.topBar = topBar;
    this.whoPayingWhoText = whoPayingWhoText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSettleUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: nothing is attached, and the root receives no layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupSettleUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is never forwarded to the inflater, so the returned root is always the
    // layout's own view rather than parent; attaching happens just below.
    View root = inflater.inflate(R.layout.popup_settle_up, parent, false);
    // Requires a non-null parent when true, since addView is then called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSettleUpBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which names it in the exception.
    int id;
    // The label lets any failed lookup jump straight to the error path with id still naming that
    // view; views after it are never looked up.
    missingId: {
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

      // Not found by id: the root is reused, and the cast throws ClassCastException if the
      // inflated root is not a ConstraintLayout.
      ConstraintLayout popupSettleUpLl = (ConstraintLayout) rootView;

      id = R.id.save;
      MaterialButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.settle_up_edit_text;
      TextInputEditText settleUpEditText = ViewBindings.findChildViewById(rootView, id);
      if (settleUpEditText == null) {
        break missingId;
      }

      id = R.id.settle_up_input_layout;
      TextInputLayout settleUpInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (settleUpInputLayout == null) {
        break missingId;
      }

      id = R.id.title_popup;
      TextView titlePopup = ViewBindings.findChildViewById(rootView, id);
      if (titlePopup == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.who_paying_who_text;
      TextView whoPayingWhoText = ViewBindings.findChildViewById(rootView, id);
      if (whoPayingWhoText == null) {
        break missingId;
      }

      return new PopupSettleUpBinding((ConstraintLayout) rootView, bgView, closeButton,
          popupSettleUpLl, save, settleUpEditText, settleUpInputLayout, titlePopup, topBar,
          whoPayingWhoText);
    }
    // Only reached by a break; getResourceName turns the numeric id into its package:type/entry
    // name, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
