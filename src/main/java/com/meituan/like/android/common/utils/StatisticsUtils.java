package com.meituan.like.android.common.utils;

import androidx.annotation.RestrictTo;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MGE数据上报对应util类
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class StatisticsUtils {
    /**
     * The page and module events below go to this channel. updateTag(tags) tags it, and
     * setDefaultChannelName passes it as the second argument.
     */
    public static final String CHANNEL_NAME = "smartassistant";

    /**
     * pv上报
     *
     * @param page       页面基础信息
     * @param actionName 可理解为事件名称
     * @param val_lab    可为null
     */
    public static void pageViewEvent(Object page, String actionName, Map<String, Object> val_lab) {
        // Every reporting method returns quietly before the SDK is initialized, so events sent
        // earlier are dropped here.
        if (!Statistics.isInitialized()) {
            return;
        }
        final String pageInfoKey = AppUtil.generatePageInfoKey(page);
        Statistics.getChannel(CHANNEL_NAME).writePageView(pageInfoKey, actionName, val_lab);
    }

    /**
     * pvCID 上报
     *
     * @param page       页面信息
     * @param actionName 可理解为事件名称
     */
    public static void pageDisappearEvent(Object page, String actionName) {
        if (!Statistics.isInitialized()) {
            return;
        }
        final String pageInfoKey = AppUtil.generatePageInfoKey(page);
        Statistics.getChannel(CHANNEL_NAME).writePageDisappear(pageInfoKey, actionName);
    }

    /**
     * mv 上报
     *
     * @param page    页面基础信息
     * @param eventId 可理解为事件名称ID
     * @param cid     模块ID为必传参数
     * @param val_lab 可为null
     */
    public static void viewEvent(Object page, String eventId, String cid, Map<String, Object> val_lab) {
        if (!Statistics.isInitialized()) {
            return;
        }
        final String pageInfoKey = AppUtil.generatePageInfoKey(page);
        Statistics.getChannel(CHANNEL_NAME).writeModelView(pageInfoKey, eventId, val_lab, cid);
    }

    /**
     * mv 上报
     *
     * @param page    页面基础信息
     * @param eventId 可理解为事件名称ID
     * @param cid     模块ID为必传参数
     */
    public static void viewEvent(Object page, String eventId, String cid) {
        if (!Statistics.isInitialized()) {
            return;
        }
        final String pageInfoKey = AppUtil.generatePageInfoKey(page);
        // Same as the four-argument overload called with a null val_lab.
        Statistics.getChannel(CHANNEL_NAME).writeModelView(pageInfoKey, eventId, null, cid);
    }

    /**
     * mc 上报
     *
     * @param page    页面信息
     * @param eventId 可理解为事件名称ID
     * @param cid     模块ID为必传参数
     * @param val_lab 可为null
     */
    public static void clickEvent(Object page, String eventId, String cid, Map<String, Object> val_lab) {
        if (!Statistics.isInitialized()) {
            return;
        }
        final String pageInfoKey = AppUtil.generatePageInfoKey(page);
        Statistics.getChannel(CHANNEL_NAME).writeModelClick(pageInfoKey, eventId, val_lab, cid);
    }

    /**
     * mc 上报
     *
     * @param page    页面信息
     * @param eventId 可理解为事件名称ID
     * @param cid     模块ID为必传参数
     */
    public static void clickEvent(Object page, String eventId, String cid) {
        if (!Statistics.isInitialized()) {
            return;
        }
        final String pageInfoKey = AppUtil.generatePageInfoKey(page);
        Statistics.getChannel(CHANNEL_NAME).writeModelClick(pageInfoKey, eventId, null, cid);
    }

    /**
     * 创建标准的val_lab
     *
     * @param params 自定义参数，放入custom字段
     * @return 包含custom字段的Map；params为空时返回null
     */
    public static  Map<String, Object> createValLab(Map<String, Object> params) {
        // Returns null, not an empty map, for null or empty params, so the result can be passed
        // straight on as a nullable val_lab. For example, {a=1} becomes {custom={a=1}}. params is
        // stored by reference, so later changes to it show up in the result.
        Map<String, Object> vallab = null;
        if (params != null && !params.isEmpty()) {
            vallab = new HashMap<>(1);
            vallab.put("custom", params);
        }
        return vallab;
    }

    /**
     * 关闭页面级别的自动PV上报
     * @param page 页面实体
     */
    public static void disablePassportAutoPV(Object page) {
        if (!Statistics.isInitialized()) {
            return;
        }

        Statistics.disableAutoPV(AppUtil.generatePageInfoKey(page));
    }

    /**
     * 更新公共tag
     *
     * @param tags 公共tag字段
     */
    public static void updateTag(Map<String, Object> tags) {
        // Unlike the reporting methods, tag updates do not check isInitialized first.
        Statistics.getChannel().updateTag(CHANNEL_NAME, tags);
    }

    /**
     * 更新公共tag
     *
     * @param channelName 指定的channel名
     * @param tags 公共tag字段
     */
    public static void updateTag(String channelName, Map<String, Object> tags) {
        Statistics.getChannel().updateTag(channelName, tags);
    }

    /**
     * 设置默认的channel名
     *
     * @param defaultChannelName 默认的channel名
     */
    public static void setDefaultChannelName(String defaultChannelName) {
        // Sets the caller's name as default and passes this class's channel as the second
        // argument.
        Statistics.setDefaultChannelName(defaultChannelName, CHANNEL_NAME);
    }

    /**
     * 拼接上报字符串
     *
     * @param key   key
     * @param value value
     * @return json串
     */
    public static String spliceParams(String key, String value) {
        // Never throws. If put fails, for example on a null key, "{}" is returned. ("a", "b")
        // gives {"a":"b"}.
        JSONObject params = new JSONObject();
        try {
            params.put(key, value);
        } catch (JSONException e) {
            LogUtil.logDebug("spliceParams error:" + e);
        }
        return params.toString();
    }

    /**
     * 拼接上报字符串
     *
     * @param paramsArg key 和 value
     * @return json串
     */
    public static String spliceParams(HashMap<String, String> paramsArg) {
        // The empty object created first is kept if construction fails, so the result is then
        // "{}".
        JSONObject params = new JSONObject();
        try {
            params = new JSONObject(paramsArg);
        } catch (Exception e) {
            LogUtil.logDebug("spliceParams error:" + e);
        }
        return params.toString();
    }
}
