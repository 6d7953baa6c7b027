// Stand-in for MPAndroidChart's PercentFormatter: values written as percentages of the given chart.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

public class PercentFormatter extends ValueFormatter {
  private final PieChart chart;

  public PercentFormatter(PieChart chart) {
    this.chart = chart;
  }
}
