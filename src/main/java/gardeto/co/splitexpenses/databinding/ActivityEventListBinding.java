/*
 * Wraps the activity_event_list layout so its add button, recycler view, settings button, stateful
 * container, title text and top bar are available as typed public final fields. Either inflate
 * overload inflates the layout and calls bind. bind looks up the six children by ID in field order
 * and builds the binding only if none is missing. The private rootView field keeps the
 * CoordinatorLayout root, which getRoot returns.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gturedi.views.StatefulLayout;

import gardeto.co.splitexpenses.R;

public final class ActivityEventListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton addEventBtn;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageButton settingsBtn;

  @NonNull
  public final StatefulLayout stateful;

  @NonNull
  public final TextView titleTV;

  @NonNull
  public final LinearLayout topBar;

  private ActivityEventListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addEventBtn, @NonNull RecyclerView recyclerView,
      @NonNull ImageButton settingsBtn, @NonNull StatefulLayout stateful,
      @NonNull TextView titleTV, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.addEventBtn = addEventBtn;
    this.recyclerView = recyclerView;
    this.settingsBtn = settingsBtn;
    this.stateful = stateful;
    this.titleTV = titleTV;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left unattached and its layout parameters are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so the inflater returns the layout root and not the parent.
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_event_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventListBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.addEventBtn;
      FloatingActionButton addEventBtn = ViewBindings.findChildViewById(rootView, id);
      if (addEventBtn == null) {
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

      id = R.id.stateful;
      StatefulLayout stateful = ViewBindings.findChildViewById(rootView, id);
      if (stateful == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      // topBar is checked last, so it is reported only when the five earlier views are all
      // present.
      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The cast runs after all six lookups and throws ClassCastException if the root is not a
      // CoordinatorLayout.
      return new ActivityEventListBinding((CoordinatorLayout) rootView, addEventBtn, recyclerView,
          settingsBtn, stateful, titleTV, topBar);
    }
    // Every break follows an assignment from R.id, so id names a real resource. getResourceName
    // returns package:type/entry, so a missing title gives a message ending in id/titleTV.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
