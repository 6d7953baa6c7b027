// Stand-in for MPAndroidChart's Legend: whether the chart's legend is on (the stand-in chart draws
// none).
package com.github.mikephil.charting.components;

public class Legend {
  private boolean enabled = true;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
