/*
 * Inflates or binds R.layout.fragment_balance and keeps typed references to the root FrameLayout
 * and to userBalanceRecyclerView. Both inflate overloads delegate to bind. A layout missing that
 * list therefore fails with a NullPointerException naming its id instead of yielding an instance.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gardeto.co.splitexpenses.R;

/**
 * Typed handle for R.layout.fragment_balance, a FrameLayout holding the list of user balances.
 */
public final class FragmentBalanceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView userBalanceRecyclerView;

  private FragmentBalanceBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView userBalanceRecyclerView) {
    this.rootView = rootView;
    this.userBalanceRecyclerView = userBalanceRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    // This form passes a null parent and does not attach, so the caller attaches the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching is done separately below, so bind
    // receives the FrameLayout root and not the parent.
    View root = inflater.inflate(R.layout.fragment_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBalanceBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.userBalanceRecyclerView;
      RecyclerView userBalanceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (userBalanceRecyclerView == null) {
        break missingId;
      }

      // The cast to FrameLayout throws ClassCastException if the layout's root has another type.
      return new FragmentBalanceBinding((FrameLayout) rootView, userBalanceRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
