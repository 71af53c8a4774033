// Stand-in for the maker's native-crash (snare) SDK: the handle the crash config hands over (a type only; no native
// crashes are caught in this build).
package com.meituan.snare;

public class k {
}
