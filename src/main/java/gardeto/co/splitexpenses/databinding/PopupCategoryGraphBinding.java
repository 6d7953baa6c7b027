/*
 * Binds the category-graph popup layout. inflate builds R.layout.popup_category_graph and bind
 * finds a background card, a pie chart, a close image, a RecyclerView and a LinearLayout top bar.
 * It also keeps the ConstraintLayout root twice, as rootView and as popupBilanHebdoLl. Any absent
 * id makes bind throw with that id's resource name.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.PieChart;

import gardeto.co.splitexpenses.R;

public final class PopupCategoryGraphBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView bgView;

  /**
   * PieChart from the imported charting library. This class only finds it by id and gives it no
   * data.
   */
  @NonNull
  public final PieChart chart;

  @NonNull
  public final ImageView closeButton;

  /**
   * Same object as rootView; bind assigns the root to it without a lookup.
   */
  @NonNull
  public final ConstraintLayout popupBilanHebdoLl;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A LinearLayout here. Each binding types its fields from its own layout, so top_bar can be a
   * different class in another popup.
   */
  @NonNull
  public final LinearLayout topBar;

  private PopupCategoryGraphBinding(@NonNull ConstraintLayout rootView, @NonNull CardView bgView,
      @NonNull PieChart chart, @NonNull ImageView closeButton,
      @NonNull ConstraintLayout popupBilanHebdoLl, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.bgView = bgView;
    this.chart = chart;
    this.closeButton = closeButton;
    this.popupBilanHebdoLl = popupBilanHebdoLl;
    this.recyclerView = recyclerView;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCategoryGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupCategoryGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so that bind receives this layout's root and not the parent.
    View root = inflater.inflate(R.layout.popup_category_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a ConstraintLayout root. The five lookups run in the order bg_view, chart,
   * close_button, recyclerView, top_bar, and the first null ends the search.
   */
  @NonNull
  public static PopupCategoryGraphBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.bg_view;
      CardView bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.chart;
      PieChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Not searched for, because findChildViewById skips the root itself. id keeps its last
      // value, which is used only if a later lookup fails.
      ConstraintLayout popupBilanHebdoLl = (ConstraintLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      return new PopupCategoryGraphBinding((ConstraintLayout) rootView, bgView, chart, closeButton,
          popupBilanHebdoLl, recyclerView, topBar);
    }
    // Resolves the failing id to its resource name for the exception message. For example, a
    // layout without a chart reports a name ending in "id/chart".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
