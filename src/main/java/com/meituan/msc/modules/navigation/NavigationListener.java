/*
 * Callback contract for navigation outcomes: a completion signal, plus events carried as two
 * strings.
 */
package com.meituan.msc.modules.navigation;

public interface NavigationListener {
    void onNavigationDone();

    void onNavigationEvent(String str, String str2);
}
