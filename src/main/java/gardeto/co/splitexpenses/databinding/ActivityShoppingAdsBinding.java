/*
 * Binds the views of the activity_shopping_ads layout, whose root is a LinearLayout, to typed
 * fields. inflate inflates the layout and passes the new root to bind. bind looks up 22 descendant
 * views by id in declaration order and constructs the binding only when all of them exist.
 * Otherwise it throws a NullPointerException naming the first id it could not find.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.hoang8f.widget.FButton;

import gardeto.co.splitexpenses.R;

/**
 * All fields are final and non-null once bind returns.
 */
public final class ActivityShoppingAdsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adsTV;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final FButton buy1Month;

  @NonNull
  public final FButton buy1Year;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final TextView currencyTV;

  @NonNull
  public final CardView featureCardView;

  /**
   * Guidelines are views too, so guidelineMain and guidelineTopView are looked up and null-checked
   * like the rest. A layout without them cannot be bound.
   */
  @NonNull
  public final Guideline guidelineMain;

  @NonNull
  public final Guideline guidelineTopView;

  @NonNull
  public final ImageView halo;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView moreFeaturesTV;

  @NonNull
  public final TextView packTV1Month;

  @NonNull
  public final TextView packTV1Year;

  @NonNull
  public final TextView priceTV1Month;

  @NonNull
  public final TextView priceTVYear;

  @NonNull
  public final TextView privatePolicy;

  @NonNull
  public final TextView repeatTV;

  @NonNull
  public final TextView restore;

  @NonNull
  public final TextView supportTV;

  @NonNull
  public final TextView termOfUse;

  @NonNull
  public final ConstraintLayout topView;

  /**
   * Only bind calls this constructor, after every argument has passed its null check. It stores
   * the references without checking them again.
   */
  private ActivityShoppingAdsBinding(@NonNull LinearLayout rootView, @NonNull TextView adsTV,
      @NonNull ImageButton backBtn, @NonNull FButton buy1Month, @NonNull FButton buy1Year,
      @NonNull RelativeLayout content, @NonNull TextView currencyTV,
      @NonNull CardView featureCardView, @NonNull Guideline guidelineMain,
      @NonNull Guideline guidelineTopView, @NonNull ImageView halo, @NonNull ImageView logo,
      @NonNull TextView moreFeaturesTV, @NonNull TextView packTV1Month,
      @NonNull TextView packTV1Year, @NonNull TextView priceTV1Month,
      @NonNull TextView priceTVYear, @NonNull TextView privatePolicy, @NonNull TextView repeatTV,
      @NonNull TextView restore, @NonNull TextView supportTV, @NonNull TextView termOfUse,
      @NonNull ConstraintLayout topView) {
    this.rootView = rootView;
    this.adsTV = adsTV;
    this.backBtn = backBtn;
    this.buy1Month = buy1Month;
    this.buy1Year = buy1Year;
    this.content = content;
    this.currencyTV = currencyTV;
    this.featureCardView = featureCardView;
    this.guidelineMain = guidelineMain;
    this.guidelineTopView = guidelineTopView;
    this.halo = halo;
    this.logo = logo;
    this.moreFeaturesTV = moreFeaturesTV;
    this.packTV1Month = packTV1Month;
    this.packTV1Year = packTV1Year;
    this.priceTV1Month = priceTV1Month;
    this.priceTVYear = priceTVYear;
    this.privatePolicy = privatePolicy;
    this.repeatTV = repeatTV;
    this.restore = restore;
    this.supportTV = supportTV;
    this.termOfUse = termOfUse;
    this.topView = topView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShoppingAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShoppingAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root itself. Passing true would
    // return parent and make bind search the wrong view.
    View root = inflater.inflate(R.layout.activity_shopping_ads, parent, false);
    if (attachToParent) {
      // The root is attached only after inflation, so it keeps the layout params built from
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShoppingAdsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      // Example: if adsTV and backBtn exist but buy1Month does not, id ends as R.id.buy1Month and
      // no later lookup runs.
      id = R.id.adsTV;
      TextView adsTV = ViewBindings.findChildViewById(rootView, id);
      if (adsTV == null) {
        break missingId;
      }

      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.buy1Month;
      FButton buy1Month = ViewBindings.findChildViewById(rootView, id);
      if (buy1Month == null) {
        break missingId;
      }

      id = R.id.buy1Year;
      FButton buy1Year = ViewBindings.findChildViewById(rootView, id);
      if (buy1Year == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.currencyTV;
      TextView currencyTV = ViewBindings.findChildViewById(rootView, id);
      if (currencyTV == null) {
        break missingId;
      }

      id = R.id.featureCardView;
      CardView featureCardView = ViewBindings.findChildViewById(rootView, id);
      if (featureCardView == null) {
        break missingId;
      }

      id = R.id.guidelineMain;
      Guideline guidelineMain = ViewBindings.findChildViewById(rootView, id);
      if (guidelineMain == null) {
        break missingId;
      }

      id = R.id.guidelineTopView;
      Guideline guidelineTopView = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTopView == null) {
        break missingId;
      }

      id = R.id.halo;
      ImageView halo = ViewBindings.findChildViewById(rootView, id);
      if (halo == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.moreFeaturesTV;
      TextView moreFeaturesTV = ViewBindings.findChildViewById(rootView, id);
      if (moreFeaturesTV == null) {
        break missingId;
      }

      id = R.id.packTV1Month;
      TextView packTV1Month = ViewBindings.findChildViewById(rootView, id);
      if (packTV1Month == null) {
        break missingId;
      }

      id = R.id.packTV1Year;
      TextView packTV1Year = ViewBindings.findChildViewById(rootView, id);
      if (packTV1Year == null) {
        break missingId;
      }

      id = R.id.priceTV1Month;
      TextView priceTV1Month = ViewBindings.findChildViewById(rootView, id);
      if (priceTV1Month == null) {
        break missingId;
      }

      id = R.id.priceTVYear;
      TextView priceTVYear = ViewBindings.findChildViewById(rootView, id);
      if (priceTVYear == null) {
        break missingId;
      }

      id = R.id.privatePolicy;
      TextView privatePolicy = ViewBindings.findChildViewById(rootView, id);
      if (privatePolicy == null) {
        break missingId;
      }

      id = R.id.repeatTV;
      TextView repeatTV = ViewBindings.findChildViewById(rootView, id);
      if (repeatTV == null) {
        break missingId;
      }

      id = R.id.restore;
      TextView restore = ViewBindings.findChildViewById(rootView, id);
      if (restore == null) {
        break missingId;
      }

      id = R.id.supportTV;
      TextView supportTV = ViewBindings.findChildViewById(rootView, id);
      if (supportTV == null) {
        break missingId;
      }

      id = R.id.termOfUse;
      TextView termOfUse = ViewBindings.findChildViewById(rootView, id);
      if (termOfUse == null) {
        break missingId;
      }

      id = R.id.topView;
      ConstraintLayout topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeed. Argument order must follow the constructor,
      // because many arguments are TextViews and a swap would still compile.
      return new ActivityShoppingAdsBinding((LinearLayout) rootView, adsTV, backBtn, buy1Month,
          buy1Year, content, currencyTV, featureCardView, guidelineMain, guidelineTopView, halo,
          logo, moreFeaturesTV, packTV1Month, packTV1Year, priceTV1Month, priceTVYear, privatePolicy,
          repeatTV, restore, supportTV, termOfUse, topView);
    }
    // getResourceName turns the id into package:type/entry text, such as "<package>:id/buy1Month".
    // An id unknown to these resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
