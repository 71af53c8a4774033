/*
 * Sends click, view and page-name analytics events for the assistant screens through
 * StatisticsUtils and Statistics, each method pairing a fixed event id with a page id (cid). The
 * methods share one lazily created instance and no other state. Two cid values recur across
 * methods: one for the send, tab and page-name events, one for the card, next and skip events.
 * Changing either means editing every method that repeats it.
 */
package com.meituan.passport.statistics;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.like.android.common.utils.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;

public class AssistantStatistics {

    public static AssistantStatistics instance;

    public static AssistantStatistics getInstance() {
        // The instance stays null until the first call, which creates it; later calls return that
        // same object.
        if (instance == null) {
            instance = new AssistantStatistics();
        }
        return instance;
    }

    /***
     * 点击发送内容
     *
     * @param view
     */
    public void clickAssistantSend(Object view) {
        String cid = "c_smartassistant_hvsl8nlz";
        Map<String,Object> valLab=new HashMap<>();
        valLab.put(cid,StatisticsUtils.spliceParams("bid","b_smartassistant_1ckan0s6_mc"));
        // The tag entry keyed by this cid is pushed with updateTag before the click fires, so the
        // tag is already set when the click is recorded.
        StatisticsUtils.updateTag(valLab);
        StatisticsUtils.clickEvent(view, "b_smartassistant_1ckan0s6_mc",cid);

    }

    /**
     * The login click of the SMS login page is the same click event as the one-key login button.
     */
    public void reportLoginClick(Object view) {
        // Records exactly the assistant send click, with the same page id and tag update as
        // clickAssistantSend.
        clickAssistantSend(view);
    }

    public void clickAssistantButton(Object view,String consumId,String name) {
        Map<String, Object> valLab = new HashMap<>(1);
        valLab.put("button_name", name);
        // The page id comes from the caller, so this one event id can be attributed to different
        // pages; the button name is its only extra value.
        StatisticsUtils.clickEvent(view, "b_smartassistant_3q43ssnt_mc", consumId,StatisticsUtils.createValLab(valLab));
    }
    public void clickAssistantCard(Object view) {
        String cid = "c_smartassistant_nxr0l8mo";
        Map<String,Object> valLab=new HashMap<>();
        valLab.put(cid,StatisticsUtils.spliceParams("bid","b_smartassistant_ucd2mct0_mc"));
        // Same tag-then-click order as clickAssistantSend, but with the card page id and card
        // event id.
        StatisticsUtils.updateTag(valLab);
        StatisticsUtils.clickEvent(view, "b_smartassistant_ucd2mct0_mc",cid);
    }

    public void  viewAssistantEvent(Object view,String cid){
        // Shares the event id stem with clickAssistantButton but with the view suffix; the caller
        // picks the page id.
        StatisticsUtils.viewEvent(view,"b_smartassistant_3q43ssnt_mv",cid);
    }
    /***
     * 点击列表添加和删除
     *
     * @param view
     */
    public void clickAssistantItem(Object view,String bid) {
        StatisticsUtils.clickEvent(view, "b_smartassistant_noehk1n6_mc",bid);
    }

    /***
     * 更新pageName
     *
     * @param pageName
     */
    public void resetAssistantPageName(String pageName) {
        String cid = "c_smartassistant_hvsl8nlz";
        // Targets the same page id used by clickAssistantSend and clickAssistantTab.
        Statistics.resetPageName(pageName, cid);
    }

    /***
     * 点击tab切换
     *
     * @param view
     */
    public void clickAssistantTab(Object view) {
        String cid = "c_smartassistant_hvsl8nlz";
        StatisticsUtils.clickEvent(view, "b_smartassistant_ck5qf7o4_mc", cid);
    }
    /**
     * 下一个
     *
     * @param view
     */
    public void clickAssistantNext(Object view) {
        String cid = "c_smartassistant_nxr0l8mo";
        StatisticsUtils.clickEvent(view, "b_smartassistant_w8wncdvd_mc", cid);
    }

    /***
     * 跳过
     *
     * @param view
     */
    public void clickAssistantSkip(Object view) {
        String cid = "c_smartassistant_nxr0l8mo";
        StatisticsUtils.clickEvent(view, "b_smartassistant_vh4zo95h_mc", cid);
    }

}
