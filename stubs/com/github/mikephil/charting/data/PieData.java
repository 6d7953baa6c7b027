// Stand-in for MPAndroidChart's PieData: a pie's data set and how its values are written, kept as
// set.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class PieData {
  private final PieDataSet dataSet;
  private ValueFormatter valueFormatter;
  private float valueTextSize;
  private int valueTextColor;
  private Typeface valueTypeface;

  public PieData(PieDataSet dataSet) {
    this.dataSet = dataSet;
  }

  public PieDataSet getDataSet() {
    return dataSet;
  }

  public void setValueFormatter(ValueFormatter valueFormatter) {
    // This stub only stores the formatter, whereas the library hands it to its data set for
    // writing values.
    this.valueFormatter = valueFormatter;
  }

  public void setValueTextSize(float valueTextSize) {
    this.valueTextSize = valueTextSize;
  }

  public void setValueTextColor(int valueTextColor) {
    this.valueTextColor = valueTextColor;
  }

  public void setValueTypeface(Typeface valueTypeface) {
    this.valueTypeface = valueTypeface;
  }
}
