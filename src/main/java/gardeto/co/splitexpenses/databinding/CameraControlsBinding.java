/*
 * Binds the three ImageView controls of the camera_controls layout, under a LinearLayout root, to
 * fields. inflate creates the layout and passes its root to bind. bind finds captureButton,
 * facingButton and flashButton in that order and throws a NullPointerException naming the first id
 * that is absent.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gardeto.co.splitexpenses.R;

public final class CameraControlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView captureButton;

  @NonNull
  public final ImageView facingButton;

  @NonNull
  public final ImageView flashButton;

  /**
   * Called only by bind, after each view has been found.
   */
  private CameraControlsBinding(@NonNull LinearLayout rootView, @NonNull ImageView captureButton,
      @NonNull ImageView facingButton, @NonNull ImageView flashButton) {
    this.rootView = rootView;
    this.captureButton = captureButton;
    this.facingButton = facingButton;
    this.flashButton = flashButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.camera_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraControlsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.captureButton;
      ImageView captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      id = R.id.facingButton;
      ImageView facingButton = ViewBindings.findChildViewById(rootView, id);
      if (facingButton == null) {
        break missingId;
      }

      id = R.id.flashButton;
      ImageView flashButton = ViewBindings.findChildViewById(rootView, id);
      if (flashButton == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root is not a LinearLayout.
      return new CameraControlsBinding((LinearLayout) rootView, captureButton, facingButton,
          flashButton);
    }
    // The message carries the package:type/entry name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
