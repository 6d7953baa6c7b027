/*
 * Exposes the login screen's views as typed fields. Both inflate overloads build the tree detached
 * and hand its root to bind, the only place that resolves ids, so a binding can also wrap a view
 * inflated elsewhere. bind either returns a binding with all eight views found or throws before
 * any instance is created. Callers then read input from the two text fields and toggle the error
 * text and the loading container through the fields.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.hoang8f.widget.FButton;

import gardeto.co.splitexpenses.R;

/**
 * Typed handles to the eight views in activity_log_in, each non-null once built. Field, parameter
 * and lookup order all follow the same alphabetical sequence.
 */
public final class ActivityLogInBinding implements ViewBinding {
  /**
   * Private: read through getRoot, which returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final AppCompatEditText emailET;

  @NonNull
  public final TextView errorTV;

  @NonNull
  public final LinearLayout loadingLL;

  @NonNull
  public final AppCompatEditText passwordET;

  @NonNull
  public final FButton resetBtn;

  @NonNull
  public final FButton signInBtn;

  @NonNull
  public final TextView titleTV;

  /**
   * Private, so the only way to get a binding is bind, after every lookup has succeeded.
   */
  private ActivityLogInBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backBtn,
      @NonNull AppCompatEditText emailET, @NonNull TextView errorTV,
      @NonNull LinearLayout loadingLL, @NonNull AppCompatEditText passwordET,
      @NonNull FButton resetBtn, @NonNull FButton signInBtn, @NonNull TextView titleTV) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emailET = emailET;
    this.errorTV = errorTV;
    this.loadingLL = loadingLL;
    this.passwordET = passwordET;
    this.resetBtn = resetBtn;
    this.signInBtn = signInBtn;
    this.titleTV = titleTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogInBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no LayoutParams until the view is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_log_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogInBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out of this block with id still holding the failing ID, which the
    // code after the block turns into a readable name.
    int id;
    missingId: {
      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      // emailET and passwordET share the AppCompatEditText type. Swapping their ids in the layout
      // would still bind, since only the id tells them apart.
      id = R.id.emailET;
      AppCompatEditText emailET = ViewBindings.findChildViewById(rootView, id);
      if (emailET == null) {
        break missingId;
      }

      id = R.id.errorTV;
      TextView errorTV = ViewBindings.findChildViewById(rootView, id);
      if (errorTV == null) {
        break missingId;
      }

      id = R.id.loadingLL;
      LinearLayout loadingLL = ViewBindings.findChildViewById(rootView, id);
      if (loadingLL == null) {
        break missingId;
      }

      id = R.id.passwordET;
      AppCompatEditText passwordET = ViewBindings.findChildViewById(rootView, id);
      if (passwordET == null) {
        break missingId;
      }

      // resetBtn and signInBtn are both FButton. As with the two text fields, only the id
      // distinguishes them.
      id = R.id.resetBtn;
      FButton resetBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      id = R.id.signInBtn;
      FButton signInBtn = ViewBindings.findChildViewById(rootView, id);
      if (signInBtn == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      // This assumes the layout's top element is a RelativeLayout. Any other root type fails here
      // with ClassCastException, not with the missing-view message.
      return new ActivityLogInBinding((RelativeLayout) rootView, backBtn, emailET, errorTV,
          loadingLL, passwordET, resetBtn, signInBtn, titleTV);
    }
    // Only reached through a break. For example, a layout without loadingLL fails after backBtn,
    // emailET and errorTV were found, and the message carries loadingLL's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // concat builds the message without a StringBuilder, and the exception type stays
    // NullPointerException for any absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
