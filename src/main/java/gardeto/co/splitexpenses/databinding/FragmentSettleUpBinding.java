/*
 * Binds the settle-up fragment layout. inflate builds R.layout.fragment_settle_up and passes its
 * root to bind, which looks up a RecyclerView, a label and a SwitchCompat by id and stores them
 * with the LinearLayout root in final fields. A missing id stops bind with an exception naming
 * that id, instead of producing a binding that holds nulls.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gardeto.co.splitexpenses.R;

public final class FragmentSettleUpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView switchLabel;

  /**
   * AppCompat switch found under R.id.switchSimpleBalance. The binding attaches no listener to it.
   */
  @NonNull
  public final SwitchCompat switchSimpleBalance;

  /**
   * Called only from bind, after all three lookups have succeeded.
   */
  private FragmentSettleUpBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView switchLabel,
      @NonNull SwitchCompat switchSimpleBalance) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.switchLabel = switchLabel;
    this.switchSimpleBalance = switchSimpleBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettleUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettleUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so that bind receives the layout's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_settle_up, parent, false);
    // Attaching here requires a non-null parent whenever the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout whose subtree contains all three ids. The lookups run in the
   * order recyclerView, switchLabel, switchSimpleBalance.
   */
  @NonNull
  public static FragmentSettleUpBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.switchLabel;
      TextView switchLabel = ViewBindings.findChildViewById(rootView, id);
      if (switchLabel == null) {
        break missingId;
      }

      id = R.id.switchSimpleBalance;
      SwitchCompat switchSimpleBalance = ViewBindings.findChildViewById(rootView, id);
      if (switchSimpleBalance == null) {
        break missingId;
      }

      return new FragmentSettleUpBinding((LinearLayout) rootView, recyclerView, switchLabel,
          switchSimpleBalance);
    }
    // Names only the first absent id; if both recyclerView and switchLabel are missing, the
    // message mentions recyclerView alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
