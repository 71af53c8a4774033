/*
 * Turns a click on any view into a call to FaceFragment.handleActionClick, passing the fragment
 * captured at construction and the clicked view.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final FaceFragment fragment;

    public ActionClickListener(final FaceFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final FaceFragment fragment) {
        return new ActionClickListener(fragment);
    }

    @Override
    public void onClick(final View view) {
        FaceFragment.handleActionClick(fragment, view);
    }
}
