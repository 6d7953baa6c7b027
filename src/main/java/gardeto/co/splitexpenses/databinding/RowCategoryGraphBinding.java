/*
 * Gives typed access to one row of the row_category_graph layout. The row is a LinearLayout with a
 * circular color marker and text views for a category's name, amount and percentage. inflate
 * builds the row, and bind resolves all four children by id. If one is absent, bind fails with a
 * NullPointerException that names the first missing view. After a successful bind every field is
 * final and non-null.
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

import de.hdodenhof.circleimageview.CircleImageView;

import gardeto.co.splitexpenses.R;

public final class RowCategoryGraphBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView categoryAmountTv;

  /**
   * A CircleImageView from the de.hdodenhof library; this class only holds the reference, and
   * nothing here sets its image or color.
   */
  @NonNull
  public final CircleImageView categoryColor;

  @NonNull
  public final AppCompatTextView categoryNameTv;

  @NonNull
  public final AppCompatTextView categoryPercentageTv;

  private RowCategoryGraphBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView categoryAmountTv, @NonNull CircleImageView categoryColor,
      @NonNull AppCompatTextView categoryNameTv,
      @NonNull AppCompatTextView categoryPercentageTv) {
    this.rootView = rootView;
    this.categoryAmountTv = categoryAmountTv;
    this.categoryColor = categoryColor;
    this.categoryNameTv = categoryNameTv;
    this.categoryPercentageTv = categoryPercentageTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCategoryGraphBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is returned unattached and without layout parameters derived from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCategoryGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the row root; parent, when given, only shapes its
    // layout parameters until the optional addView below.
    View root = inflater.inflate(R.layout.row_category_graph, parent, false);
    // Needs a non-null parent when true, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCategoryGraphBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which names it in the exception.
    int id;
    // Lookups run in the order amount, color, name, percentage; if both category_color and
    // category_percentage_tv are missing, the block exits at category_color, and that is the id
    // reported.
    missingId: {
      id = R.id.category_amount_tv;
      AppCompatTextView categoryAmountTv = ViewBindings.findChildViewById(rootView, id);
      if (categoryAmountTv == null) {
        break missingId;
      }

      id = R.id.category_color;
      CircleImageView categoryColor = ViewBindings.findChildViewById(rootView, id);
      if (categoryColor == null) {
        break missingId;
      }

      id = R.id.category_name_tv;
      AppCompatTextView categoryNameTv = ViewBindings.findChildViewById(rootView, id);
      if (categoryNameTv == null) {
        break missingId;
      }

      id = R.id.category_percentage_tv;
      AppCompatTextView categoryPercentageTv = ViewBindings.findChildViewById(rootView, id);
      if (categoryPercentageTv == null) {
        break missingId;
      }

      return new RowCategoryGraphBinding((LinearLayout) rootView, categoryAmountTv, categoryColor,
          categoryNameTv, categoryPercentageTv);
    }
    // id holds the failed lookup; getResourceName renders it as package:type/entry for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
