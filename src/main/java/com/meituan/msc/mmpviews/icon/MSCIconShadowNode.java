/*
 * Layout node for the icon. It resolves the "size" prop, given as a number or a string in rem, vw,
 * vh, px, rpx or %, to pixels for Yoga measurement. The setters store the props and mark the node
 * dirty so Yoga calls the measure function again. The same resolveSize logic runs again from
 * updateMeasuredSize when IconView draws.
 */
package com.meituan.msc.mmpviews.icon;

import com.meituan.android.msc.yoga.YogaMeasureFunction;
import com.meituan.android.msc.yoga.YogaMeasureMode;
import com.meituan.android.msc.yoga.YogaMeasureOutput;
import com.meituan.android.msc.yoga.YogaNode;
import com.meituan.msc.common.utils.ScreenUtils;
import com.meituan.msc.jse.bridge.Dynamic;
import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.jse.bridge.ReadableType;
import com.meituan.msc.mmpviews.shell.MPLayoutShadowNode;
import com.meituan.msc.mmpviews.util.NumberParser;
import com.meituan.msc.uimanager.annotations.ReactProp;
import com.meituan.msc.uimanager.PixelUtil;

import javax.annotation.Nullable;

public class MSCIconShadowNode extends MPLayoutShadowNode {
  public String type;
  public double fontSize;
  public int measuredSize;
  public Dynamic sizeValue;//number or string contains rem/vw/vh
  public YogaMeasureFunction measureFunction;

  public MSCIconShadowNode() {
    setMeasureFunction(measureFunction = new YogaMeasureFunction() {
      @Override
      public long measure(
        YogaNode node,
        float width,
        YogaMeasureMode widthMode,
        float height,
        YogaMeasureMode heightMode) {
        // Yields 0x0 when the type is unknown or the size is a percentage, so layout styles alone
        // decide the box in those cases.
        measuredSize = (int) resolveSize(sizeValue, fontSize, getThemedContext());
        if (!isPercentSize()) {
          measuredSize = 0;
        }
        return YogaMeasureOutput.make(measuredSize, measuredSize);
      }
    });
  }

  /**
   * Falls back to 14dp for null, negative or unparsable values and unknown suffixes, and returns 0
   * for percentages. Examples: "2rem" with fontSizePx 16 gives 32, "50vw" on a 1080-wide screen
   * gives 540, "20" gives dpToPx(20), and "12px" or "12rpx" goes to NumberParser.
   */
  public static double resolveSize(Dynamic value, double fontSizePx, ReactContext context) {
    double size = PixelUtil.defaultDpToPx(14.0F);
    if (value == null || value.isNull()) {
      return size;
    } else if (value.getType() == ReadableType.String) {
      String sizeStr = value.asString();
      if (sizeStr.endsWith("rem")) {
        try {
          sizeStr = sizeStr.substring(0, sizeStr.length() - 3);
          if (Double.parseDouble(sizeStr) < 0) {
            return size;
          }
          size = fontSizePx * Double.parseDouble(sizeStr);
        } catch (NumberFormatException e) {
          return size;
        }
      } else if (sizeStr.endsWith("vw") || sizeStr.endsWith("vh")) {
        try {
          String numberStr = sizeStr.substring(0, sizeStr.length() - 2);
          double relativeSize = Double.parseDouble(numberStr);
          if (relativeSize < 0) {
            return size;
          }
          if (sizeStr.endsWith("vw")) {
            size = relativeSize * 0.01 *
              ScreenUtils.getWidth(context.getRuntimeDelegate().getCurrentActivity(), context.getRuntimeDelegate().getAppId());
          } else {
            size = relativeSize * 0.01 *
              ScreenUtils.getHeight(context.getRuntimeDelegate().getCurrentActivity(), context.getRuntimeDelegate().getAppId());
          }
        } catch (NumberFormatException e) {
          return size;
        }
      } else {
        // A string of only digits, signs and dots is treated as dp. An empty string reaches
        // parseDouble, which throws, so the default is returned.
        boolean hasNonNumber = containsNonNumeric(sizeStr);
        if (!hasNonNumber) {
          try {
            double dSize = Double.parseDouble(sizeStr);
            if (dSize < 0) {
              return size;
            }
            size = PixelUtil.dpToPx(dSize);
          } catch (NumberFormatException e) {
            return size;
          }
        } else {
          if (sizeStr.endsWith("%")) {
            return 0;
          } else if (sizeStr.endsWith("px") || sizeStr.endsWith("rpx")) {
            double parsedSize = NumberParser.toDouble(value);
            if (parsedSize < 0) {
              return size;
            }
            size = parsedSize;
          } else {
            return size;
          }
        }
      }
    } else if (value.getType() == ReadableType.Number) {
      double pxSize = PixelUtil.dpToPx(value.asDouble());
      if (pxSize < 0) {
        return size;
      }
      size = pxSize;
    } else {
      return size;
    }
    return size;
  }

  /**
   * Returns true for anything but digits, '+', '-' and '.', so "1e3" counts as non-numeric. Null
   * and empty give false.
   */
  public static boolean containsNonNumeric(String str) {
    if (str == null || str.isEmpty()) {
      return false;
    }

    int length = str.length();
    for (int i = 0; i < length; i++) {
      char c = str.charAt(i);
      if (!Character.isDigit(c) && c != '+' && c != '-' && c != '.') {
        return true;
      }
    }
    return false;
  }

  // True when the icon type is known and the size is not a percentage.
  public final boolean isPercentSize() {
    if (this.type == null) {
      return false;
    }
    try {
      Enum.valueOf(IconView.IconType.class, this.type);
    } catch (IllegalArgumentException e) {
      return false;
    }
    return sizeValue == null || sizeValue.getType() != ReadableType.String || !sizeValue.asString().endsWith("%");
  }

  public final void refreshLayout() {
    // Both calls are needed so Yoga treats the node as changed and runs measurement again.
    markUpdated();
    dirty();
  }

  @ReactProp(name = "fontSize")
  public void setFontSize(double fontSize) {
    if (this.fontSize != fontSize) {
      this.fontSize = fontSize;
      refreshLayout();
    }
  }

  @ReactProp(name = "size")
  public void setSize(@Nullable Dynamic size) {
    // Always re-lays out, even if the value is unchanged, since Dynamic values are not compared.
    this.sizeValue = size;
    refreshLayout();
  }

  @ReactProp(name = "type")
  public void setType(@Nullable Dynamic type) {
    // Non-string or missing types become "", which makes the measure function report 0x0.
    if (type != null && type.getType() == ReadableType.String) {
      this.type = type.asString();
    } else {
      this.type = "";
    }
    refreshLayout();
  }

  /**
   * Unlike the measure function, this skips the type and percentage check, so a percent size
   * returns 0 here.
   */
  public double updateMeasuredSize() {
    measuredSize = (int) resolveSize(sizeValue, fontSize, getThemedContext());
    return measuredSize;
  }
}
