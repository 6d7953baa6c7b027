/*
 * Inflates or binds R.layout.fragment_change_split_inequal and keeps typed references to its root
 * LinearLayout, the RecyclerView and the restTv TextView. Both inflate overloads go through bind.
 * bind finds the list first and then restTv, and throws naming whichever is absent first.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gardeto.co.splitexpenses.R;

/**
 * Typed handles for R.layout.fragment_change_split_inequal, shared by the amount, percentage and
 * slice split pages: the line showing what is left and the list of users. Both are non-null after
 * bind.
 */
public final class FragmentChangeSplitInequalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView restTv;

  /**
   * Called only from bind, after both children were found.
   */
  private FragmentChangeSplitInequalBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView restTv) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.restTv = restTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangeSplitInequalBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so nothing is attached and there are no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangeSplitInequalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in this call, so bind sees the layout root. A parent, when given,
    // supplies layout params, and the addView below attaches the root; addView throws
    // NullPointerException for a null parent.
    View root = inflater.inflate(R.layout.fragment_change_split_inequal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangeSplitInequalBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.restTv;
      TextView restTv = ViewBindings.findChildViewById(rootView, id);
      if (restTv == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      return new FragmentChangeSplitInequalBinding((LinearLayout) rootView, recyclerView, restTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
