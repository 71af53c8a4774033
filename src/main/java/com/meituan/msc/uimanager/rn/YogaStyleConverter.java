/*
 * Translates layout enums, values and callbacks between the Yoga Java types and their MSC
 * counterparts, with one static method per type and direction. Each enum method maps constants by
 * name through a switch. A constant that is not listed reaches the default branch and throws
 * IllegalArgumentException, and a null argument throws NullPointerException when the switch reads
 * it. toMscValue builds on toMscUnit, and the measure wrapper calls toMscMeasureMode on every
 * measurement, so those two switches also run inside Yoga's layout pass.
 */
package com.meituan.msc.uimanager.rn;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaBaselineFunction;
import com.facebook.yoga.YogaDirection;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaUnit;
import com.facebook.yoga.YogaValue;
import com.facebook.yoga.YogaWrap;
import com.meituan.android.msc.yoga.MscYogaAlign;
import com.meituan.android.msc.yoga.MscYogaBaselineFunction;
import com.meituan.android.msc.yoga.MscYogaDirection;
import com.meituan.android.msc.yoga.MscYogaDisplay;
import com.meituan.android.msc.yoga.MscYogaEdge;
import com.meituan.android.msc.yoga.MscYogaFlexDirection;
import com.meituan.android.msc.yoga.MscYogaJustify;
import com.meituan.android.msc.yoga.MscYogaMeasureFunction;
import com.meituan.android.msc.yoga.MscYogaMeasureMode;
import com.meituan.android.msc.yoga.MscYogaNode;
import com.meituan.android.msc.yoga.MscYogaOverflow;
import com.meituan.android.msc.yoga.MscYogaPositionType;
import com.meituan.android.msc.yoga.MscYogaUnit;
import com.meituan.android.msc.yoga.MscYogaValue;
import com.meituan.android.msc.yoga.MscYogaWrap;

/**
 * Converter util providing conversion functions between Yoga enum values and MSC values
 */
public class YogaStyleConverter {

    /**
     * Converts an alignment by matching the constant name, e.g. YogaAlign.SPACE_AROUND gives
     * MscYogaAlign.SPACE_AROUND; only the eight listed cases return, and anything else throws.
     */
    public static MscYogaAlign toMscAlign(YogaAlign fromValue) {
        switch (fromValue) {
            case AUTO: return MscYogaAlign.AUTO;
            case FLEX_START: return MscYogaAlign.FLEX_START;
            case CENTER: return MscYogaAlign.CENTER;
            case FLEX_END: return MscYogaAlign.FLEX_END;
            case STRETCH: return MscYogaAlign.STRETCH;
            case BASELINE: return MscYogaAlign.BASELINE;
            case SPACE_BETWEEN: return MscYogaAlign.SPACE_BETWEEN;
            case SPACE_AROUND: return MscYogaAlign.SPACE_AROUND;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * INHERIT is carried over as its own constant, so this method never resolves an inherited
     * direction to LTR or RTL.
     */
    public static MscYogaDirection toMscDirection(YogaDirection fromValue) {
        switch (fromValue) {
            case INHERIT: return MscYogaDirection.INHERIT;
            case LTR: return MscYogaDirection.LTR;
            case RTL: return MscYogaDirection.RTL;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Only FLEX and NONE are mapped; any other display constant throws IllegalArgumentException.
     */
    public static MscYogaDisplay toMscDisplay(YogaDisplay fromValue) {
        switch (fromValue) {
            case FLEX: return MscYogaDisplay.FLEX;
            case NONE: return MscYogaDisplay.NONE;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Reverse variants stay reversed, e.g. ROW_REVERSE maps to ROW_REVERSE, so main-axis order is
     * preserved across the conversion.
     */
    public static MscYogaFlexDirection toMscFlexDirection(YogaFlexDirection fromValue) {
        switch (fromValue) {
            case COLUMN: return MscYogaFlexDirection.COLUMN;
            case COLUMN_REVERSE: return MscYogaFlexDirection.COLUMN_REVERSE;
            case ROW: return MscYogaFlexDirection.ROW;
            case ROW_REVERSE: return MscYogaFlexDirection.ROW_REVERSE;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Six justify constants are handled, including SPACE_EVENLY, which has no counterpart in the
     * alignment mapping above.
     */
    public static MscYogaJustify toMscJustify(YogaJustify fromValue) {
        switch (fromValue) {
            case FLEX_START: return MscYogaJustify.FLEX_START;
            case CENTER: return MscYogaJustify.CENTER;
            case FLEX_END: return MscYogaJustify.FLEX_END;
            case SPACE_BETWEEN: return MscYogaJustify.SPACE_BETWEEN;
            case SPACE_AROUND: return MscYogaJustify.SPACE_AROUND;
            case SPACE_EVENLY: return MscYogaJustify.SPACE_EVENLY;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Runs on both axes for each measurement made through the wrapper from toYogaMeasureFunction,
     * so a mode not listed here would throw from inside Yoga's layout callback.
     */
    public static MscYogaMeasureMode toMscMeasureMode(YogaMeasureMode fromValue) {
        switch (fromValue) {
            case UNDEFINED: return MscYogaMeasureMode.UNDEFINED;
            case EXACTLY: return MscYogaMeasureMode.EXACTLY;
            case AT_MOST: return MscYogaMeasureMode.AT_MOST;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Maps VISIBLE, HIDDEN and SCROLL name for name; only the enum type changes.
     */
    public static MscYogaOverflow toMscOverflow(YogaOverflow fromValue) {
        switch (fromValue) {
            case VISIBLE: return MscYogaOverflow.VISIBLE;
            case HIDDEN: return MscYogaOverflow.HIDDEN;
            case SCROLL: return MscYogaOverflow.SCROLL;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * RELATIVE and ABSOLUTE are the two constants handled; any other position type throws.
     */
    public static MscYogaPositionType toMscPositionType(YogaPositionType fromValue) {
        switch (fromValue) {
            case RELATIVE: return MscYogaPositionType.RELATIVE;
            case ABSOLUTE: return MscYogaPositionType.ABSOLUTE;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Supplies the unit for toMscValue; AUTO and UNDEFINED are kept as units separate from POINT
     * and PERCENT rather than folded into one.
     */
    public static MscYogaUnit toMscUnit(YogaUnit fromValue) {
        switch (fromValue) {
            case UNDEFINED: return MscYogaUnit.UNDEFINED;
            case POINT: return MscYogaUnit.POINT;
            case PERCENT: return MscYogaUnit.PERCENT;
            case AUTO: return MscYogaUnit.AUTO;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * NO_WRAP, WRAP and WRAP_REVERSE are mapped one to one; other values throw.
     */
    public static MscYogaWrap toMscWrap(YogaWrap fromValue) {
        switch (fromValue) {
            case NO_WRAP: return MscYogaWrap.NO_WRAP;
            case WRAP: return MscYogaWrap.WRAP;
            case WRAP_REVERSE: return MscYogaWrap.WRAP_REVERSE;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Reverse of toMscAlign over the same eight cases, so converting an alignment to MSC and back
     * returns the original constant.
     */
    public static YogaAlign toYogaAlign(MscYogaAlign fromValue) {
        switch (fromValue) {
            case AUTO: return YogaAlign.AUTO;
            case FLEX_START: return YogaAlign.FLEX_START;
            case CENTER: return YogaAlign.CENTER;
            case FLEX_END: return YogaAlign.FLEX_END;
            case STRETCH: return YogaAlign.STRETCH;
            case BASELINE: return YogaAlign.BASELINE;
            case SPACE_BETWEEN: return YogaAlign.SPACE_BETWEEN;
            case SPACE_AROUND: return YogaAlign.SPACE_AROUND;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Mirrors toMscDirection; INHERIT again passes through unresolved.
     */
    public static YogaDirection toYogaDirection(MscYogaDirection fromValue) {
        switch (fromValue) {
            case INHERIT: return YogaDirection.INHERIT;
            case LTR: return YogaDirection.LTR;
            case RTL: return YogaDirection.RTL;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    public static YogaDisplay toYogaDisplay(MscYogaDisplay fromValue) {
        switch (fromValue) {
            case FLEX: return YogaDisplay.FLEX;
            case NONE: return YogaDisplay.NONE;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Maps the physical edges LEFT, TOP, RIGHT and BOTTOM, the logical edges START and END, and
     * the shorthand groups HORIZONTAL, VERTICAL and ALL, nine cases in total, so a shorthand stays
     * a shorthand rather than being split into single edges.
     */
    public static YogaEdge toYogaEdge(MscYogaEdge fromValue) {
        switch (fromValue) {
            case LEFT: return YogaEdge.LEFT;
            case TOP: return YogaEdge.TOP;
            case RIGHT: return YogaEdge.RIGHT;
            case BOTTOM: return YogaEdge.BOTTOM;
            case START: return YogaEdge.START;
            case END: return YogaEdge.END;
            case HORIZONTAL: return YogaEdge.HORIZONTAL;
            case VERTICAL: return YogaEdge.VERTICAL;
            case ALL: return YogaEdge.ALL;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Inverse of toMscFlexDirection; a round trip through both methods returns the starting
     * constant.
     */
    public static YogaFlexDirection toYogaFlexDirection(MscYogaFlexDirection fromValue) {
        switch (fromValue) {
            case COLUMN: return YogaFlexDirection.COLUMN;
            case COLUMN_REVERSE: return YogaFlexDirection.COLUMN_REVERSE;
            case ROW: return YogaFlexDirection.ROW;
            case ROW_REVERSE: return YogaFlexDirection.ROW_REVERSE;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Inverse of toMscJustify over the same six constants.
     */
    public static YogaJustify toYogaJustify(MscYogaJustify fromValue) {
        switch (fromValue) {
            case FLEX_START: return YogaJustify.FLEX_START;
            case CENTER: return YogaJustify.CENTER;
            case FLEX_END: return YogaJustify.FLEX_END;
            case SPACE_BETWEEN: return YogaJustify.SPACE_BETWEEN;
            case SPACE_AROUND: return YogaJustify.SPACE_AROUND;
            case SPACE_EVENLY: return YogaJustify.SPACE_EVENLY;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    public static YogaOverflow toYogaOverflow(MscYogaOverflow fromValue) {
        switch (fromValue) {
            case VISIBLE: return YogaOverflow.VISIBLE;
            case HIDDEN: return YogaOverflow.HIDDEN;
            case SCROLL: return YogaOverflow.SCROLL;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    public static YogaPositionType toYogaPositionType(MscYogaPositionType fromValue) {
        switch (fromValue) {
            case RELATIVE: return YogaPositionType.RELATIVE;
            case ABSOLUTE: return YogaPositionType.ABSOLUTE;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Inverse of toMscWrap; like the other enum methods, it throws rather than falling back to a
     * default wrap mode.
     */
    public static YogaWrap toYogaWrap(MscYogaWrap fromValue) {
        switch (fromValue) {
            case NO_WRAP: return YogaWrap.NO_WRAP;
            case WRAP: return YogaWrap.WRAP;
            case WRAP_REVERSE: return YogaWrap.WRAP_REVERSE;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + fromValue);
        }
    }

    /**
     * Copies the number unchanged and converts only the unit, e.g. a YogaValue of 50 with PERCENT
     * becomes an MscYogaValue of 50 with MscYogaUnit.PERCENT; a null argument throws
     * NullPointerException when its fields are read.
     */
    public static MscYogaValue toMscValue(YogaValue fromValue) {
        return new MscYogaValue(fromValue.value, toMscUnit(fromValue.unit));
    }

    /**
     * Adapts an MSC baseline callback to Yoga's interface. The captured config is passed to the
     * callback in place of the YogaNode that Yoga supplies, so the callback always sees the MSC
     * node given here. A null function yields null rather than a wrapper.
     */
    public static YogaBaselineFunction toYogaBaselineFunction(MscYogaNode config, MscYogaBaselineFunction function) {
        if (function == null) {
            return null;
        }

        return new YogaBaselineFunction() {
            @Override
            public float baseline(YogaNode node, float width, float height) {
                // Width and height pass through unconverted, and the returned baseline goes back
                // to Yoga as is.
                return function.baseline(config, width, height);
            }
        };
    }

    /**
     * Wraps an MSC measure callback for Yoga in the same way as the baseline wrapper: the captured
     * config replaces the YogaNode argument, and a null callback gives null.
     */
    public static YogaMeasureFunction toYogaMeasureFunction(MscYogaNode config, MscYogaMeasureFunction measureFunction) {
        if (measureFunction == null) {
            return null;
        }

        return new YogaMeasureFunction() {
            @Override
            public long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
                // Both measure modes are converted on each call while width and height pass
                // through. The long result, which is Yoga's packed width and height, is returned
                // unchanged, so the MSC callback has to encode its size the way Yoga reads it.
                return measureFunction.measure(config, width, toMscMeasureMode(widthMode), height, toMscMeasureMode(heightMode));
            }
        };
    }
}
