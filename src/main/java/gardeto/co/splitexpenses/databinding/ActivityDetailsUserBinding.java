/*
 * Gives typed, non-null access to the fifteen required views of the activity_details_user layout
 * under its RelativeLayout root. Inflating through either overload and binding an existing root
 * both go through bind, which resolves the views by id one after another and constructs the
 * binding only if every lookup succeeds; otherwise it reports the first missing id. The fields are
 * final and public, so callers read views straight from them, and the binding stays tied to the
 * root it was built from.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import info.hoang8f.widget.FButton;

import gardeto.co.splitexpenses.R;

import pl.polak.clicknumberpicker.ClickNumberPickerView;

public final class ActivityDetailsUserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final FButton contactBtn;

  @NonNull
  public final ImageButton deleteBtn;

  @NonNull
  public final LinearLayout loadingLL;

  @NonNull
  public final EditText nameET;

  @NonNull
  public final LinearLayout nameLL;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FButton saveBtn;

  @NonNull
  public final LinearLayout stepperLL;

  /**
   * The view under stepperTouch must be a ClickNumberPickerView or a subclass of it, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ClickNumberPickerView stepperTouch;

  @NonNull
  public final TextView titleAddUserTV;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final CircleImageView userImg;

  @NonNull
  public final LinearLayout userImgLL;

  /**
   * Bound from the id user_number; the field takes the camel-case form, so the layout and this
   * class spell it differently.
   */
  @NonNull
  public final TextView userNumber;

  /**
   * Private, so every instance comes from bind with all fifteen views already checked non-null;
   * parameter order must match the argument list in bind, as several parameters share
   * LinearLayout, ImageButton or FButton types and a swap would still compile.
   */
  private ActivityDetailsUserBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backBtn, @NonNull FButton contactBtn, @NonNull ImageButton deleteBtn,
      @NonNull LinearLayout loadingLL, @NonNull EditText nameET, @NonNull LinearLayout nameLL,
      @NonNull ProgressBar progressBar, @NonNull FButton saveBtn, @NonNull LinearLayout stepperLL,
      @NonNull ClickNumberPickerView stepperTouch, @NonNull TextView titleAddUserTV,
      @NonNull LinearLayout topBar, @NonNull CircleImageView userImg,
      @NonNull LinearLayout userImgLL, @NonNull TextView userNumber) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.contactBtn = contactBtn;
    this.deleteBtn = deleteBtn;
    this.loadingLL = loadingLL;
    this.nameET = nameET;
    this.nameLL = nameLL;
    this.progressBar = progressBar;
    this.saveBtn = saveBtn;
    this.stepperLL = stepperLL;
    this.stepperTouch = stepperTouch;
    this.titleAddUserTV = titleAddUserTV;
    this.topBar = topBar;
    this.userImg = userImg;
    this.userImgLL = userImgLL;
    this.userNumber = userNumber;
  }

  /**
   * Narrows ViewBinding.getRoot to RelativeLayout, the class bind cast the root to.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailsUserBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no parent layout parameters and is left unattached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailsUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, with parent used only for layout parameters; addView then attaches
    // it when asked, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_details_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailsUserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is assigned before its lookup so that a break leaves the failing id in place; with
    // loadingLL missing, the block exits after four lookups and the remaining eleven are never
    // searched.
    missingId: {
      id = R.id.backBtn;
      // Returns null when no view with this id is found; a view of another class under the id
      // throws ClassCastException at this assignment.
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.contactBtn;
      FButton contactBtn = ViewBindings.findChildViewById(rootView, id);
      if (contactBtn == null) {
        break missingId;
      }

      id = R.id.deleteBtn;
      ImageButton deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.loadingLL;
      LinearLayout loadingLL = ViewBindings.findChildViewById(rootView, id);
      if (loadingLL == null) {
        break missingId;
      }

      id = R.id.nameET;
      EditText nameET = ViewBindings.findChildViewById(rootView, id);
      if (nameET == null) {
        break missingId;
      }

      id = R.id.nameLL;
      LinearLayout nameLL = ViewBindings.findChildViewById(rootView, id);
      if (nameLL == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      FButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.stepperLL;
      LinearLayout stepperLL = ViewBindings.findChildViewById(rootView, id);
      if (stepperLL == null) {
        break missingId;
      }

      id = R.id.stepperTouch;
      ClickNumberPickerView stepperTouch = ViewBindings.findChildViewById(rootView, id);
      if (stepperTouch == null) {
        break missingId;
      }

      id = R.id.titleAddUserTV;
      TextView titleAddUserTV = ViewBindings.findChildViewById(rootView, id);
      if (titleAddUserTV == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.userImg;
      CircleImageView userImg = ViewBindings.findChildViewById(rootView, id);
      if (userImg == null) {
        break missingId;
      }

      id = R.id.userImgLL;
      LinearLayout userImgLL = ViewBindings.findChildViewById(rootView, id);
      if (userImgLL == null) {
        break missingId;
      }

      id = R.id.user_number;
      TextView userNumber = ViewBindings.findChildViewById(rootView, id);
      if (userNumber == null) {
        break missingId;
      }

      // Reached only when all fifteen views were found; the root must be a RelativeLayout for the
      // cast to pass.
      return new ActivityDetailsUserBinding((RelativeLayout) rootView, backBtn, contactBtn,
          deleteBtn, loadingLL, nameET, nameLL, progressBar, saveBtn, stepperLL, stepperTouch,
          titleAddUserTV, topBar, userImg, userImgLL, userNumber);
    }
    // getResourceName returns the package:type/entry form. For example, a missing user_number view
    // is reported as gardeto.co.splitexpenses:id/user_number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
