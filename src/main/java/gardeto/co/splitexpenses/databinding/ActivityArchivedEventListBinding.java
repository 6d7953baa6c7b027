/*
 * Inflates or wraps the archived-event-list layout and exposes its views as typed fields. Both
 * inflate overloads end in bind, which is the only place ids are resolved. That means a binding
 * can also be built over a view inflated elsewhere. bind looks up four children in a fixed order,
 * throws on the first one it cannot find, and casts the root to CoordinatorLayout.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gardeto.co.splitexpenses.R;

/**
 * Typed handles for R.layout.activity_archived_event_list: the top bar with its back and settings
 * buttons, and the list of archived events. Every field is non-null once bind returns.
 */
public final class ActivityArchivedEventListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageButton settingsBtn;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private ActivityArchivedEventListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton backBtn, @NonNull RecyclerView recyclerView,
      @NonNull ImageButton settingsBtn, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.recyclerView = recyclerView;
    this.settingsBtn = settingsBtn;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArchivedEventListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams until the
    // view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArchivedEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root. Attaching happens
    // through addView below, and a null parent with attachToParent true throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.activity_archived_event_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArchivedEventListBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.backBtn;
      // findChildViewById searches the root's children and their subtrees but never matches the
      // root itself.
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.settingsBtn;
      ImageButton settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException.
      return new ActivityArchivedEventListBinding((CoordinatorLayout) rootView, backBtn,
          recyclerView, settingsBtn, topBar);
    }
    // getResourceName turns the numeric id into its full package:type/name form for the message.
    // It throws Resources.NotFoundException for an id with no resource.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if settingsBtn is absent from the layout, backBtn and recyclerView are found
    // first and the message then names settingsBtn's resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
