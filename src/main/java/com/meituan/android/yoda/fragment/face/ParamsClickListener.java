/*
 * Forwards a view click to FaceFragment.handleParamsClick with the fragment and parameter map
 * fixed at construction. It has the same shape as the alt-params listener but calls a different
 * handler.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

import java.util.HashMap;

public final class ParamsClickListener implements View.OnClickListener {
    public final FaceFragment fragment;
    /**
     * A raw HashMap, so the compiler checks no key or value types on the way to the handler.
     */
    public final HashMap params;

    public ParamsClickListener(final FaceFragment fragment, final HashMap params) {
        this.fragment = fragment;
        this.params = params;
    }

    public static View.OnClickListener create(final FaceFragment fragment, final HashMap params) {
        return new ParamsClickListener(fragment, params);
    }

    @Override
    public void onClick(final View view) {
        FaceFragment.handleParamsClick(fragment, params, view);
    }
}
