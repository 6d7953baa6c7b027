/*
 * Binds one row layout, R.layout.fragment_who_are_you_row_room_flatmate_row, finding a name
 * TextView and a CardView container beneath a ConstraintLayout root. The three-argument inflate
 * lets a row be measured against a parent without being attached to it, and bind then either
 * returns both views or throws naming the absent id.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gardeto.co.splitexpenses.R;

public final class FragmentWhoAreYouRowRoomFlatmateRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.flatmate_name; the snake_case id becomes a camel-case field.
   */
  @NonNull
  public final TextView flatmateName;

  /**
   * CardView found under R.id.row_container. It is a child of the root, not the root itself.
   */
  @NonNull
  public final CardView rowContainer;

  private FragmentWhoAreYouRowRoomFlatmateRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView flatmateName, @NonNull CardView rowContainer) {
    this.rootView = rootView;
    this.flatmateName = flatmateName;
    this.rowContainer = rowContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWhoAreYouRowRoomFlatmateRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWhoAreYouRowRoomFlatmateRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false here, so the returned view is the row root that bind expects.
    View root = inflater.inflate(R.layout.fragment_who_are_you_row_room_flatmate_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks flatmate_name before row_container, and casts rootView to ConstraintLayout only after
   * both lookups succeed.
   */
  @NonNull
  public static FragmentWhoAreYouRowRoomFlatmateRowBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.flatmate_name;
      TextView flatmateName = ViewBindings.findChildViewById(rootView, id);
      if (flatmateName == null) {
        break missingId;
      }

      id = R.id.row_container;
      CardView rowContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowContainer == null) {
        break missingId;
      }

      return new FragmentWhoAreYouRowRoomFlatmateRowBinding((ConstraintLayout) rootView,
          flatmateName, rowContainer);
    }
    // Builds the message from the resource name of whichever id broke out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
