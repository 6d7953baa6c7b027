// Stand-in for MPAndroidChart's Highlight: a selected value. The stand-in chart highlights nothing,
// so only the type is used (highlightValues(null)).
package com.github.mikephil.charting.highlight;

public class Highlight {
  private Highlight() {
  }
}
