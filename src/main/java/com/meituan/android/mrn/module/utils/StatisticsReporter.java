/*
 * Static wrappers that pick a statistics Channel and write one kind of event to it. Each send
 * method resolves the channel through getChannel and then calls the matching Channel write method
 * with the caller's arguments. No state is kept between calls.
 */
package com.meituan.android.mrn.module.utils;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;

import java.util.Map;

import org.json.JSONObject;

public class StatisticsReporter {

    // Intentionally does nothing.
    public static void handleJson(JSONObject params) {
    }

    /**
     * An empty or null name selects the library's default channel. Any other name asks Statistics
     * for the channel of that name, so "" and null behave the same.
     */
    public static Channel getChannel(String channel){
        if(TextUtils.isEmpty(channel)){
            return Statistics.getChannel();
        }else{
            return Statistics.getChannel(channel);
        }
    }

    public static void sendPageView(String channel, String pageName, String bid, Map<String, Object> optional){
        Channel aChannel = getChannel(channel);
        // Page events carry no scm value, unlike the module and business events below.
        aChannel.writePageView(pageName, bid, optional);
    }

    public static void sendPageDisappear(String channel, String pageName, String bid, Map<String, Object> optional) {
        Channel aChannel = getChannel(channel);
        aChannel.writePageDisappear(pageName, bid, optional);
    }

    public static void sendModelView(String channel, String moduleName, String bid, String scm, Map<String, Object> optional) {
        Channel aChannel = getChannel(channel);
        // The Channel write methods take scm after the optional map, so scm moves from fourth to
        // last position here and in the next four methods.
        aChannel.writeModelView(moduleName, bid, optional, scm);
    }

    public static void sendModelEdit(String channel, String moduleName, String bid, String scm, Map<String, Object> optional) {
        Channel aChannel = getChannel(channel);
        aChannel.writeModelEdit(moduleName, bid, optional, scm);
    }

    public static void sendModelClick(String channel, String moduleName, String bid, String scm, Map<String, Object> optional) {
        Channel aChannel = getChannel(channel);
        aChannel.writeModelClick(moduleName, bid, optional, scm);
    }

    public static void sendBizOrder(String channel, String moduleName, String bid, String scm, Map<String, Object> optional) {
        Channel aChannel = getChannel(channel);
        aChannel.writeBizOrder(moduleName, bid, optional, scm);
    }

    public static void sendBizPay(String channel, String moduleName, String bid, String scm, Map<String, Object> optional) {
        Channel aChannel = getChannel(channel);
        aChannel.writeBizPay(moduleName, bid, optional, scm);
    }

    public static void sendSystemCheck(String channel, String moduleName, String bid, String scm, Map<String, Object> optional) {
        Channel aChannel = getChannel(channel);
        aChannel.writeSystemCheck(moduleName, bid, optional, scm);
    }

    /**
     * Always writes to the default channel, with no channel argument to choose another. Argument
     * order is swapped as well: updateTag takes scm first and the map second.
     */
    public static void updateTag2(Map<String, Object> optional, String scm) {
        Statistics.getChannel().updateTag(scm, optional);
    }
}
