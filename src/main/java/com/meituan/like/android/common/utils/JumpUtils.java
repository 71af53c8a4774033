/*
 * Collects the app's navigation entry points. Three methods open second-level pages through an
 * ISecondPage service looked up from ServiceManager. Each is gated by its own LocalConfigManager
 * switch, returns silently when the switch is off or no service is found, and reports exceptions
 * to Raptor. The other methods build intents or URLs directly: in-app WebView, external browser,
 * dialer, an H5 page on the configured host and a generic link dispatcher. An agent lookup
 * delivers its result on the main thread through a callback.
 */
package com.meituan.like.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.api.IAgentInfo;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.webview.WebCommonActivity;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.imui.localconfig.LocalConfigManager;
import com.sankuai.xm.integration.secondpage.ISecondPage;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JumpUtils {

    private static final String TAG = "JumpUtils";

    /**
     * The service produces the intent and hands it to intentCallback. This method never calls the
     * callback itself, so when the switch is off or no service exists the callback receives
     * nothing.
     */
    public static void startAtPage(Context context, long sessionId, long msgId, @NonNull Callback<Intent> intentCallback) {
        try {
            boolean isEnabled = LocalConfigManager.getInstance().isAtPageEnabled();
            // 如果没有开启, 直接跳过
            if (!isEnabled) {
                return;
            }

            // 获取二级页面实例
            ISecondPage iSecondPage = getISecondPageInstance();

            if (iSecondPage == null) {
                return;
            }

            iSecondPage.openAtPage(context, sessionId, msgId, intentCallback);

        } catch (Exception e) {
            LogUtil.reportRaptor(JumpUtils.class, TAG, "JumpUtils::getAtPage Exception" + e);
        }
    }

    /**
     * All arguments go unchanged to openFileDownloadPage, behind the same switch, lookup and catch
     * sequence as startAtPage.
     */
    public static void startFileDownloadPage(Context context, String fileUrl, boolean persistent, String expireTime, long ownerId, String orderId, String openName) {
        try {
            boolean isEnabled = LocalConfigManager.getInstance().isFileDownloadPageEnabled();
            // 如果没有开启, 直接跳过
            if (!isEnabled) {
                return;
            }

            // 获取二级页面实例
            ISecondPage iSecondPage = getISecondPageInstance();

            if (iSecondPage == null) {
                return;
            }

            iSecondPage.openFileDownloadPage(context, fileUrl, persistent, expireTime, ownerId, orderId, openName);

        } catch (Exception e) {
            LogUtil.reportRaptor(JumpUtils.class, TAG, "JumpUtils::getWebViewPage Exception " + e);
        }
    }

    /**
     * url and hostUrl are passed through as given; nothing here checks either one.
     */
    public static void startWebViewPage(Context context, String url, String hostUrl) {
        try {
            boolean isEnabled = LocalConfigManager.getInstance().isWebViewPageEnabled();
            // 如果没有开启, 直接跳过
            if (!isEnabled) {
                return;
            }

            // 获取二级页面实例
            ISecondPage iSecondPage = getISecondPageInstance();

            if (iSecondPage == null) {
                return;
            }

            iSecondPage.openWebViewPage(context, url, hostUrl);

        } catch (Exception e) {
            LogUtil.reportRaptor(JumpUtils.class, TAG, "JumpUtils::getWebViewPage Exception" + e);
        }
    }

    /**
     * 获取二级页面实例
     * @return 二级页面实例
     */
    @Nullable
    private static ISecondPage getISecondPageInstance() {
        // Looked up on every call. Callers treat null as no implementation available and return
        // without opening anything.
        return ServiceManager.getService(ISecondPage.class);
    }

    /***
     * 界面跳转页面：打开网页，使用纯内部WebView打开
     * @param context 上下文
     * @param url 跳转地址
     */
    public static void openInnerBrowser(Context context, String url) {
        // The http branch of jumpAnywhere also ends here.
        WebCommonActivity.Z(context, url, null);
    }

    /***
     * 界面跳转页面：打开网页，使用外部浏览器打开
     * @param context 上下文
     * @param url 跳转地址
     */
    public static boolean openBrowser(Context context, String url) {
        // CATEGORY_BROWSABLE limits the match to activities that accept links opened from a
        // browser. The result is the boolean from startActivitySafely, which is given a string
        // resource for the failure case.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return ActivityUtils.startActivitySafely(context, intent, R.string.xm_sdk_open_link_fail);
    }

    /***
     * 界面跳转页面：打开拨号界面
     * @param context 上下文
     * @param number 电话号码
     */
    public static boolean callPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // number is parsed exactly as given, so the caller decides the URI form the dialer
        // receives.
        intent.setData(Uri.parse(number));
        return ActivityUtils.startActivitySafely(context, intent, R.string.xm_sdk_open_phone_call_fail);
    }

    /**
     * 跳转到小红书的agent的关联链接设置页面
     * @param context 上下文
     * @param agentId agent的ID
     */
    public static void jumpToEditXhsLinkPage(Context context, String agentId) {
        try {
            // agentId is inserted as given; the other query parameters are fixed.
            String pageUrl = EnvUtils.getInstance().getH5NextHost() + "/editAgentXhsLink?agentId=" + agentId + "&notitlebar=1&future=2&useDarkNavigationBar=true";
            // The cast requires an Activity. Any other Context throws ClassCastException, which
            // the catch below logs.
            LikeKNBWebViewActivity.open((Activity) context , pageUrl);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG,"打开H5系统消息页异常: " + e);
        }
    }

    /**
     * 跳转小红书页面
     * @param context 上下文
     * @param xhsUrl 小红书链接
     */
    public static void jumpToXhsPage(Context context, String xhsUrl) {
        // A null or empty url only logs. Any other string is launched as an ACTION_VIEW intent
        // outside any try block.
        if (!TextUtils.isEmpty(xhsUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(xhsUrl));
            context.startActivity(intent);
        } else {
            LogUtil.reportLoganWithTag(TAG,"跳转小红书页面失败, url为空");
        }
    }

    /***
     * 获取agent信息
     * @param agentId agent的ID
     * @param source 调用方
     * @param agentInfoCallback agent信息加载返回
     */
    public static void getAgentInfo(String agentId, String source, IAgentInfo agentInfoCallback) {
        // subscribeOn(immediate) subscribes on the calling thread, and observeOn(mainThread) runs
        // both callbacks on the main thread. The callback gets the first agent in the list. An
        // empty response, a null list or an error gives null, plus a log line naming source. A
        // null callback is allowed.
        BusinessApiService.getInstance().apis.getAgentListByAgentId(agentId)
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        agentListResponseBaseResponse -> {
                            // Each level is null-checked before get(0), so an empty list counts as
                            // a failure instead of throwing.
                            if (agentListResponseBaseResponse != null && agentListResponseBaseResponse.data != null && agentListResponseBaseResponse.data.agentList != null && !agentListResponseBaseResponse.data.agentList.isEmpty()) {
                                AgentInfo agentInfo = agentListResponseBaseResponse.data.agentList.get(0);
                                if (agentInfoCallback != null) {
                                    agentInfoCallback.invoke(agentInfo);
                                }
                            } else {
                                if (agentInfoCallback != null) {
                                    agentInfoCallback.invoke(null);
                                }
                                LogUtil.reportLoganWithTag(TAG,source + " getAgentInfo, 获取机器人信息失败, 返回数据为空");
                            }
                        }, throwable -> {
                            if (agentInfoCallback != null) {
                                agentInfoCallback.invoke(null);
                            }
                            LogUtil.reportLoganWithTag(TAG,source + " getAgentInfo, 获取机器人信息失败, throwable " + throwable.getLocalizedMessage());
                        }
                );
    }

    /**
     * Custom-scheme links like these take the non-http branch of jumpAnywhere and are launched
     * through an ACTION_VIEW intent.
     */
    public static final String DISCOVER_TAG_URL = "wow://www.meituan.com/main?tab=discover";
    public static final String VOICE_CALL_URL = "wow://www.meituan.com/call";


    public static void jumpAnywhere(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                openInnerBrowser(context, url);
            } else {
                try {
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(launchIntent);
                } catch (Exception e) {
                    String errorMessage = e.getMessage();
                    LogUtil.reportRaptor(JumpUtils.class, TAG,"jumpWithAnyLink跳转页面异常, error = " + errorMessage);
                }
            }
        } else {
            LogUtil.reportRaptor(JumpUtils.class, TAG,"jumpWithAnyLink跳转页面异常, 入参不合法");
        }
    }
}
