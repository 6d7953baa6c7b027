/*
 * Holds typed references to the twenty-three required views of the activity_details_event layout
 * plus its RelativeLayout root. Callers either inflate the layout through one of the two inflate
 * methods or pass an existing root to bind; both routes end in bind, which looks up each view by
 * id in a fixed order and either returns a complete binding or throws on the first view it cannot
 * find. Because the constructor is private and every field is final, a binding once returned never
 * changes which views it points to.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public final class ActivityDetailsEventBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FButton archiveBtn;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final FButton closeBtn;

  /**
   * Bound from the id currency_arrow_right; the field name is that id in camel case, so a search
   * of the layout must use the underscore form.
   */
  @NonNull
  public final ImageView currencyArrowRight;

  @NonNull
  public final TextView currencyET;

  @NonNull
  public final LinearLayout currencyLL;

  @NonNull
  public final TextView currencyTV;

  @NonNull
  public final ImageButton deleteBtn;

  @NonNull
  public final CircleImageView iconImage;

  @NonNull
  public final LinearLayout iconLL;

  @NonNull
  public final TextView iconTV;

  @NonNull
  public final LinearLayout loadingLL;

  @NonNull
  public final EditText nameET;

  @NonNull
  public final LinearLayout nameLL;

  @NonNull
  public final TextView nameTV;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FButton saveBtn;

  /**
   * Bound from the id theme_arrow_right, with the same underscore-to-camel-case mapping as
   * currencyArrowRight.
   */
  @NonNull
  public final ImageView themeArrowRight;

  @NonNull
  public final TextView themeET;

  @NonNull
  public final LinearLayout themeLL;

  @NonNull
  public final TextView themeTV;

  @NonNull
  public final TextView titleAddEventTV;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Arguments arrive in the same order bind looks the views up; many share a type, such as the
   * several LinearLayout and TextView parameters, so swapping two of them still compiles but binds
   * the wrong views.
   */
  private ActivityDetailsEventBinding(@NonNull RelativeLayout rootView, @NonNull FButton archiveBtn,
      @NonNull ImageButton backBtn, @NonNull FButton closeBtn,
      @NonNull ImageView currencyArrowRight, @NonNull TextView currencyET,
      @NonNull LinearLayout currencyLL, @NonNull TextView currencyTV,
      @NonNull ImageButton deleteBtn, @NonNull CircleImageView iconImage,
      @NonNull LinearLayout iconLL, @NonNull TextView iconTV, @NonNull LinearLayout loadingLL,
      @NonNull EditText nameET, @NonNull LinearLayout nameLL, @NonNull TextView nameTV,
      @NonNull ProgressBar progressBar, @NonNull FButton saveBtn,
      @NonNull ImageView themeArrowRight, @NonNull TextView themeET, @NonNull LinearLayout themeLL,
      @NonNull TextView themeTV, @NonNull TextView titleAddEventTV, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.archiveBtn = archiveBtn;
    this.backBtn = backBtn;
    this.closeBtn = closeBtn;
    this.currencyArrowRight = currencyArrowRight;
    this.currencyET = currencyET;
    this.currencyLL = currencyLL;
    this.currencyTV = currencyTV;
    this.deleteBtn = deleteBtn;
    this.iconImage = iconImage;
    this.iconLL = iconLL;
    this.iconTV = iconTV;
    this.loadingLL = loadingLL;
    this.nameET = nameET;
    this.nameLL = nameLL;
    this.nameTV = nameTV;
    this.progressBar = progressBar;
    this.saveBtn = saveBtn;
    this.themeArrowRight = themeArrowRight;
    this.themeET = themeET;
    this.themeLL = themeLL;
    this.themeTV = themeTV;
    this.titleAddEventTV = titleAddEventTV;
    this.topBar = topBar;
  }

  /**
   * Returns the root typed as RelativeLayout, the class bind cast it to.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailsEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailsEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached; parent, when given, only shapes the layout
    // parameters. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_details_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailsEventBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup, so a break carries out the id that failed. With
    // archiveBtn and backBtn present but closeBtn absent, the block exits after the third lookup
    // with id set to R.id.closeBtn, and no later view is searched.
    missingId: {
      id = R.id.archiveBtn;
      // findChildViewById returns null when no view with the id is found; a found view of the
      // wrong class throws ClassCastException here instead.
      FButton archiveBtn = ViewBindings.findChildViewById(rootView, id);
      if (archiveBtn == null) {
        break missingId;
      }

      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      FButton closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.currency_arrow_right;
      ImageView currencyArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (currencyArrowRight == null) {
        break missingId;
      }

      id = R.id.currencyET;
      TextView currencyET = ViewBindings.findChildViewById(rootView, id);
      if (currencyET == null) {
        break missingId;
      }

      id = R.id.currencyLL;
      LinearLayout currencyLL = ViewBindings.findChildViewById(rootView, id);
      if (currencyLL == null) {
        break missingId;
      }

      id = R.id.currencyTV;
      TextView currencyTV = ViewBindings.findChildViewById(rootView, id);
      if (currencyTV == null) {
        break missingId;
      }

      id = R.id.deleteBtn;
      ImageButton deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.iconImage;
      // The view under iconImage must be a CircleImageView or a subclass of it for this assignment
      // to succeed.
      CircleImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.iconLL;
      LinearLayout iconLL = ViewBindings.findChildViewById(rootView, id);
      if (iconLL == null) {
        break missingId;
      }

      id = R.id.iconTV;
      TextView iconTV = ViewBindings.findChildViewById(rootView, id);
      if (iconTV == null) {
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

      id = R.id.nameTV;
      TextView nameTV = ViewBindings.findChildViewById(rootView, id);
      if (nameTV == null) {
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

      id = R.id.theme_arrow_right;
      ImageView themeArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (themeArrowRight == null) {
        break missingId;
      }

      id = R.id.themeET;
      TextView themeET = ViewBindings.findChildViewById(rootView, id);
      if (themeET == null) {
        break missingId;
      }

      id = R.id.themeLL;
      LinearLayout themeLL = ViewBindings.findChildViewById(rootView, id);
      if (themeLL == null) {
        break missingId;
      }

      id = R.id.themeTV;
      TextView themeTV = ViewBindings.findChildViewById(rootView, id);
      if (themeTV == null) {
        break missingId;
      }

      id = R.id.titleAddEventTV;
      TextView titleAddEventTV = ViewBindings.findChildViewById(rootView, id);
      if (titleAddEventTV == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Only reached after all twenty-three lookups return non-null, which is what makes the
      // @NonNull field annotations hold; the cast requires a RelativeLayout root.
      return new ActivityDetailsEventBinding((RelativeLayout) rootView, archiveBtn, backBtn,
          closeBtn, currencyArrowRight, currencyET, currencyLL, currencyTV, deleteBtn, iconImage,
          iconLL, iconTV, loadingLL, nameET, nameLL, nameTV, progressBar, saveBtn, themeArrowRight,
          themeET, themeLL, themeTV, titleAddEventTV, topBar);
    }
    // id here is the first missing view in lookup order; its resource name makes the message
    // readable where the bare integer would not be.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
