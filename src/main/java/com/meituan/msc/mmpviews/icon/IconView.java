/*
 * Draws a single font glyph for a named icon type. The glyph comes from a bundled font asset, is
 * scaled to the size its shadow node resolves, and is offset by the node's padding. Color and type
 * arrive through setters that trigger a redraw. White doubles as the "unset" color, so the type's
 * default color is used in its place.
 */
package com.meituan.msc.mmpviews.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.meituan.android.msc.yoga.YogaEdge;
import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.mmpviews.util.ColorParser;
import com.meituan.msc.mmpviews.view.MPView;
import com.sankuai.common.utils.ColorUtils;
import com.meituan.msc.modules.reporter.MSCLogger;

public class IconView extends MPView {

  public IconView(Context context) {
    super(context);
    // Field initializers run before this constructor body, so paint already exists here.
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/weui.ttf"));
  }

  public String type = "";
  public int color = Color.WHITE;

  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Size and padding are read from the layout shadow node at draw time, not cached on the view.
    MSCIconShadowNode shadowNode = (MSCIconShadowNode) ((ReactContext)getContext()).getUIImplementation().resolveShadowNode(getId());
    int size = (int) shadowNode.updateMeasuredSize();
    float left = shadowNode.getYogaNode().getPadding(YogaEdge.LEFT).value;
    float top = shadowNode.getYogaNode().getPadding(YogaEdge.TOP).value;

    paint.setTextSize(size);

    IconType iconType;
    try {
      // An unrecognized or empty type makes valueOf throw, so nothing but the base view is drawn.
      iconType = Enum.valueOf(IconType.class, type);
    } catch (IllegalArgumentException e) {
      return;
    }
    String text = iconType.glyph;
    int colorRes = color;
    // Any white color, explicit or the fallback, is replaced by the type's own color, or by white
    // if that color fails to parse.
    if (color == Color.WHITE) {
      colorRes = ColorUtils.parseOrDefault(iconType.color, Color.WHITE);
    }
    Paint paint = this.paint;
    paint.setColor(colorRes);
    // Centers the glyph in the size box. Subtracting the average of descent and ascent (ascent is
    // negative) moves the baseline so the text's vertical middle sits at top + size/2.
    canvas.drawText(text, left + (float) size / 2, top + (float) size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
  }

  public void setColor(String color) {
    int colorRes = Color.WHITE;
    try {
      // If parsing fails, the color stays white, which onDraw treats as "use the type's default".
      colorRes = ColorParser.parse(color);
    } catch (Exception e) {
      MSCLogger.error("MSCIcon", e, "setColor color error:", color);
    }
    this.color = colorRes;
    invalidate();
  }

  public void setType(String type) {
    if (!TextUtils.equals(type, this.type)) {
      this.type = type;
      // null is stored as "" so onDraw can always call valueOf without a null check.
      if (type == null) {
        this.type = "";
      }
      invalidate();
    }
  }

  public enum IconType {
    success("\uea06", "#09BB07"),
    info("\uea03", "#10AEFF"),
    warn("\uea0b", "#F76260"),
    waiting("\uea09", "#10AEFF"),
    safe_success("\uea04", "#09BB07"),
    safe_warn("\uea05", "#FFBE00"),
    success_circle("\uea07", "#09BB07"),
    success_no_circle("\uea08", "#09BB07"),
    waiting_circle("\uea0a", "#10AEFF"),
    circle("\uea01", "#C9C9C9"),
    download("\uea02", "#09BB07"),
    info_circle("\uea0c", "#09BB07"),
    cancel("\uea0d", "#F43530"),
    search("\uea0e", "#B2B2B2"),
    clear("\uea0f", "#B2B2B2")
    ;

    public String glyph;
    public String color;

    IconType(String glyph, String color) {
      this.glyph = glyph;
      this.color = color;
    }
  }
}
