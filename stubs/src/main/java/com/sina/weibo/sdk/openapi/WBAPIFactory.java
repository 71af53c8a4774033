// Stand-in for the Weibo open SDK (com.sina.weibo.sdk): makes the API. A share is handed to the Weibo app with a
// send intent when that app is installed; the result comes back through doResultIntent from the intent's extras.
// Without the app, a share answers with an error (there is no web fallback here).
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final int REQUEST_CODE_SHARE = 10001;
    static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    static final int ERR_OK = 0;
    static final int ERR_CANCEL = 1;
    static final int ERR_FAILED = 2;

    public static IWBAPI createWBAPI(Context context) {
        return new Api(context.getApplicationContext());
    }

    static class Api implements IWBAPI {
        private final Context context;
        private AuthInfo authInfo;
        private UiError pendingError;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            // Only the AuthInfo is kept, and the passed context is ignored, whereas the real SDK's
            // registerApp also uses that context to set the SDK up.
            this.authInfo = authInfo;
        }

        @Override
        public boolean isWBAppInstalled() {
            return context.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE) != null;
        }

        /**
         * The clientOnly argument is ignored in this stub, whereas in the real SDK it decides
         * whether a share may go through a web page instead of the app.
         */
        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            pendingError = null;
            if (authInfo == null || TextUtils.isEmpty(authInfo.getAppKey())) {
                pendingError = new UiError(ERR_FAILED, "app not registered", null);
                return;
            }
            if (!isWBAppInstalled()) {
                pendingError = new UiError(ERR_FAILED, "weibo app not installed", null);
                return;
            }
            Intent intent = new Intent(message.multiImageObject != null && message.multiImageObject.imageList != null
                    ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            intent.setPackage(WEIBO_PACKAGE);
            if (message.textObject != null) {
                intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
            }
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                intent.setType("image/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, message.multiImageObject.imageList);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            try {
                activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
            } catch (Exception e) {
                pendingError = new UiError(ERR_FAILED, "start weibo failed", String.valueOf(e.getMessage()));
            }
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (callback == null) {
                return;
            }
            if (pendingError != null) {
                UiError error = pendingError;
                pendingError = null;
                callback.onError(error);
                return;
            }
            if (data == null) {
                return;
            }
            int code = data.getIntExtra(EXTRA_ERR_CODE, ERR_CANCEL);
            if (code == ERR_OK) {
                callback.onComplete();
            } else if (code == ERR_CANCEL) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(code, data.getStringExtra(EXTRA_ERR_MSG), null));
            }
        }
    }
}
