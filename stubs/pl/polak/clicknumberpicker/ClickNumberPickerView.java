// Stand-in for ClickNumberPicker's ClickNumberPickerView: a value between a minus and a plus
// button; each click steps it by 1, not below 0.
package pl.polak.clicknumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClickNumberPickerView extends LinearLayout {
  /**
   * Minimum and step are fixed here at 0 and 1, with no maximum and no attributes read from XML;
   * the library's view takes its limits and step from its own XML attributes.
   */
  private static final float MIN = 0f;
  private static final float STEP = 1f;

  private final TextView valueView;
  private float value;

  public ClickNumberPickerView(Context context) {
    this(context, null);
  }

  public ClickNumberPickerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ClickNumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    valueView = new TextView(context);
    valueView.setGravity(Gravity.CENTER);
    addView(button(context, "-", -STEP));
    addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    addView(button(context, "+", STEP));
    showValue();
  }

  private Button button(Context context, String label, float step) {
    Button button = new Button(context);
    button.setText(label);
    button.setOnClickListener(v -> setPickerValue(value + step));
    return button;
  }

  public void setPickerValue(float value) {
    this.value = Math.max(MIN, value);
    showValue();
  }

  public double getValue() {
    return value;
  }

  private void showValue() {
    valueView.setText(value == (int) value ? String.valueOf((int) value) : String.valueOf(value));
  }
}
