package com.sankuai.meituan.android.ui.widget;

import com.meituan.like.android.R;

/**
 * View ids of the snackbar layout.
 */
public final class SnackbarIds {

    public static final int snackbar_text = R.id.snackbar_text;

    private SnackbarIds() {
    }
}
