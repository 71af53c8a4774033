// Stand-in for the maker's page-load (weaver) SDK: its config (a type only; the defaults apply).
package com.meituan.android.common.weaver.impl;

public class FFPConfig {
}
