/*
 * Exposes two of the app's R.dimen ids as constants in this package, so SDK code can use them
 * without importing the app's R class.
 */
package com.sankuai.xm.base.util;

import com.meituan.like.android.R;

/**
 * dimen资源
 */
public final class DimenResources {
    public static final int xm_sdk_imui_dialog_company_item_height = R.dimen.xm_sdk_imui_dialog_company_item_height;
    public static final int xm_sdk_imui_dialog_slide_dialog_default_spacing_height = R.dimen.xm_sdk_imui_dialog_slide_dialog_default_spacing_height;
}
