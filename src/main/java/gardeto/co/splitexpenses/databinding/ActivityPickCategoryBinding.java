package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gardeto.co.splitexpenses.R;

/**
 * Holds the views of the category picker: toolbar, category list and add button. The root, id
 * category_activity_ll, is also the container the add-category popup is placed in.
 */
public final class ActivityPickCategoryBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton addCatBtn;

  /**
   * This is the same object as the root view, exposed under its own name alongside getRoot.
   */
  @NonNull
  public final CoordinatorLayout categoryActivityLl;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityPickCategoryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addCatBtn, @NonNull CoordinatorLayout categoryActivityLl,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addCatBtn = addCatBtn;
    this.categoryActivityLl = categoryActivityLl;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPickCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPickCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pick_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPickCategoryBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.addCatBtn;
      FloatingActionButton addCatBtn = ViewBindings.findChildViewById(rootView, id);
      if (addCatBtn == null) {
        break missingId;
      }

      // Taken by cast instead of looked up, because the child lookup searches only views below the
      // root and never matches the root's own ID.
      CoordinatorLayout categoryActivityLl = (CoordinatorLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityPickCategoryBinding((CoordinatorLayout) rootView, addCatBtn,
          categoryActivityLl, recyclerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
