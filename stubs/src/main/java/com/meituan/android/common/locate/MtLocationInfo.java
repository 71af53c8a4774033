// Stand-in for the maker's location SDK: a location result that loaders judge (a type only; no caller reads it).
package com.meituan.android.common.locate;

public class MtLocationInfo {
}
