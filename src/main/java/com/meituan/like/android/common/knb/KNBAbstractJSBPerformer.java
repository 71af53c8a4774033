/*
 * Carries out the web container's JS bridge calls for logout, user info and share, and leaves the
 * other bridge calls with empty bodies. share runs on the UI thread against the top activity. It
 * keeps the JS callback in a static weak reference and parses shareParams.extra as JSON to choose
 * a direct Xhs share or a webpage share with cid and agent fields. The share screens later report
 * through the static knbCancelShare or knbShareCallback. Each of these answers the stored callback
 * once and then clears it. Only one share callback is held at a time, so a new share replaces an
 * unanswered one.
 */
package com.meituan.like.android.common.knb;

import android.app.Activity;
import android.text.TextUtils;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansmodel.apimodel.FingerprintParams;
import com.dianping.titansmodel.e_2;
import com.dianping.titansmodel.TTShareResult;
import com.dianping.titansmodel.TTUserInfo;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.utils.CommonUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.share.SharingActivity;
import com.meituan.passport.UserCenter;
import com.meituan.passport.LoginState;
import com.meituan.passport.pojo.User;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class KNBAbstractJSBPerformer extends AbstractJSBPerformer {

    @Override
    public void logout(IJSHandlerDelegate<e_2> jsHandlerDelegate) {
        // Success is sent with an empty e_2 straight after the logout call, and a null delegate is
        // skipped.
        UserCenter.getInstance(MainApplication.getAppContext()).positiveLogout();
        if (jsHandlerDelegate != null) {
            jsHandlerDelegate.successCallback(new e_2());
        }
    }


    @Override
    public void getUserInfo(IJSHandlerDelegate<TTUserInfo> jsHandlerDelegate) {
        if (jsHandlerDelegate == null) {
            return;
        }
        WowTTUserInfo wowTTUserInfo = new WowTTUserInfo();
        // The uuid is filled whether or not a user is logged in.
        wowTTUserInfo.uuid = String.valueOf(CommonUtil.getUUID(MainApplication.getAppContext()));

        User user = UserCenter.getInstance().getUser();
        // Both a user object and the logged-in state are needed. Otherwise userId is "-1" and
        // name, avatar and token stay unset.
        if (user != null && LoginState.isLoggedIn()) {
            wowTTUserInfo.userName = user.username;
            wowTTUserInfo.avatarURL = user.avatarurl;
            wowTTUserInfo.token = user.token;
            wowTTUserInfo.userId = String.valueOf(user.id);
            jsHandlerDelegate.successCallback(wowTTUserInfo);
        } else {
            wowTTUserInfo.userId = String.valueOf(-1);
            jsHandlerDelegate.successCallback(wowTTUserInfo);
        }
    }

    @Override
    public void uploadPhoto(com.dianping.titansmodel.apimodel.UploadPhotoParams uploadParams, IJSHandlerDelegate<Object> iJSHandlerDelegate) {
        //可以使用该默认实现
    }

    @Override
    public void login(IJSHandlerDelegate<e_2> iJSHandlerDelegate) {
        //可以使用该默认实现
    }

    @Override
    public void pay(com.dianping.titansmodel.apimodel.PayParams payParams, IJSHandlerDelegate<Object> iJSHandlerDelegate) {
        //可以使用该默认实现
    }

    @Override
    public void bind(com.dianping.titansmodel.apimodel.BindParams bindParams, IJSHandlerDelegate<Object> iJSHandlerDelegate) {
        //可以使用该默认实现
    }

    @Override
    public void getCityInfo(IJSHandlerDelegate<Object> iJSHandlerDelegate) {
        //可以使用该默认实现
    }

    @Override
    public void getFingerprint(FingerprintParams fingerprintParams, IJSHandlerDelegate<com.dianping.titansmodel.TTFingerprintResult> iJSHandlerDelegate) {
        //可以使用该默认实现
    }

    /**
     * A static, weak slot holds at most one pending share callback. If the delegate has been
     * collected, later results are dropped without an answer.
     */
    private static WeakReference<IJSHandlerDelegate<TTShareResult>> shareCallbackRef;

    @Override
    public void share(com.dianping.titansmodel.apimodel.ShareParams shareParams, IJSHandlerDelegate<TTShareResult> iJSHandlerDelegate) {
        LogUtil.reportLoganWithTag("Share", "KNBAbstractJSBPerformer Share " + shareParams.desc);
        UIHandlerUtils.runOnUiThread(() -> {
            // With no top activity nothing is stored, so the JS side is never answered for this
            // share.
            Activity activity = AppLifecycle.getInstance().getTopActivity();
            if (activity != null) {
                shareCallbackRef = new WeakReference<>(iJSHandlerDelegate);
                String urlSource = shareParams.extra;
                if (!TextUtils.isEmpty(urlSource)) {
                    String cid = "";
                    String agentId = "";
                    String agentType = "";
                    String pageSource = "";
                    try {
                        JSONObject jsonObject = new JSONObject(urlSource);
                        // Taking this branch returns early and skips the webpage share. It also
                        // passes content rather than desc. getString turns a JSON boolean true
                        // into "true" as well.
                        if (jsonObject.has("directToXhs") && "true".equals(jsonObject.getString("directToXhs"))) {
                            String agentName = jsonObject.has("agentName") ? jsonObject.getString("agentName") : "";
                            String agentDesc = jsonObject.has("agentDesc") ? jsonObject.getString("agentDesc") : "";
                            String tabColor = jsonObject.has("tabColor") ? jsonObject.getString("tabColor") : "";
                            SharingActivity.startXhsDirect(activity, shareParams.title, shareParams.content, agentName, agentDesc, tabColor, shareParams.image);
                            return;
                        }
                        // Each key is optional, and a missing key stays "".
                        cid = jsonObject.has("cid") ? jsonObject.getString("cid") : "";
                        agentId = jsonObject.has("agentId") ? jsonObject.getString("agentId") : "";
                        agentType = jsonObject.has("agentType") ? jsonObject.getString("agentType") : "";
                        pageSource = jsonObject.has("pageSource") ? jsonObject.getString("pageSource") : "";
                    } catch (Exception e) {
                        LogUtil.reportLoganWithTag("KNBAbstractJSBPerformer", "Share getCid Json Exception " + e.getMessage());
                    }
                    SharingActivity.startWebpageShare(activity, shareParams.title, shareParams.desc, shareParams.url, shareParams.image, shareParams.type, cid, agentId, agentType, pageSource);
                } else {
                    SharingActivity.startWebpageShare(activity, shareParams.title, shareParams.desc, shareParams.url, shareParams.image, shareParams.type, "", "", "", "");
                }
            }
        });
    }

    /**
     * 取消分享
     */
    public static void knbCancelShare() {
        // Cancel is reported as a failure with errorCode -1. Clearing the slot makes any later
        // cancel or result call do nothing.
        if (shareCallbackRef != null && shareCallbackRef.get() != null) {
            TTShareResult response = new TTShareResult();
            response.errorCode = -1;
            shareCallbackRef.get().failCallback(response);
            shareCallbackRef = null;
        }
    }

    /**
     * Answers the stored share callback with the chosen channel. Every status other than COMPLETE
     * goes to failCallback.
     */
    public static void knbShareCallback(ShareTypes.ShareChannelType channelType, OnShareListener.ShareStatus status) {
        if (shareCallbackRef != null && shareCallbackRef.get() != null) {
            TTShareResult response = new TTShareResult();
            response.channel = channelType.d();
            if (status == OnShareListener.ShareStatus.COMPLETE) {
                shareCallbackRef.get().successCallback(response);
            } else {
                shareCallbackRef.get().failCallback(response);
            }
            shareCallbackRef = null;
        }
    }
}
