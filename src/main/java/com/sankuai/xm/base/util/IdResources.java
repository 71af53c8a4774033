/*
 * Re-exports the app's R.id.show_tips view id as a constant in this package.
 */
package com.sankuai.xm.base.util;

import com.meituan.like.android.R;

/**
 * id资源
 */
public final class IdResources {
    public static final int show_tips = R.id.show_tips;
}
