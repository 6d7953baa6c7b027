/*
 * Wraps a row_event_list_section layout, exposing its root as sectionBackground and its one
 * required child as sectionTitle. Both inflate overloads delegate to bind, which checks only the
 * title by id and throws if it is missing.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gardeto.co.splitexpenses.R;

public final class RowEventListSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, typed as a LinearLayout, so changing its background or padding
   * changes the whole row.
   */
  @NonNull
  public final LinearLayout sectionBackground;

  @NonNull
  public final TextView sectionTitle;

  private RowEventListSectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout sectionBackground, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionBackground = sectionBackground;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowEventListSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowEventListSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred so bind is handed the row root, not the parent.
    View root = inflater.inflate(R.layout.row_event_list_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowEventListSectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken straight from rootView with no id lookup, so it cannot be missing; a root that is
      // not a LinearLayout throws ClassCastException here, before the title is checked.
      LinearLayout sectionBackground = (LinearLayout) rootView;

      id = R.id.section_title;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      return new RowEventListSectionBinding((LinearLayout) rootView, sectionBackground,
          sectionTitle);
    }
    // Reached only when section_title is absent, since it is the only id checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
