package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gturedi.views.StatefulLayout;

import gardeto.co.splitexpenses.R;

/**
 * Holds the views of the users tab: the user list inside its StatefulLayout and the add button.
 * After bind returns, every public field is non-null.
 */
public final class ActivityEventUsersListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton addUserBtn;

  @NonNull
  public final StatefulLayout stateful;

  @NonNull
  public final RecyclerView usersRecyclerView;

  private ActivityEventUsersListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addUserBtn, @NonNull StatefulLayout stateful,
      @NonNull RecyclerView usersRecyclerView) {
    this.rootView = rootView;
    this.addUserBtn = addUserBtn;
    this.stateful = stateful;
    this.usersRecyclerView = usersRecyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventUsersListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventUsersListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_event_users_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventUsersListBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.addUserBtn;
      FloatingActionButton addUserBtn = ViewBindings.findChildViewById(rootView, id);
      if (addUserBtn == null) {
        break missingId;
      }

      id = R.id.stateful;
      StatefulLayout stateful = ViewBindings.findChildViewById(rootView, id);
      if (stateful == null) {
        break missingId;
      }

      // The list is the StatefulLayout's only child, but the lookup searches the whole tree.
      id = R.id.usersRecyclerView;
      RecyclerView usersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (usersRecyclerView == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException.
      return new ActivityEventUsersListBinding((CoordinatorLayout) rootView, addUserBtn, stateful,
          usersRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
