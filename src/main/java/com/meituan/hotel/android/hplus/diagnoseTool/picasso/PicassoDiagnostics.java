/*
 * Public class with no fields, methods or constructors declared.
 */
package com.meituan.hotel.android.hplus.diagnoseTool.picasso;

public class PicassoDiagnostics {
}
