/*
 * Wraps the activity_event_pager layout as typed public final fields: a RelativeLayout root
 * holding back, edit, settings and buy buttons, a background image, a title, a top bar, a tab
 * strip and a view pager. inflate builds the tree and passes it to bind. bind resolves the nine
 * child views by ID in field order and takes the root itself as mainActivityLayout, and only then
 * calls the private constructor. getRoot and mainActivityLayout return the same RelativeLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import gardeto.co.splitexpenses.R;

public final class ActivityEventPagerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final ImageView background;

  @NonNull
  public final ImageView buyBtn;

  @NonNull
  public final ImageButton editBtn;

  /**
   * Not looked up: bind assigns the cast root here, so this field and getRoot refer to one object.
   */
  @NonNull
  public final RelativeLayout mainActivityLayout;

  @NonNull
  public final ImageButton settingsBtn;

  @NonNull
  public final PagerSlidingTabStrip tabs;

  @NonNull
  public final TextView titleTV;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final ViewPager viewPager;

  private ActivityEventPagerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backBtn, @NonNull ImageView background, @NonNull ImageView buyBtn,
      @NonNull ImageButton editBtn, @NonNull RelativeLayout mainActivityLayout,
      @NonNull ImageButton settingsBtn, @NonNull PagerSlidingTabStrip tabs,
      @NonNull TextView titleTV, @NonNull LinearLayout topBar, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.background = background;
    this.buyBtn = buyBtn;
    this.editBtn = editBtn;
    this.mainActivityLayout = mainActivityLayout;
    this.settingsBtn = settingsBtn;
    this.tabs = tabs;
    this.titleTV = titleTV;
    this.topBar = topBar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach; the caller is responsible for placing getRoot
    // in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root that bind casts to
    // RelativeLayout. Attaching happens through addView, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_event_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventPagerBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.buyBtn;
      ImageView buyBtn = ViewBindings.findChildViewById(rootView, id);
      if (buyBtn == null) {
        break missingId;
      }

      id = R.id.editBtn;
      ImageButton editBtn = ViewBindings.findChildViewById(rootView, id);
      if (editBtn == null) {
        break missingId;
      }

      // The cast sits after the editBtn lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException only once the first four views are found.
      RelativeLayout mainActivityLayout = (RelativeLayout) rootView;

      id = R.id.settingsBtn;
      ImageButton settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.tabs;
      PagerSlidingTabStrip tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the root is cast again for the private field.
      return new ActivityEventPagerBinding((RelativeLayout) rootView, backBtn, background, buyBtn,
          editBtn, mainActivityLayout, settingsBtn, tabs, titleTV, topBar, viewPager);
    }
    // id keeps the ID of the first failing lookup. If both tabs and viewPager are missing, tabs is
    // checked first, so the message ends in id/tabs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
