/*
 * Declares a concrete activity that inherits all its behaviour unchanged from
 * BaseKNBWebViewActivity.
 */
package com.talmetia.android.wrapper.knb;

import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;

public class KNBWebViewActivity extends BaseKNBWebViewActivity {
}
