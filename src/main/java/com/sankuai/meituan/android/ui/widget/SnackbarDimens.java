/*
 * Gathers the resource ids of the snackbar icon row's dimensions so widget code reads them from
 * one place.
 */
package com.sankuai.meituan.android.ui.widget;

import com.meituan.like.android.R;

/**
 * Dimensions of the snackbar's icon row.
 */
public final class SnackbarDimens {

    /**
     * These are resource ids, not pixels; resolve them through Resources before use.
     */
    public static final int snackbar_design_icon_message_margin_mt = R.dimen.snackbar_design_icon_message_margin_mt;
    public static final int snackbar_design_icon_padding_vertical_mt = R.dimen.snackbar_design_icon_padding_vertical_mt;
    public static final int snackbar_design_message_icon_padding_mt = R.dimen.snackbar_design_message_icon_padding_mt;
    public static final int snackbar_design_icon_minwidth_mt = R.dimen.snackbar_design_icon_minwidth_mt;

    private SnackbarDimens() {
    }
}
