// Stand-in for MPAndroidChart's ValueFormatter: how a chart's values would be written (the
// stand-in chart writes no values).
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
}
