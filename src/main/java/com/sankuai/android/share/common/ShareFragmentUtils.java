/*
 * Shows and hides two dialogs through a FragmentManager. The permission dialog calls are handed to
 * PermissionDialog; the loading spinner is found by its fragment tag. Both spinner methods do
 * nothing on a null or destroyed manager. showLoading also does nothing while a fragment with the
 * tag exists, so repeated calls add one spinner.
 */
package com.sankuai.android.share.common;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows and hides the share SDK's dialogs in an activity's fragment manager.
 */
public final class ShareFragmentUtils {

    private ShareFragmentUtils() {
    }

    public static void showPermissionDialog(FragmentManager fragmentManager) {
        PermissionDialog.showPermissionDialog(fragmentManager, null);
    }

    public static void dismissPermissionDialog(FragmentManager fragmentManager) {
        PermissionDialog.dismissPermissionDialog(fragmentManager);
    }

    /**
     * The single tag that pairs showLoading with hideLoading; a spinner added under another tag
     * would never be hidden here.
     */
    private static final String LOADING_TAG = "shareLoading";

    /**
     * Shows the loading spinner while the panel's data loads (once per fragment manager).
     */
    public static void showLoading(FragmentManager fragmentManager) {
        if (fragmentManager == null || fragmentManager.isDestroyed()
                || fragmentManager.findFragmentByTag(LOADING_TAG) != null) {
            return;
        }
        // commitNow adds the fragment at once, so an immediate second showLoading already finds
        // the tag. Allowing state loss avoids a throw after the activity saved its state.
        fragmentManager.beginTransaction().add(new LoadingDialog(), LOADING_TAG).commitNowAllowingStateLoss();
    }

    public static void hideLoading(FragmentManager fragmentManager) {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        Fragment loading = fragmentManager.findFragmentByTag(LOADING_TAG);
        // When no spinner is showing, the lookup gives null and nothing happens.
        if (loading instanceof DialogFragment) {
            ((DialogFragment) loading).dismissAllowingStateLoss();
        }
    }

    /**
     * The loading spinner.
     */
    public static class LoadingDialog extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(requireContext());
            dialog.setContentView(new ProgressBar(requireContext()));
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
