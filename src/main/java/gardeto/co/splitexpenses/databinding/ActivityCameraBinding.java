/*
 * Binds the views of the activity_camera layout to typed fields so callers reach them without
 * repeated lookups. Both inflate overloads inflate the layout and hand its root to bind, which
 * looks up the three required child views by id and builds the instance. Code that already holds a
 * root inflated from this layout can call bind directly.
 */
package gardeto.co.splitexpenses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wonderkiln.camerakit.CameraView;

import gardeto.co.splitexpenses.R;

public final class ActivityCameraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View blackCover;

  @NonNull
  public final CameraView camera;

  @NonNull
  public final FrameLayout contentFrame;

  private ActivityCameraBinding(@NonNull LinearLayout rootView, @NonNull View blackCover,
      @NonNull CameraView camera, @NonNull FrameLayout contentFrame) {
    this.rootView = rootView;
    this.blackCover = blackCover;
    this.camera = camera;
    this.contentFrame = contentFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached; a given parent only supplies layout parameters, and
    // attaching is left to the addView below. With attachToParent true the parent must be
    // non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first view not found;
    // blackCover is checked before camera, and camera before contentFrame.
    missingId: {
      id = R.id.blackCover;
      View blackCover = ViewBindings.findChildViewById(rootView, id);
      if (blackCover == null) {
        break missingId;
      }

      id = R.id.camera;
      CameraView camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of another class throws ClassCastException
      // rather than the missing-view error.
      return new ActivityCameraBinding((LinearLayout) rootView, blackCover, camera, contentFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
