/*
 * Binds the views of the activity_settings layout to typed fields so callers can reach them
 * without their own id lookups. Either inflate overload inflates the layout and hands its root to
 * bind. bind looks up 29 descendant views by id in a fixed order and passes the root and every
 * found view to the private constructor. The first id with no matching view stops the lookups and
 * is reported in a NullPointerException naming that resource. An instance holds no other state,
 * and its fields never change after construction.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.hoang8f.widget.FButton;

import gardeto.co.splitexpenses.R;

/**
 * Every public field is non-null, because bind builds an instance only after each lookup has
 * succeeded.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout account;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final FButton changePasswordBtn;

  @NonNull
  public final LinearLayout changePasswordLL;

  @NonNull
  public final LinearLayout connectedState;

  @NonNull
  public final FButton consentAdsBtn;

  @NonNull
  public final LinearLayout consentAdsLL;

  @NonNull
  public final FButton createAccountBtn;

  @NonNull
  public final LinearLayout createAccountLL;

  @NonNull
  public final FButton disconnectBtn;

  @NonNull
  public final LinearLayout disconnectLL;

  @NonNull
  public final LinearLayout disconnectedState;

  @NonNull
  public final LinearLayout generalLL;

  @NonNull
  public final AppCompatTextView generalTV;

  @NonNull
  public final FButton loginBtn;

  @NonNull
  public final LinearLayout loginLL;

  @NonNull
  public final AppCompatTextView myAccount2;

  @NonNull
  public final EditText myAccountET;

  @NonNull
  public final AppCompatTextView myAccountTV;

  @NonNull
  public final LinearLayout nameLL;

  @NonNull
  public final FButton privacyBtn;

  @NonNull
  public final LinearLayout privacyLL;

  @NonNull
  public final FButton rateBtn;

  @NonNull
  public final LinearLayout rateLL;

  @NonNull
  public final LinearLayout sendEmail;

  @NonNull
  public final FButton sendEmailBtn;

  @NonNull
  public final FButton sendToFriendBtn;

  @NonNull
  public final LinearLayout sendToFriendLL;

  @NonNull
  public final AppCompatTextView titleTV;

  /**
   * The constructor is private, so bind is the only way to build an instance and every argument
   * has already passed its null check. It stores the references as given and checks nothing
   * itself.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout account,
      @NonNull ImageView backBtn, @NonNull FButton changePasswordBtn,
      @NonNull LinearLayout changePasswordLL, @NonNull LinearLayout connectedState,
      @NonNull FButton consentAdsBtn, @NonNull LinearLayout consentAdsLL,
      @NonNull FButton createAccountBtn, @NonNull LinearLayout createAccountLL,
      @NonNull FButton disconnectBtn, @NonNull LinearLayout disconnectLL,
      @NonNull LinearLayout disconnectedState, @NonNull LinearLayout generalLL,
      @NonNull AppCompatTextView generalTV, @NonNull FButton loginBtn,
      @NonNull LinearLayout loginLL, @NonNull AppCompatTextView myAccount2,
      @NonNull EditText myAccountET, @NonNull AppCompatTextView myAccountTV,
      @NonNull LinearLayout nameLL, @NonNull FButton privacyBtn, @NonNull LinearLayout privacyLL,
      @NonNull FButton rateBtn, @NonNull LinearLayout rateLL, @NonNull LinearLayout sendEmail,
      @NonNull FButton sendEmailBtn, @NonNull FButton sendToFriendBtn,
      @NonNull LinearLayout sendToFriendLL, @NonNull AppCompatTextView titleTV) {
    this.rootView = rootView;
    this.account = account;
    this.backBtn = backBtn;
    this.changePasswordBtn = changePasswordBtn;
    this.changePasswordLL = changePasswordLL;
    this.connectedState = connectedState;
    this.consentAdsBtn = consentAdsBtn;
    this.consentAdsLL = consentAdsLL;
    this.createAccountBtn = createAccountBtn;
    this.createAccountLL = createAccountLL;
    this.disconnectBtn = disconnectBtn;
    this.disconnectLL = disconnectLL;
    this.disconnectedState = disconnectedState;
    this.generalLL = generalLL;
    this.generalTV = generalTV;
    this.loginBtn = loginBtn;
    this.loginLL = loginLL;
    this.myAccount2 = myAccount2;
    this.myAccountET = myAccountET;
    this.myAccountTV = myAccountTV;
    this.nameLL = nameLL;
    this.privacyBtn = privacyBtn;
    this.privacyLL = privacyLL;
    this.rateBtn = rateBtn;
    this.rateLL = rateLL;
    this.sendEmail = sendEmail;
    this.sendEmailBtn = sendEmailBtn;
    this.sendToFriendBtn = sendToFriendBtn;
    this.sendToFriendLL = sendToFriendLL;
    this.titleTV = titleTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the new root and not the parent. Otherwise
    // bind would search the parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // The root is added by hand after inflation, so it keeps the layout params that were built
      // from parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      // Example: if account is found but backBtn is not, id becomes R.id.backBtn, the break skips
      // the constructor, and the exception names the backBtn resource. Later ids are never looked
      // up.
      id = R.id.account;
      // The lookup result is cast to the declared type at assignment. A view of another class
      // under this id throws a ClassCastException instead of breaking out.
      LinearLayout account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.changePasswordBtn;
      FButton changePasswordBtn = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordBtn == null) {
        break missingId;
      }

      id = R.id.changePasswordLL;
      LinearLayout changePasswordLL = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordLL == null) {
        break missingId;
      }

      id = R.id.connectedState;
      LinearLayout connectedState = ViewBindings.findChildViewById(rootView, id);
      if (connectedState == null) {
        break missingId;
      }

      id = R.id.consentAdsBtn;
      FButton consentAdsBtn = ViewBindings.findChildViewById(rootView, id);
      if (consentAdsBtn == null) {
        break missingId;
      }

      id = R.id.consentAdsLL;
      LinearLayout consentAdsLL = ViewBindings.findChildViewById(rootView, id);
      if (consentAdsLL == null) {
        break missingId;
      }

      id = R.id.createAccountBtn;
      FButton createAccountBtn = ViewBindings.findChildViewById(rootView, id);
      if (createAccountBtn == null) {
        break missingId;
      }

      id = R.id.createAccountLL;
      LinearLayout createAccountLL = ViewBindings.findChildViewById(rootView, id);
      if (createAccountLL == null) {
        break missingId;
      }

      id = R.id.disconnectBtn;
      FButton disconnectBtn = ViewBindings.findChildViewById(rootView, id);
      if (disconnectBtn == null) {
        break missingId;
      }

      id = R.id.disconnectLL;
      LinearLayout disconnectLL = ViewBindings.findChildViewById(rootView, id);
      if (disconnectLL == null) {
        break missingId;
      }

      id = R.id.disconnectedState;
      LinearLayout disconnectedState = ViewBindings.findChildViewById(rootView, id);
      if (disconnectedState == null) {
        break missingId;
      }

      id = R.id.generalLL;
      LinearLayout generalLL = ViewBindings.findChildViewById(rootView, id);
      if (generalLL == null) {
        break missingId;
      }

      id = R.id.generalTV;
      AppCompatTextView generalTV = ViewBindings.findChildViewById(rootView, id);
      if (generalTV == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      FButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.loginLL;
      LinearLayout loginLL = ViewBindings.findChildViewById(rootView, id);
      if (loginLL == null) {
        break missingId;
      }

      id = R.id.myAccount2;
      AppCompatTextView myAccount2 = ViewBindings.findChildViewById(rootView, id);
      if (myAccount2 == null) {
        break missingId;
      }

      id = R.id.myAccountET;
      // myAccountET is the only field declared as an editable text view. Its id must belong to an
      // EditText or a subclass, or the assignment cast fails.
      EditText myAccountET = ViewBindings.findChildViewById(rootView, id);
      if (myAccountET == null) {
        break missingId;
      }

      id = R.id.myAccountTV;
      AppCompatTextView myAccountTV = ViewBindings.findChildViewById(rootView, id);
      if (myAccountTV == null) {
        break missingId;
      }

      id = R.id.nameLL;
      LinearLayout nameLL = ViewBindings.findChildViewById(rootView, id);
      if (nameLL == null) {
        break missingId;
      }

      id = R.id.privacyBtn;
      FButton privacyBtn = ViewBindings.findChildViewById(rootView, id);
      if (privacyBtn == null) {
        break missingId;
      }

      id = R.id.privacyLL;
      LinearLayout privacyLL = ViewBindings.findChildViewById(rootView, id);
      if (privacyLL == null) {
        break missingId;
      }

      id = R.id.rateBtn;
      FButton rateBtn = ViewBindings.findChildViewById(rootView, id);
      if (rateBtn == null) {
        break missingId;
      }

      id = R.id.rateLL;
      LinearLayout rateLL = ViewBindings.findChildViewById(rootView, id);
      if (rateLL == null) {
        break missingId;
      }

      id = R.id.sendEmail;
      LinearLayout sendEmail = ViewBindings.findChildViewById(rootView, id);
      if (sendEmail == null) {
        break missingId;
      }

      id = R.id.sendEmailBtn;
      FButton sendEmailBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendEmailBtn == null) {
        break missingId;
      }

      id = R.id.sendToFriendBtn;
      FButton sendToFriendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendToFriendBtn == null) {
        break missingId;
      }

      id = R.id.sendToFriendLL;
      LinearLayout sendToFriendLL = ViewBindings.findChildViewById(rootView, id);
      if (sendToFriendLL == null) {
        break missingId;
      }

      id = R.id.titleTV;
      AppCompatTextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      // Reached only when all 29 lookups returned non-null. The constructor argument order must
      // match its parameter list, because several arguments share a type and a swap would still
      // compile.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, account, backBtn,
          changePasswordBtn, changePasswordLL, connectedState, consentAdsBtn, consentAdsLL,
          createAccountBtn, createAccountLL, disconnectBtn, disconnectLL, disconnectedState,
          generalLL, generalTV, loginBtn, loginLL, myAccount2, myAccountET, myAccountTV, nameLL,
          privacyBtn, privacyLL, rateBtn, rateLL, sendEmail, sendEmailBtn, sendToFriendBtn,
          sendToFriendLL, titleTV);
    }
    // getResourceName gives the package:type/entry form, so a missing backBtn reads as
    // "<package>:id/backBtn". It throws Resources.NotFoundException if these resources do not know
    // the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces at binding time, before any field could be read as null. Being
    // unchecked, it needs no throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
