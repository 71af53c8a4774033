/*
 * Full-screen dialog on BaseDialogFragment whose only action opens the guardian password page; it
 * inflates dialog_anti_addiction and overrides the base class hooks for priority, interruption and
 * cancellation.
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
 * 防沉迷弹窗：青少年模式下 22 点至次日 6 点展示，不能取消，只能输入监护密码继续使用
 */
public class AntiAddictionDialogFragment extends BaseDialogFragment {

    @Override
    public View getDialogLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_anti_addiction, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_input_password).setOnClickListener(v -> {
            if (getActivity() != null) {
                // Opens the password page but does not dismiss this dialog.
                TeenagerModeHelper.goToInputPasswordPage(getActivity());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background plus MATCH_PARENT in both directions lets the layout
            // cover the whole screen; this is done in onStart, when the dialog window exists.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public float priority() {
        // Returns 100, compared with 8 in TeenagerDialogFragment.
        return 100;
    }

    @Override
    public boolean isAllowInterrupt() {
        // Returns false here and true from isNoCancellation below, unlike TeenagerDialogFragment,
        // which keeps the base class defaults for both.
        return false;
    }

    @Override
    public boolean isNoCancellation() {
        return true;
    }
}
