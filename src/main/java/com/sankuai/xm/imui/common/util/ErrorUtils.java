package com.sankuai.xm.imui.common.util;

import android.content.Context;

import com.meituan.like.android.R;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

public class ErrorUtils {

    /**
     * Maps a nonzero result code to a string resource and hands it with the context to ToastUtils.show. Codes
     * not listed in the switch, including other negatives, lead to no call.
     */
    public static void showErrorNotify(final Context context, final int result) {
        // 0 means success, nothing to show
        if (result == 0) {
            return;
        }
        ThreadPoolScheduler.getInstance().runOnUiThread(() -> {
            // -1 marks "nothing to show". Android resource ids are positive, so it cannot clash
            // with a mapped entry.
            int resId = -1;
            // A null context is only rejected inside the task, after it has been handed to ThreadPoolScheduler.
            if (context == null) {
                return;
            }
            switch (result) {
                case 10005:
                    resId = R.string.xm_sdk_session_msg_error_file_too_large;
                    break;
                case 10006:
                    resId = R.string.xm_sdk_session_msg_error_file_format;
                    break;
                case 10007:
                    resId = R.string.xm_sdk_session_msg_error_not_login;
                    break;
                case 10008:
                    resId = R.string.xm_sdk_session_msg_error_no_local_data;
                    break;
                case 10009:
                    resId = R.string.xm_sdk_session_msg_error_db_not_ready;
                    break;
                // This is result code -1, separate from the resId sentinel; it maps to the generic
                // failure message.
                case -1:
                    resId = R.string.xm_sdk_session_msg_error_fail;
                    break;
                case 10020:
                    resId = R.string.xm_sdk_session_msg_error_time_out;
                    break;
                case 10004:
                    resId = R.string.xm_sdk_session_msg_error_send_too_frequently;
                    break;
                case 10003:
                    resId = R.string.xm_sdk_session_msg_error_local_file_not_exists;
                    break;
                case 10001:
                    resId = R.string.xm_sdk_session_msg_error_text_empty;
                    break;
                case 10010:
                    resId = R.string.xm_sdk_session_msg_error_unsupported_msg_type;
                    break;
            }

            if (resId != -1) {
                ToastUtils.show(context, resId);
            }
        });
    }
}
