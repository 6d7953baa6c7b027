/*
 * Binds the add-category popup layout. inflate builds R.layout.popup_add_category, and bind
 * collects the text field and its input layout, a background card, close and delete images, a save
 * button, a title and a top bar. It also stores the root a second time under popupAddCategoryLl.
 * The binding is returned only when every looked-up view exists; otherwise bind throws with the
 * missing id's name.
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

public final class PopupAddCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The editable field itself; its text is read from here, not from addCategoryInputLayout.
   */
  @NonNull
  public final TextInputEditText addCategoryEditText;

  /**
   * The Material text-field container, which can show hint and error text. It is kept as a
   * separate field alongside the edit text.
   */
  @NonNull
  public final TextInputLayout addCategoryInputLayout;

  @NonNull
  public final CardView bgView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView deleteButton;

  /**
   * The same object as rootView under a second name; the binding holds no separate child for it.
   */
  @NonNull
  public final ConstraintLayout popupAddCategoryLl;

  @NonNull
  public final MaterialButton save;

  @NonNull
  public final TextView titlePopup;

  /**
   * A ConstraintLayout found among the descendants, distinct from the root even though it has the
   * same class.
   */
  @NonNull
  public final ConstraintLayout topBar;

  private PopupAddCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText addCategoryEditText,
      @NonNull TextInputLayout addCategoryInputLayout, @NonNull CardView bgView,
      @NonNull ImageView closeButton, @NonNull ImageView deleteButton,
      @NonNull ConstraintLayout popupAddCategoryLl, @NonNull MaterialButton save,
      @NonNull TextView titlePopup, @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.addCategoryEditText = addCategoryEditText;
    this.addCategoryInputLayout = addCategoryInputLayout;
    this.bgView = bgView;
    this.closeButton = closeButton;
    this.deleteButton = deleteButton;
    this.popupAddCategoryLl = popupAddCategoryLl;
    this.save = save;
    this.titlePopup = titlePopup;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupAddCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupAddCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced false so that bind gets the popup's own root; parent is passed only for
    // layout params.
    View root = inflater.inflate(R.layout.popup_add_category, parent, false);
    // A true flag with a null parent cannot work here, because addView is called on parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout containing the eight looked-up ids:
   * add_category_edit_text, add_category_input_layout, bg_view, close_button, delete_button, save,
   * title_popup and top_bar.
   */
  @NonNull
  public static PopupAddCategoryBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.add_category_edit_text;
      TextInputEditText addCategoryEditText = ViewBindings.findChildViewById(rootView, id);
      if (addCategoryEditText == null) {
        break missingId;
      }

      id = R.id.add_category_input_layout;
      TextInputLayout addCategoryInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (addCategoryInputLayout == null) {
        break missingId;
      }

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

      id = R.id.delete_button;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      // Taken from the root directly rather than searched for, because findChildViewById looks
      // only below the root. id is left unchanged at this step, so this field has no missing-id
      // case.
      ConstraintLayout popupAddCategoryLl = (ConstraintLayout) rootView;

      id = R.id.save;
      MaterialButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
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

      // rootView and popupAddCategoryLl receive the same object, cast twice.
      return new PopupAddCategoryBinding((ConstraintLayout) rootView, addCategoryEditText,
          addCategoryInputLayout, bgView, closeButton, deleteButton, popupAddCategoryLl, save,
          titlePopup, topBar);
    }
    // id still holds the last lookup that failed, so the message names that view, such as one
    // ending in "id/save".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
