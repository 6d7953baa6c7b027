/*
 * Wraps a row_event_list_event layout and holds direct references to its six named child views, so
 * callers can fill in an event row without repeated lookups. Either inflate overload builds the
 * view tree and hands the root to bind, which finds each child by id and stops at the first one
 * that is absent. bind can also be called on a view inflated elsewhere. All references are final
 * and set at construction, so one instance stays tied to one inflated row.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import gardeto.co.splitexpenses.R;

public final class RowEventListEventBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImg;

  @NonNull
  public final CircleImageView eventImg;

  @NonNull
  public final TextView eventMemberTV;

  @NonNull
  public final TextView eventTitle;

  @NonNull
  public final ImageView shareBtn;

  @NonNull
  public final TextView shareTV;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found and is non-null.
   */
  private RowEventListEventBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundImg, @NonNull CircleImageView eventImg,
      @NonNull TextView eventMemberTV, @NonNull TextView eventTitle, @NonNull ImageView shareBtn,
      @NonNull TextView shareTV) {
    this.rootView = rootView;
    this.backgroundImg = backgroundImg;
    this.eventImg = eventImg;
    this.eventMemberTV = eventMemberTV;
    this.eventTitle = eventTitle;
    this.shareBtn = shareBtn;
    this.shareTV = shareTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowEventListEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a container; use the
    // three-argument form when the row is going into a list or other ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowEventListEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: a non-null parent still supplies layout params, and
    // attaching is done separately below, so bind always receives the row's own root rather than
    // the parent.
    View root = inflater.inflate(R.layout.row_event_list_event, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowEventListEventBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id before searching, so when a break leaves this block id still names the
    // view that was not found; e.g. if event_img is absent, lookups stop there and the message
    // names event_img, not the later views.
    missingId: {
      id = R.id.backgroundImg;
      ImageView backgroundImg = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImg == null) {
        break missingId;
      }

      id = R.id.event_img;
      CircleImageView eventImg = ViewBindings.findChildViewById(rootView, id);
      if (eventImg == null) {
        break missingId;
      }

      id = R.id.event_member_TV;
      TextView eventMemberTV = ViewBindings.findChildViewById(rootView, id);
      if (eventMemberTV == null) {
        break missingId;
      }

      id = R.id.event_title;
      TextView eventTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventTitle == null) {
        break missingId;
      }

      id = R.id.shareBtn;
      ImageView shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.shareTV;
      TextView shareTV = ViewBindings.findChildViewById(rootView, id);
      if (shareTV == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new RowEventListEventBinding((RelativeLayout) rootView, backgroundImg, eventImg,
          eventMemberTV, eventTitle, shareBtn, shareTV);
    }
    // Converts the numeric id into its resource name so the exception says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
