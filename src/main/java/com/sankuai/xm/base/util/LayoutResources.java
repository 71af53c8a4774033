/*
 * Re-exports the app's R.layout.xm_sdk_imui_dialog_activity_profile_show_tips layout id as a
 * constant in this package.
 */
package com.sankuai.xm.base.util;

import com.meituan.like.android.R;

/**
 * layout资源
 */
public final class LayoutResources {
    public static final int xm_sdk_imui_dialog_activity_profile_show_tips = R.layout.xm_sdk_imui_dialog_activity_profile_show_tips;
}
