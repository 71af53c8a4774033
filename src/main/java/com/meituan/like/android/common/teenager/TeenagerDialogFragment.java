/*
 * Dismissable dialog on BaseDialogFragment with two buttons: one opens the set-password page and
 * closes the dialog, and the other only closes it.
 */
package com.meituan.like.android.common.teenager;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseDialogFragment;

/**
 * 青少年模式每日提示弹窗：可进入青少年模式设置，或关闭
 */
public class TeenagerDialogFragment extends BaseDialogFragment {

    @Override
    public View getDialogLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_teenager_mode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_open_teenager_mode).setOnClickListener(v -> {
            if (getActivity() != null) {
                TeenagerModeHelper.goToSetPasswordPage(getActivity());
            }
            // Dismisses even when the fragment has no activity, so this tap always closes the
            // dialog.
            dismiss();
        });
        view.findViewById(R.id.tv_i_know).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Only the background is made transparent; unlike in AntiAddictionDialogFragment, the
            // window size is left as the base dialog sets it.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public float priority() {
        // Returns 8, below the 100 of AntiAddictionDialogFragment.
        return 8;
    }
}
