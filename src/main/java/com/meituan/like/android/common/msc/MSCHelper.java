/*
 * Builds deep-link URL strings that open pages inside one mini-program container. A private helper
 * puts a fixed scheme, host and app id query in front of a page path, and each public builder
 * passes in its own page path. The edit and interactive-novel builders also append further query
 * text after that path.
 */
package com.meituan.like.android.common.msc;

import android.net.Uri;

import com.google.gson.Gson;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.LogUtil;

public final class MSCHelper {
    private static final String TAG = "MSCHelper";

    /**
     * 构建拼接url
     */
    private static String buildMSCUrl(String targetPath) {
        // The targetPath is appended without encoding. For example, buildUserUrl returns the base
        // query ending in "&targetPath=/pages/user/index".
        return "wow://www.app.example/msc?" + "appId=YOUR_MSC_APP_ID" + "&targetPath=" + targetPath;
    }

    /**
     * 好友列表
     */
    public static String buildFriendListUrl() {
        return buildMSCUrl("/pages/index/index");
    }

    /**
     * 账号中心
     */
    public static String buildUserUrl() {
        return buildMSCUrl("/pages/user/index");
    }

    /**
     * 帮助与反馈
     */
    public static String buildFeedbackUrl() {
        return buildMSCUrl("/pages/feedback/index");
    }

    /**
     * 个人信息
     */
    public static String buildAccountUrl() {
        return buildMSCUrl("/pages/account/index");
    }

    /**
     * 隐私政策
     */
    public static String buildPrivacyUrl() {
        return buildMSCUrl("/pages/privacy/index");
    }

    /**
     * 关 于
     */
    public static String buildAboutUrl() {
        return buildMSCUrl("/pages/about/index");
    }

    /**
     * 创建 AI
     */
    public static String buildCreateAgentUrl() {
        return buildMSCUrl("/pages/create-ai/set-profile/index");
    }

    /**
     * 编辑 AI
     */
    public static String buildEditAgentUrl(String agentId) {
        String url = buildMSCUrl("/pages/create-ai/submission-preview/submission-preview");
        // The agentId text goes directly after the targetPath value, starting with its own "?".
        return url + "?agentId=" + agentId;
    }

    /**
     * 聊同款
     */
    public static String buildInteractiveNovelAgentUrl(AgentInfo info, String pageSource) {
        String url = buildMSCUrl("/pages/interactive-novel/index");
        try {
            // Gson serializes the AgentInfo to JSON, and Uri.encode percent-encodes its braces,
            // quotes and separators so they stay inside one query value. The pageSource value is
            // appended without encoding.
            String agent = Uri.encode(new Gson().toJson(info));
            return url + "?agent=" + agent + "&pageSource=" + pageSource;
        } catch (Exception e) {
            // If serialization fails, the error is logged and the method falls back to the plain
            // page URL without agent or pageSource.
            LogUtil.reportLoganWithTag(TAG, "exception: " + e);
        }
        return url;
    }
}
