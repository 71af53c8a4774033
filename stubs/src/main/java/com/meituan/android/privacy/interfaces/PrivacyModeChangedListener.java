// Stand-in for the maker's privacy SDK: listener for the privacy mode switch.
package com.meituan.android.privacy.interfaces;

public interface PrivacyModeChangedListener {
}
