// Stand-in for MPAndroidChart's PieDataSet: a pie's entries, their colours and how their slices and
// values are laid out, kept as set.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {
  public enum ValuePosition {
    INSIDE_SLICE,
    OUTSIDE_SLICE
  }

  private final List<PieEntry> entries;
  private final String label;
  private List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.GRAY));
  private float sliceSpace;
  private float selectionShift;
  private float valueLineWidth;
  private float valueLinePart1Length;
  private float valueLinePart2Length;
  private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE;
  private Typeface valueTypeface;
  private int valueTextColor = Color.BLACK;

  public PieDataSet(List<PieEntry> entries, String label) {
    this.entries = entries;
    this.label = label;
  }

  public List<PieEntry> getEntries() {
    return entries;
  }

  public List<Integer> getColors() {
    return colors;
  }

  public void setColors(List<Integer> colors) {
    this.colors = colors;
  }

  public float getSliceSpace() {
    return sliceSpace;
  }

  public void setSliceSpace(float sliceSpace) {
    // This stub keeps the value as given and leaves no gap between slices, whereas the library
    // clamps it to 0 to 20 dp and stores it in pixels.
    this.sliceSpace = sliceSpace;
  }

  public float getSelectionShift() {
    return selectionShift;
  }

  public void setSelectionShift(float selectionShift) {
    // This stub keeps the value as given, whereas the library stores it converted from dp to
    // pixels.
    this.selectionShift = selectionShift;
  }

  public float getValueLineWidth() {
    return valueLineWidth;
  }

  public void setValueLineWidth(float valueLineWidth) {
    this.valueLineWidth = valueLineWidth;
  }

  public float getValueLinePart1Length() {
    return valueLinePart1Length;
  }

  public void setValueLinePart1Length(float valueLinePart1Length) {
    this.valueLinePart1Length = valueLinePart1Length;
  }

  public float getValueLinePart2Length() {
    return valueLinePart2Length;
  }

  public void setValueLinePart2Length(float valueLinePart2Length) {
    this.valueLinePart2Length = valueLinePart2Length;
  }

  public ValuePosition getXValuePosition() {
    return xValuePosition;
  }

  public void setXValuePosition(ValuePosition xValuePosition) {
    this.xValuePosition = xValuePosition;
  }

  public Typeface getValueTypeface() {
    return valueTypeface;
  }

  public void setValueTypeface(Typeface valueTypeface) {
    this.valueTypeface = valueTypeface;
  }

  public int getValueTextColor() {
    return valueTextColor;
  }

  public void setValueTextColor(int valueTextColor) {
    this.valueTextColor = valueTextColor;
  }
}
