/*
 * Shares to the MiCar app by firing a micar view intent that carries the URL-encoded content,
 * after checking that some installed activity can handle it. On launch it shows a success
 * snackbar, notifies the listener through SharePresenter and reports success. When no handler
 * resolves or anything throws, it shows a failure snackbar and passes Uninstalled to both the
 * listener and the failure report.
 */
package com.sankuai.android.share.keymodule.shareChannel.miCar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.android.share.ShareResourceIds;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.constant.ShareErrorCode;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.interfaces.presenter.SharePresenter;
import com.sankuai.android.share.keymodule.ShareChannel;
import com.sankuai.android.share.util.BackgroundNames;
import com.sankuai.android.share.util.ShareLogger;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

public class MiCarShareChannel extends ShareChannel {

    @Override
    public void share(Context context, ShareTypes.ShareChannelType channelType, ShareBaseBean bean, OnShareListener listener) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW");
        // Needs NEW_TASK when the context is not an Activity, yet every snackbar below casts the
        // context to Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Falls back to the general share content when no MiCar-specific content is set
        String dataStr = TextUtils.isEmpty(bean.getMiCarContent()) ?
                "micar://www.micar.com/car/map/poi?source=MT&content=" + Uri.encode(bean.getShareContent())
                : "micar://www.micar.com/car/map/poi?source=MT&content=" + Uri.encode(bean.getMiCarContent());
        // Uri.encode escapes the content so it cannot break the query, e.g. "a b&c" becomes
        // "a%20b%26c".
        intent.setData(Uri.parse(dataStr));
        try {
            // An empty resolve list means nothing handles the micar scheme, which is treated as
            // the app being absent.
            boolean installed = packageManager.queryIntentActivities(intent, 0).size() > 0;
            if (installed) {
                // Success is reported as soon as the intent is launched, not on any confirmation
                // from the target app.
                context.startActivity(intent);

                SnackbarBuilder snackbarBuilder = new SnackbarBuilder((Activity) context,
                        context.getString(ShareResourceIds.share_success),
                        -1);
                snackbarBuilder.show();

                // Success is always notified with the MICAR type, while the failure paths pass the
                // incoming channelType.
                SharePresenter.notifySuccess(ShareTypes.ShareChannelType.MICAR, listener);
                BackgroundNames.reportShareSuccess(context, channelType, bean);

                ShareLogger.log("Micar share success, turn to new app.");
            } else {
                SnackbarBuilder snackbarBuilder = new SnackbarBuilder((Activity) context,
                        context.getString(ShareResourceIds.share_fail),
                        -1);
                snackbarBuilder.show();

                ShareErrorCode shareErrorCode = ShareErrorCode.Uninstalled;
                SharePresenter.notifyFailure(channelType, listener, shareErrorCode);
                BackgroundNames.reportShareFailure(context, channelType, bean, shareErrorCode);

                ShareLogger.log("Micar share failed, app not found");
            }
        } catch (Exception ex) {
            SnackbarBuilder snackbarBuilder = new SnackbarBuilder((Activity) context,
                    context.getString(ShareResourceIds.share_fail),
                    -1);
            snackbarBuilder.show();

            ShareErrorCode shareErrorCode = ShareErrorCode.Uninstalled;
            SharePresenter.notifyFailure(channelType, listener, shareErrorCode);
            BackgroundNames.reportShareFailure(context, channelType, bean, shareErrorCode);

            // The message and cause go to the log, since the listener only receives the error
            // code.
            ShareLogger.log("Micar share failed, exception: message=" + ex.getMessage()
                    + " cause=" + ex.getCause());
        }
    }
}
