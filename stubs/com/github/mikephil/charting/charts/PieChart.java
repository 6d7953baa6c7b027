// Stand-in for MPAndroidChart's PieChart: a plain chart renderer. It keeps what is set and draws one
// slice per entry in the data set's colours, from the rotation angle, with the hole and its
// transparent ring when the hole is on. No animation, labels, values, legend or touch handling.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Description description = new Description();
  private final Legend legend = new Legend();
  private final float[] extraOffsets = new float[4];
  private PieData data;
  private boolean usePercentValues;
  private boolean drawHoleEnabled = true;
  private int holeColor = Color.WHITE;
  private int transparentCircleColor = Color.WHITE;
  private int transparentCircleAlpha = 100;
  private float holeRadius = 50f;
  private float transparentCircleRadius = 55f;
  private boolean drawCenterText = true;
  private float rotationAngle = 270f;
  private boolean rotationEnabled = true;
  private boolean highlightPerTapEnabled = true;
  private int entryLabelColor = Color.WHITE;
  private Typeface entryLabelTypeface;
  private float entryLabelTextSize = 13f;

  public PieChart(Context context) {
    super(context);
  }

  public PieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // With no data this stub draws nothing, whereas the library writes its no-data text in the
    // view.
    if (data == null) {
      return;
    }
    PieDataSet dataSet = data.getDataSet();
    List<Integer> colors = dataSet.getColors();
    float total = 0f;
    for (PieEntry entry : dataSet.getEntries()) {
      total += entry.getValue() > 0f ? entry.getValue() : 0f;
    }
    if (total <= 0f || colors.isEmpty()) {
      return;
    }
    // Extra offsets are in dp, around the padding; the pie is the largest circle left in the middle.
    float density = getResources().getDisplayMetrics().density;
    float left = getPaddingLeft() + extraOffsets[0] * density;
    float top = getPaddingTop() + extraOffsets[1] * density;
    float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
    float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density;
    float radius = Math.min(right - left, bottom - top) / 2f;
    if (radius <= 0f) {
      return;
    }
    float cx = (left + right) / 2f;
    float cy = (top + bottom) / 2f;
    RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

    float angle = rotationAngle;
    List<PieEntry> entries = dataSet.getEntries();
    for (int i = 0; i < entries.size(); i++) {
      float value = entries.get(i).getValue();
      if (value > 0f) {
        float sweep = 360f * value / total;
        paint.setColor(colors.get(i % colors.size()));
        canvas.drawArc(circle, angle, sweep, true, paint);
        angle += sweep;
      }
    }
    if (drawHoleEnabled) {
      paint.setColor(transparentCircleColor);
      paint.setAlpha(transparentCircleAlpha);
      canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
      paint.setColor(holeColor);
      canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
    }
  }

  /** Draws at once: the stand-in does not animate. */
  public void animateY(int durationMillis, Easing.EasingFunction easing) {
    invalidate();
  }

  /** The stand-in highlights nothing, so there is nothing to undo. */
  public void highlightValues(Highlight[] highlights) {
    invalidate();
  }

  public PieData getData() {
    return data;
  }

  public void setData(PieData data) {
    this.data = data;
    invalidate();
  }

  public Description getDescription() {
    return description;
  }

  public Legend getLegend() {
    return legend;
  }

  public void setUsePercentValues(boolean usePercentValues) {
    // This stub only stores the flag; in the library it makes the written values percentages of
    // the total, and this chart writes no values.
    this.usePercentValues = usePercentValues;
  }

  public void setExtraOffsets(float left, float top, float right, float bottom) {
    extraOffsets[0] = left;
    extraOffsets[1] = top;
    extraOffsets[2] = right;
    extraOffsets[3] = bottom;
  }

  public boolean isDrawHoleEnabled() {
    return drawHoleEnabled;
  }

  public void setDrawHoleEnabled(boolean drawHoleEnabled) {
    this.drawHoleEnabled = drawHoleEnabled;
  }

  public void setHoleColor(int holeColor) {
    this.holeColor = holeColor;
  }

  public void setTransparentCircleColor(int transparentCircleColor) {
    this.transparentCircleColor = transparentCircleColor;
  }

  public void setTransparentCircleAlpha(int transparentCircleAlpha) {
    this.transparentCircleAlpha = transparentCircleAlpha;
  }

  public float getHoleRadius() {
    return holeRadius;
  }

  public void setHoleRadius(float holeRadius) {
    this.holeRadius = holeRadius;
  }

  public float getTransparentCircleRadius() {
    return transparentCircleRadius;
  }

  public void setTransparentCircleRadius(float transparentCircleRadius) {
    this.transparentCircleRadius = transparentCircleRadius;
  }

  public void setDrawCenterText(boolean drawCenterText) {
    // This stub only stores the flag; the library draws the centre text in the hole, and this
    // chart draws none.
    this.drawCenterText = drawCenterText;
  }

  public float getRotationAngle() {
    return rotationAngle;
  }

  public void setRotationAngle(float rotationAngle) {
    this.rotationAngle = rotationAngle;
  }

  public boolean isRotationEnabled() {
    return rotationEnabled;
  }

  public void setRotationEnabled(boolean rotationEnabled) {
    this.rotationEnabled = rotationEnabled;
  }

  public boolean isHighlightPerTapEnabled() {
    return highlightPerTapEnabled;
  }

  public void setHighlightPerTapEnabled(boolean highlightPerTapEnabled) {
    this.highlightPerTapEnabled = highlightPerTapEnabled;
  }

  public void setEntryLabelColor(int entryLabelColor) {
    this.entryLabelColor = entryLabelColor;
  }

  public void setEntryLabelTypeface(Typeface entryLabelTypeface) {
    this.entryLabelTypeface = entryLabelTypeface;
  }

  public void setEntryLabelTextSize(float entryLabelTextSize) {
    this.entryLabelTextSize = entryLabelTextSize;
  }
}
