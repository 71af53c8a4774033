/*
 * Shows and dismisses a non-cancelable progress dialog under one fixed tag. The tag lets dismiss
 * find the fragment that show added. The tag also limits each FragmentManager to one loading
 * dialog.
 */
package com.meituan.passport.common.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 登录中的加载框，以固定 tag 挂在传入的 FragmentManager 上
 */
public class LoadingDialogs {

    private static final String TAG = "passport_loading";

    public static void show(FragmentManager fragmentManager, int messageRes) {
        // A manager whose state is already saved would reject the show transaction, and an
        // existing tagged fragment means a dialog is already up, so either case silently skips
        // showing.
        if (fragmentManager == null || fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putInt("message", messageRes);
        fragment.setArguments(args);
        fragment.show(fragmentManager, TAG);
    }

    public static void dismiss(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        // The allowing-state-loss variant lets this run even after the host has saved its state.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static class LoadingDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            // A missing argument or resource id 0 leaves the dialog without text.
            int messageRes = getArguments() == null ? 0 : getArguments().getInt("message");
            if (messageRes != 0) {
                dialog.setMessage(getString(messageRes));
            }
            // Not cancelable, so the user cannot close it with back; only dismiss removes it.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
