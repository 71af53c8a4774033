/*
 * Runs a subclass's execute() inside run() and catches any Throwable it throws. The throwable's
 * message, or a fixed text when the message is empty, goes to the stored ApiBean's onError with
 * code 9987 and is then logged. With a null bean, the error is only logged.
 */
package com.meituan.msi.saferun;

import android.text.TextUtils;

import com.meituan.msi.api.ErrorCodes;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.log.MsiLog;

public abstract class SafeRunnable implements Runnable {
    public ApiBean call;

    public SafeRunnable(ApiBean bean) {
        call = bean;
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable t) {
            String error = "exception occur in execute run method";
            if (!TextUtils.isEmpty(t.getMessage())) {
                error = t.getMessage();
            }
            if (call != null) {
                call.onError(error, ErrorCodes.of(9987));
            }
            MsiLog.log(error);
        }
    }

    public abstract void execute();
}
