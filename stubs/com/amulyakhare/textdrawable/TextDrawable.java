// Stand-in for TextDrawable: a Drawable that draws a text (upper-cased when asked) centred on a
// round shape of the given colour, in the given size, font and text colour.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public class TextDrawable extends Drawable {
  private final Paint shape = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint letters = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final String text;
  private final int width;
  private final int height;

  private TextDrawable(Builder builder, String text, int color) {
    this.text = builder.upperCase ? text.toUpperCase(Locale.getDefault()) : text;
    this.width = builder.width;
    this.height = builder.height;
    shape.setColor(color);
    letters.setColor(builder.textColor);
    letters.setTypeface(builder.font);
    letters.setTextAlign(Paint.Align.CENTER);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    canvas.drawOval(new RectF(bounds), shape);
    letters.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
    float baseline = bounds.exactCenterY() - (letters.descent() + letters.ascent()) / 2f;
    canvas.drawText(text, bounds.exactCenterX(), baseline, letters);
  }

  @Override
  public int getIntrinsicWidth() {
    return width;
  }

  @Override
  public int getIntrinsicHeight() {
    return height;
  }

  @Override
  public void setAlpha(int alpha) {
    shape.setAlpha(alpha);
    letters.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    shape.setColorFilter(colorFilter);
    letters.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  /** Collects the size, text colour, font and case, then builds the round drawable. */
  public static class Builder {
    private int width = -1;
    private int height = -1;
    private int textColor = Color.WHITE;
    /**
     * The default font in this stub is Typeface.DEFAULT, whereas the library's builder starts from
     * a light sans-serif face.
     */
    private Typeface font = Typeface.DEFAULT;
    private boolean upperCase;

    public Builder beginConfig() {
      return this;
    }

    public Builder width(int width) {
      this.width = width;
      return this;
    }

    public Builder height(int height) {
      this.height = height;
      return this;
    }

    public Builder textColor(int textColor) {
      this.textColor = textColor;
      return this;
    }

    public Builder useFont(Typeface font) {
      this.font = font;
      return this;
    }

    public Builder toUpperCase() {
      this.upperCase = true;
      return this;
    }

    public Builder endConfig() {
      return this;
    }

    public TextDrawable buildRound(String text, int color) {
      return new TextDrawable(this, text, color);
    }
  }
}
