package com.talmetia.android.wrapper.knb;

/**
 * The KNB web view activity under the name the app extends.
 */
public class a_2 extends KNBWebViewActivity {
}
