// Stand-in for the maker's privacy SDK: one privacy-guarded system call (the type hooks receive).
package com.meituan.android.privacy.interfaces.def;

public class PrivacyRequest {
}
