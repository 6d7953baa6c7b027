/*
 * Gives typed access to the nine views of the activity_create_account layout, rooted at a
 * RelativeLayout. Both inflate overloads inflate the layout and pass its root to bind, which
 * resolves every required view by id and builds the binding through the private constructor. Each
 * returned instance therefore holds all nine views, non-null, in final fields set once.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.hoang8f.widget.FButton;

import gardeto.co.splitexpenses.R;

public final class ActivityCreateAccountBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final FButton createAccountBtn;

  @NonNull
  public final AppCompatEditText emailET;

  @NonNull
  public final TextView errorTV;

  @NonNull
  public final LinearLayout loadingLL;

  @NonNull
  public final AppCompatEditText password2ET;

  @NonNull
  public final AppCompatEditText passwordET;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleTV;

  /**
   * Private, so bind is the only way an instance is built; it stores the views it is given without
   * further checks.
   */
  private ActivityCreateAccountBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backBtn, @NonNull FButton createAccountBtn,
      @NonNull AppCompatEditText emailET, @NonNull TextView errorTV, @NonNull LinearLayout loadingLL,
      @NonNull AppCompatEditText password2ET, @NonNull AppCompatEditText passwordET,
      @NonNull ProgressBar progressBar, @NonNull TextView titleTV) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.createAccountBtn = createAccountBtn;
    this.emailET = emailET;
    this.errorTV = errorTV;
    this.loadingLL = loadingLL;
    this.password2ET = password2ET;
    this.passwordET = passwordET;
    this.progressBar = progressBar;
    this.titleTV = titleTV;
  }

  /**
   * Returns the root as RelativeLayout, narrower than the View type declared by ViewBinding.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout parameters suited
    // to that parent without adding the view; attachToParent then decides whether addView runs,
    // and with it set the parent must not be null.
    View root = inflater.inflate(R.layout.activity_create_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateAccountBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and stop at the first miss. For example, if both passwordET and
    // titleTV are absent, id still holds R.id.passwordET when the block exits, so only that view
    // is named in the exception.
    missingId: {
      id = R.id.backBtn;
      // A view found under this id but of a class other than the declared field type fails with
      // ClassCastException on this assignment, not with the missing-view error.
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.createAccountBtn;
      FButton createAccountBtn = ViewBindings.findChildViewById(rootView, id);
      if (createAccountBtn == null) {
        break missingId;
      }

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

      id = R.id.password2ET;
      AppCompatEditText password2ET = ViewBindings.findChildViewById(rootView, id);
      if (password2ET == null) {
        break missingId;
      }

      id = R.id.passwordET;
      AppCompatEditText passwordET = ViewBindings.findChildViewById(rootView, id);
      if (passwordET == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the root must itself be a RelativeLayout or
      // the cast throws.
      return new ActivityCreateAccountBinding((RelativeLayout) rootView, backBtn, createAccountBtn,
          emailET, errorTV, loadingLL, password2ET, passwordET, progressBar, titleTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
