/*
 * Every public method goes through report, which stamps result, code and message on the response
 * and logs them, so a response holds the last outcome reported.
 */
package com.sankuai.android.share.monitor;

import com.sankuai.android.share.constant.ShareErrorCode;
import com.sankuai.android.share.util.ShareLogger;

/**
 * Records how a followed share ended on its response and writes it to the share log.
 */
public final class ShareResultReporter {

    private ShareResultReporter() {
    }

    /**
     * Success is code 0 with an empty message.
     */
    public static void reportSuccess(ShareResponse response) {
        report(response, "success", 0, "");
    }

    public static void reportFailure(ShareResponse response, int code, String message) {
        report(response, "fail", code, message);
    }

    public static void reportDenied(ShareResponse response, int code, String message) {
        report(response, "denied", code, message);
    }

    /**
     * Uses the Data error code: result "fail", code -1 and its message.
     */
    public static void reportInvalidData(ShareResponse response) {
        report(response, "fail", ShareErrorCode.Data.code, ShareErrorCode.Data.message);
    }

    private static void report(ShareResponse response, String result, int code, String message) {
        // A share that was never followed has no response, and nothing is recorded or logged.
        if (response == null) {
            return;
        }
        response.result = result;
        response.code = code;
        response.message = message;
        ShareLogger.log(response.name + " " + response.type + " " + result + " " + code + " " + message);
    }
}
