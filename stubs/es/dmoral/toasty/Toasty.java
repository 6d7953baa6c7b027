// Stand-in for Toasty: an ordinary Toast with the given text (no icon, no colours).
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {
  public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

  private Toasty() {
  }

  public static Toast success(Context context, CharSequence message) {
    return Toast.makeText(context, message, Toast.LENGTH_SHORT);
  }

  public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
    return Toast.makeText(context, message, duration);
  }

  public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
    return Toast.makeText(context, message, duration);
  }
}
