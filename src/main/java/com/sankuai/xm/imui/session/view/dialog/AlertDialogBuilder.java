/*
 * Builds AlertDialogs in a fixed SDK dialog style and passes each one through DialogUtils when it
 * is created and when it is shown.
 */
package com.sankuai.xm.imui.session.view.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.meituan.like.android.R;
import com.sankuai.xm.base.util.DialogUtils;

public class AlertDialogBuilder extends AlertDialog.Builder {

    public final Context context;

    public AlertDialogBuilder(@NonNull Context context) {
        super(context, R.style.xm_sdk_alert_dialog);
        this.context = context;
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = create();
        DialogUtils.showDialog(dialog);
        return dialog;
    }

    @Override
    public AlertDialog create() {
        // Every dialog is created here, including the one from show(), so DialogUtils.setupDialog
        // runs once per dialog whichever method the caller uses.
        AlertDialog dialog = super.create();
        return DialogUtils.setupDialog(dialog, context);
    }
}
