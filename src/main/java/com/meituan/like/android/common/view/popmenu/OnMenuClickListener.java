/*
 * Callback for one menu item, run on tap before the popup dismisses.
 */
package com.meituan.like.android.common.view.popmenu;

public interface OnMenuClickListener {

    void onClick();

}
