/*
 * Carries a fragment and a parameter map from construction to click time. On click, it forwards
 * both, with the clicked view, to FaceFragment.handleAltParamsClick.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

import java.util.HashMap;

public final class AltParamsClickListener implements View.OnClickListener {
    public final FaceFragment fragment;
    public final HashMap params;

    public AltParamsClickListener(final FaceFragment fragment, final HashMap params) {
        this.fragment = fragment;
        // Only the map reference is stored, not a copy. Entries the caller changes after
        // construction are what the handler sees on click.
        this.params = params;
    }

    public static View.OnClickListener create(final FaceFragment fragment, final HashMap params) {
        return new AltParamsClickListener(fragment, params);
    }

    @Override
    public void onClick(final View view) {
        FaceFragment.handleAltParamsClick(fragment, params, view);
    }
}
