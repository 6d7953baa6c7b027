// Stand-in for MPAndroidChart's Description: whether the chart's description is on (the stand-in
// chart draws none).
package com.github.mikephil.charting.components;

public class Description {
  private boolean enabled = true;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
