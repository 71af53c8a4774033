// Stand-in for the maker's crash reporter: the crash callback the crash config hands over (a type only).
package com.meituan.crashreporter.crash;

public class b_2 {
}
