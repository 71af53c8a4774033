/*
 * Captures a fragment, a text string and an Error when built. On click, it hands all three plus
 * the clicked view to FaceFragment.handleErrorClick.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

public final class ErrorClickListener implements View.OnClickListener {
    public final FaceFragment fragment;
    public final String text;
    public final Error error;

    public ErrorClickListener(final FaceFragment fragment, final String text, final Error error) {
        this.fragment = fragment;
        this.text = text;
        this.error = error;
    }

    public static View.OnClickListener create(final FaceFragment fragment, final String text, final Error error) {
        return new ErrorClickListener(fragment, text, error);
    }

    @Override
    public void onClick(final View view) {
        // The captured values pass through unchecked, so a null text or error reaches the handler
        // as is.
        FaceFragment.handleErrorClick(fragment, text, error, view);
    }
}
