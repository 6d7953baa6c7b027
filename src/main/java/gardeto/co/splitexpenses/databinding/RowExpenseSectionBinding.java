/*
 * Wraps a row_expense_section layout with references to its date title and subtotal text views for
 * a section header row. Inflation hands the root to bind, which requires both views and reports
 * the first missing one by resource name.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gardeto.co.splitexpenses.R;

public final class RowExpenseSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView sectionDateSubtotal;

  @NonNull
  public final AppCompatTextView sectionDateTitle;

  private RowExpenseSectionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView sectionDateSubtotal,
      @NonNull AppCompatTextView sectionDateTitle) {
    this.rootView = rootView;
    this.sectionDateSubtotal = sectionDateSubtotal;
    this.sectionDateTitle = sectionDateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowExpenseSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowExpenseSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, if given, only provides layout params here; adding the row to it happens next and
    // only on request.
    View root = inflater.inflate(R.layout.row_expense_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowExpenseSectionBinding bind(@NonNull View rootView) {
    int id;
    // The subtotal is looked up before the title, so if both are absent the message names
    // section_date_subtotal.
    missingId: {
      id = R.id.section_date_subtotal;
      AppCompatTextView sectionDateSubtotal = ViewBindings.findChildViewById(rootView, id);
      if (sectionDateSubtotal == null) {
        break missingId;
      }

      id = R.id.section_date_title;
      AppCompatTextView sectionDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionDateTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new RowExpenseSectionBinding((LinearLayout) rootView, sectionDateSubtotal,
          sectionDateTitle);
    }
    // id still holds whichever lookup failed, and getResourceName turns it into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
