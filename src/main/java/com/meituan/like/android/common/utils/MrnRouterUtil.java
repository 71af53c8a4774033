/*
 * Builds wow-scheme "mrn" deep links that open MRN components and starts ACTION_VIEW intents for
 * them. Every link carries the same mrn_biz and mrn_entry values and differs only in mrn_component
 * and extra query parameters. Objects such as agents, plot cards and chat context are serialized
 * with Gson into single query values. The plot-card creation path sorts the chosen messages and
 * turns the text ones into CreatePlotCardContext entries. It launches only when at least one entry
 * results.
 */
package com.meituan.like.android.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.plotcard.CreatePlotCardContext;
import com.meituan.like.android.common.network.modules.plotcard.PlotCardDetail;
import com.meituan.passport.UserSessionHelper;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MrnRouterUtil {

    private static final String TAG = "MrnRouterUtil";

    /**
     * Query key under which agent JSON is passed to both identity-setting pages.
     */
    private static final String MRN_QUERY_KEY_AGENT_INFO = "agentInfo";

    /**
     * Returns uri itself for null or empty params. Otherwise each key is appended in iterator
     * order with its getString value. A key whose value getString rejects is reported and left
     * out, and the remaining keys are still added. Because appendQueryParameter appends, a key
     * already present in uri ends up with a second entry.
     */
    public static Uri appendQueryParameter(Uri uri, JSONObject initParams) {
        if (initParams == null || initParams.length() <= 0) {
            return uri;
        } else {
            Uri.Builder uriBuilder = uri.buildUpon();
            Iterator<String> keys = initParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    uriBuilder.appendQueryParameter(key, initParams.getString(key));
                } catch (JSONException e) {
                    LogUtil.reportRaptor(MrnRouterUtil.class, "getDiscoverPageUri", "获取初始化参数异常");
                }
            }
            return uriBuilder.build();
        }
    }

    /**
     * Only TextMessage entries produce output, kept in input order. Other types are skipped, so a
     * non-empty list can still give an empty result. Null or empty input returns a new empty list.
     */
    private static List<CreatePlotCardContext> getCreatePlotCardContextList(List<UIMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return new ArrayList<>();
        }
        List<CreatePlotCardContext> createPlotCardContextList = new ArrayList<>();
        for (UIMessage message : messages) {
            IMMessage rawMsg = message.getRawMsg();
            if (rawMsg instanceof TextMessage) {
                CreatePlotCardContext createPlotCardContext = new CreatePlotCardContext();
                // 设置发送消息用户类型
                createPlotCardContext.setMessageType(IMUIMsgUtils.isFromCurrentUser(message) ? 1 : 2);
                // 设置发送消息文本内容
                String usableText = ((TextMessage) rawMsg).getText();
                // Whitespace-only text becomes empty here so the next check falls back to the
                // message's addition data. Non-blank text is kept exactly as received.
                if (usableText != null) {
                    String trimmedText = usableText.trim();
                    if (TextUtils.isEmpty(trimmedText)) {
                        usableText = trimmedText;
                    }
                }
                if (TextUtils.isEmpty(usableText)) {
                    usableText = IMUIMsgUtils.getAdditionData(message);
                }
                // A null fallback becomes "", so every serialized entry has a string text field.
                createPlotCardContext.setText(usableText == null ? "" : usableText);
                // 设置msgId
                createPlotCardContext.setMsgId(String.valueOf(rawMsg.getMsgId()));
                // 设置sts
                createPlotCardContext.setTimestamp(rawMsg.getSts());
                // 获取文本消息添加到列表
                createPlotCardContextList.add(createPlotCardContext);
            }
        }
        return createPlotCardContextList;
    }

    /**
     * 获取发现tag页面地址
     *
     * @return 发现tag页面地址
     */
    public static Uri getDiscoverPageUri() {
        // isPrefetchOn and isLogin are read at call time, so the link reflects login and config
        // state when it is built; a logged-out user gets isLogin=false. Because the builder has an
        // authority, path "mrn" is made absolute as "/mrn".
        return new Uri.Builder()
                .scheme("wow")
                .authority("www.meituan.com")
                .path("mrn")
                .appendQueryParameter("mrn_biz", "wow")
                .appendQueryParameter("mrn_entry", "wow-full-size-package")
                .appendQueryParameter("mrn_component", "discover")
                .appendQueryParameter("isPrefetchOn", String.valueOf(AppConfigManager.isMrnNetworkPrefetchEnable()))
                .appendQueryParameter("isLogin", String.valueOf(UserSessionHelper.isLoggedIn()))
                .build();
    }

    /**
     * 获取关注tag页面地址
     *
     * @return 关注tag页面地址
     */
    public static Uri getFeedStreamPageUri() {
        // Same link shape as the discover page, with component feed-stream and the same call-time
        // prefetch and login flags.
        return new Uri.Builder()
                .scheme("wow")
                .authority("www.meituan.com")
                .path("mrn")
                .appendQueryParameter("mrn_biz", "wow")
                .appendQueryParameter("mrn_entry", "wow-full-size-package")
                .appendQueryParameter("mrn_component", "feed-stream")
                .appendQueryParameter("isPrefetchOn", String.valueOf(AppConfigManager.isMrnNetworkPrefetchEnable()))
                .appendQueryParameter("isLogin", String.valueOf(UserSessionHelper.isLoggedIn()))
                .build();
    }

    /**
     * 获取用户中心页面地址
     *
     * @return 用户中心页面地址
     */
    public static Uri getUserCenterPageUri() {
        // Same link shape again, with component user-center.
        return new Uri.Builder()
                .scheme("wow")
                .authority("www.meituan.com")
                .path("mrn")   // path一般拼接原生模块名
                .appendQueryParameter("mrn_biz", "wow")
                .appendQueryParameter("mrn_entry", "wow-full-size-package")
                .appendQueryParameter("mrn_component", "user-center")
                .appendQueryParameter("isPrefetchOn", String.valueOf(AppConfigManager.isMrnNetworkPrefetchEnable()))
                .appendQueryParameter("isLogin", String.valueOf(UserSessionHelper.isLoggedIn()))
                .build();
    }

    /**
     * 跳转创建Agent页面
     *
     * @param activity     上下文
     */
    public static void gotoCreateAgentPage(Activity activity) {
        // An invalid activity is logged and nothing is launched.
        if (!ActivityUtils.isActivityValid(activity)) {
            LogUtil.reportLoganWithTag(TAG, "打开创建Agent失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 创建Agent Uri
        Uri agentUri = new Uri.Builder()
                .scheme("wow")
                .authority("www.meituan.com")
                .path("mrn")   // path一般拼接原生模块名
                .appendQueryParameter("mrn_biz", "wow")
                .appendQueryParameter("mrn_entry", "wow-full-size-package")
                .appendQueryParameter("mrn_component", "create-agent")
                .build();
        intent.setData(agentUri);
        activity.startActivity(intent);
    }

    /**
     * 跳转创建剧情卡卡片页面
     *  @param activity    上下文
     * @param agentInfo   机器人
     * @param sessionChat 选中的文本消息
     */
    public static void gotoCreatePlotCard(
            Activity activity,
            AgentInfo agentInfo,
            List<UIMessage> sessionChat) {
        // Null arguments and an empty selection are rejected before the login check.
        if (activity == null || agentInfo == null || sessionChat == null || sessionChat.isEmpty()) {
            LogUtil.reportLoganWithTag(
                    TAG,
                    "创建剧情卡失败, 参数错误"
            );
            return;
        }
        // 未登录时提示登录
        if (!UserSessionHelper.isLoggedIn()) {
            LogUtil.reportLoganWithTag(
                    TAG,
                    "创建剧情卡失败, 未登录"
            );
            KLToast.showShort(activity, "登录后才能创建剧情卡");
            return;
        }
        // 整理数据
        // 按照消息ID排序
        sessionChat.sort(Comparator.comparingLong(o -> o.getRawMsg().getMsgId()));
        // 按照消息ID的顺序获取文本消息
        List<CreatePlotCardContext> createPlotCardContexts = getCreatePlotCardContextList(sessionChat);
        // 判断上下文列表是否有效
        if (createPlotCardContexts.isEmpty()) {
            // Reached when the selection held only non-text messages.
            LogUtil.reportLoganWithTag(TAG, "创建剧情卡失败, 上下文列表为空");
            KLToast.showShort(activity, "请重新选择文本消息创建剧情卡");
            return;
        }
        // 生成Gson工具
        Gson gson = new Gson();
        // 生成上下文
        String contextList = gson.toJson(createPlotCardContexts);
        String agent = gson.toJson(agentInfo);
        // 创建创建剧情卡Uri
        Uri createPlotCardUri = new Uri.Builder()
                .scheme("wow")
                .authority("www.meituan.com")
                .path("mrn")   // path一般拼接原生模块名
                .appendQueryParameter("mrn_biz", "wow")
                .appendQueryParameter("mrn_entry", "wow-full-size-package")
                .appendQueryParameter("mrn_component", "create-plot-card")
                .appendQueryParameter("context", contextList)
                .appendQueryParameter("agent", agent)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(createPlotCardUri);
        // setPackage restricts resolution to activities in this app's own package.
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * 跳转剧情卡页面
     *
     * @param activity 上下文
     * @param plotCard 剧情卡详情
     */
    public static void gotoPlotCardDetail(
            Activity activity,
            PlotCardDetail plotCard
    ) {
        if (activity == null || plotCard == null) {
            LogUtil.reportLoganWithTag(
                    TAG,
                    "创建剧情卡失败, 参数错误"
            );
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(activity.getPackageName());
        // The plot card travels as one JSON query value. As with plot-card creation, the intent
        // resolves only within this app's package.
        Uri plotCardUri = new Uri.Builder()
                .scheme("wow")
                .authority("www.meituan.com")
                .path("mrn")   // path一般拼接原生模块名
                .appendQueryParameter("mrn_biz", "wow")
                .appendQueryParameter("mrn_entry", "wow-full-size-package")
                .appendQueryParameter("mrn_component", "plot-card")
                .appendQueryParameter("plotCard", new Gson().toJson(plotCard))
                .build();
        intent.setData(plotCardUri);
        activity.startActivity(intent);
    }

    /**
     * 跳转用户身份设置页面
     *
     * @param activity  上下文
     * @param agentInfo 机器人信息
     */
    public static void gotoUserIdentitySetting(
            Activity activity,
            AgentInfo agentInfo
    ) {
        // No argument checks: activity must be non-null, and a null agentInfo is sent as the JSON
        // text "null".
        Gson gson = new Gson();
        String agentInfoJson = gson.toJson(agentInfo);
        Uri uri = new Uri.Builder()
                .scheme("wow")
                .authority("www.meituan.com")
                .path("mrn")   // path一般拼接原生模块名
                .appendQueryParameter("mrn_biz", "wow")
                .appendQueryParameter("mrn_entry", "wow-full-size-package")
                .appendQueryParameter("mrn_component", "user-identity-setting")
                .appendQueryParameter(MRN_QUERY_KEY_AGENT_INFO, agentInfoJson)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * 跳转伴伴日历页面
     *
     * @param activity 上下文
     * @param agentId  机器人id
     */
    public static void gotoBanbanCalendarPage(Activity activity, String agentId) {
        // agentId goes in as given; Uri.Builder encodes it as a query value.
        Uri uri = new Uri.Builder()
                .scheme("wow")
                .authority("www.meituan.com")
                .path("mrn")   // path一般拼接原生模块名
                .appendQueryParameter("mrn_biz", "wow")
                .appendQueryParameter("mrn_entry", "wow-full-size-package")
                .appendQueryParameter("mrn_component", "banban-calendar")
                .appendQueryParameter("agentId", agentId)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * 跳转伴伴身份设置页面
     *
     * @param activity  上下文
     * @param agentInfo 机器人信息
     */
    public static void gotoBanbanIdentitySetting(Activity activity, AgentInfo agentInfo) {
        // Uses the same agentInfo key as gotoUserIdentitySetting, but opens component
        // banban-identity-setting.
        Uri uri = new Uri.Builder()
                .scheme("wow")
                .authority("www.meituan.com")
                .path("mrn")   // path一般拼接原生模块名
                .appendQueryParameter("mrn_biz", "wow")
                .appendQueryParameter("mrn_entry", "wow-full-size-package")
                .appendQueryParameter("mrn_component", "banban-identity-setting")
                .appendQueryParameter(MRN_QUERY_KEY_AGENT_INFO, new Gson().toJson(agentInfo))
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
