/*
 * Wraps the icon picker layout. inflate builds the view tree, and bind finds the icon list and the
 * photo button among the root's descendants, failing with the id it cannot find. The root is cast
 * to LinearLayout, so a layout whose top element changes type throws ClassCastException instead of
 * the missing-view error.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.hoang8f.widget.FButton;

import gardeto.co.splitexpenses.R;

/**
 * Typed handles for R.layout.activity_icons, a LinearLayout holding the icon grid and the photo
 * button. Both are guaranteed non-null after bind.
 */
public final class ActivityIconsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView iconRecyclerView;

  @NonNull
  public final FButton photoBtn;

  private ActivityIconsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView iconRecyclerView, @NonNull FButton photoBtn) {
    this.rootView = rootView;
    this.iconRecyclerView = iconRecyclerView;
    this.photoBtn = photoBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached below if asked. A null parent with attachToParent true throws
    // at addView.
    View root = inflater.inflate(R.layout.activity_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIconsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      // Lookup order decides which id the error reports when both views are absent:
      // iconRecyclerView is checked first.
      id = R.id.iconRecyclerView;
      RecyclerView iconRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (iconRecyclerView == null) {
        break missingId;
      }

      id = R.id.photoBtn;
      // The view under photoBtn must be an FButton. Any other widget class fails this assignment
      // with ClassCastException.
      FButton photoBtn = ViewBindings.findChildViewById(rootView, id);
      if (photoBtn == null) {
        break missingId;
      }

      return new ActivityIconsBinding((LinearLayout) rootView, iconRecyclerView, photoBtn);
    }
    // getResourceName gives the full package:id/name form used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
