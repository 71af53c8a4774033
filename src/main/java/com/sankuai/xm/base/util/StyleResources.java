/*
 * Re-exports four of the app's R.style ids as constants in this package: a down-to-up slide
 * dialog, a dialog title, and line buttons for normal and cancel actions.
 */
package com.sankuai.xm.base.util;

import com.meituan.like.android.R;

/**
 * style资源
 */
public final class StyleResources {
    public static final int xm_sdk_imui_dialog_DownToUpSlideDialog = R.style.xm_sdk_imui_dialog_DownToUpSlideDialog;
    public static final int xm_sdk_imui_dialog_title = R.style.xm_sdk_imui_dialog_title;
    public static final int xm_sdk_imui_dialog_MMLineButton = R.style.xm_sdk_imui_dialog_MMLineButton;
    public static final int xm_sdk_imui_dialog_MMLineButtonCancel = R.style.xm_sdk_imui_dialog_MMLineButtonCancel;
}
