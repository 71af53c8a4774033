/*
 * Sends analytics exposure and click events for elements of the agent chat screen. Each method
 * puts its labels into a HashMap, wraps them with StatisticsUtils.createValLab, and hands the
 * result, an event id and a page cid to StatisticsUtils.viewEvent or clickEvent. Most methods use
 * one fixed cid. Those taking a SessionContext read the agent id and cid from it instead, and
 * return without reporting when it is null. Every method except reportAgentClick catches any
 * Exception and only writes it to the debug log, and the class keeps no state, so calls may come
 * in any order.
 */
package com.sankuai.xm.imui.session;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AgentStatisticsReporter {

    /**
     * AI消息功能按钮曝光
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportBottomFunctionBarView(Object owner,String agentId,long msgId){
        // The owner object is passed through unchanged to StatisticsUtils, and msgId is stored
        // boxed as a Long under message_id.
        try{
            HashMap<String,Object> map = new HashMap<>(2);
            map.put("agent_id",agentId);
            map.put("message_id",msgId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            StatisticsUtils.viewEvent(owner, "b_smartassistant_s8nwvz9p_mv","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            // The logged tag ends in MV rather than matching the method name, so search debug logs
            // for reportBottomFunctionBarMV.
            LogUtil.logDebug("reportBottomFunctionBarMV error:" + e);
        }
    }

    /**
     * AI消息功能按钮点击
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportBottomFunctionBarClick(Object owner,String agentId,long msgId,String buttonName,String buttonStatus){
        try{
            // buttonName and buttonStatus are stored exactly as given; HashMap accepts null
            // values, so a null name still produces an event.
            HashMap<String,Object> map = new HashMap<>(4);
            map.put("agent_id",agentId);
            map.put("message_id",msgId);
            map.put("button_name",buttonName);
            map.put("button_status",buttonStatus);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            // This uses the same cid and the same id stem as the exposure above, with an _mc
            // suffix in place of _mv.
            StatisticsUtils.clickEvent(owner, "b_smartassistant_s8nwvz9p_mc","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportBottomFunctionBarMC error:" + e);
        }
    }


    /**
     * 拍照插件曝光
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportPhotoPluginView(Object owner,String agentId){
        try{
            // Only agent_id is sent for the photo plugin, with no message id, because the event is
            // tied to the plugin rather than to a message.
            final HashMap<String, Object> map = new HashMap<>(1);
            map.put("agent_id",agentId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            StatisticsUtils.viewEvent(owner, "b_smartassistant_ob63vden_mv","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportPhotoPluginMV error:" + e);
        }
    }

    /**
     * 拍照插件点击
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportPhotoPluginClick(Object owner,String agentId){
        try{
            final HashMap<String, Object> map = new HashMap<>(1);
            map.put("agent_id",agentId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            // This is the click counterpart of the photo plugin exposure: it has the same id stem
            // and cid, and its label set is agent_id alone.
            StatisticsUtils.clickEvent(owner, "b_smartassistant_ob63vden_mc","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportPhotoPluginMC error:" + e);
        }
    }

    /**
     * 提示消息曝光
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportHintMsgShow(Object owner,String agentId){
        try{
            HashMap<String,Object> map = new HashMap<>(1);
            map.put("agent_id",agentId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            // The hint exposure and the hint option click below use different id stems, so they
            // are not an _mv/_mc pair of one id.
            StatisticsUtils.viewEvent(owner, "b_smartassistant_rrn3j1ec_mv","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportHintMsgShow error:" + e);
        }
    }


    /**
     * 交互卡片消息-点击
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportInteractMsgSelectionClick(Object owner,String agentId,long msgId,String intentType,int actionType){
        try{
            // actionType is boxed as an Integer and intentType is stored as given, alongside
            // agent_id and the long message_id.
            HashMap<String,Object> map = new HashMap<>(4);
            map.put("agent_id",agentId);
            map.put("message_id",msgId);
            map.put("intent_type",intentType);
            map.put("action_type",actionType);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            StatisticsUtils.clickEvent(owner, "b_smartassistant_torxx41e_mc","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportInteractMsgSelectionClick error:" + e);
        }
    }

    /**
     * 提示消息-选项点击
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportHintMsgSelectionClick(Object owner,String agentId){
        try{
            HashMap<String,Object> map = new HashMap<>(1);
            map.put("agent_id",agentId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            StatisticsUtils.clickEvent(owner, "b_smartassistant_xan2i30b_mc","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportHintMsgSelectionClick error:" + e);
        }
    }

    /**
     * 重写对话-发送按钮-曝光
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportRewriteDialogSendView(Object owner,String agentId,String messageId){
        try{
            // Here messageId arrives as a String, so message_id carries text rather than the Long
            // used by the bottom bar and interact events.
            HashMap<String,Object> map = new HashMap<>(1);
            map.put("agent_id",agentId);
            map.put("message_id",messageId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            // The exposure and the click for the rewrite send button use different id stems,
            // unlike the bottom bar pair.
            StatisticsUtils.viewEvent(owner, "b_smartassistant_bi72w6kg_mv","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportRewriteDialogSendButtonMV error:" + e);
        }
    }

    /**
     * 重写对话-发送按钮-点击
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportRewriteDialogSendClick(Object owner,String agentId,String messageId){
        try{
            HashMap<String,Object> map = new HashMap<>(1);
            map.put("agent_id",agentId);
            map.put("message_id",messageId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            StatisticsUtils.clickEvent(owner, "b_smartassistant_ylsx0l4p_mc","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportRewriteDialogSendButtonMC error:" + e);
        }
    }

    /**
     * 历史对话-发送按钮-曝光
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportHistoryDialogView(Object owner,String agentId){
        try{
            // Only agent_id is sent for this exposure. The matching click below adds a user id and
            // the preference labels.
            HashMap<String,Object> map = new HashMap<>(1);
            map.put("agent_id",agentId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            StatisticsUtils.viewEvent(owner, "b_smartassistant_kvlsxtgt_mv","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportHistoryDialogMV error:" + e);
        }
    }

    /**
     * 历史对话-发送按钮-点击
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportHistoryDialogSendClick(Object owner,String agentId,long userId,String userPreferenceChosen,JSONArray userPreferenceReject){
        try{
            // userId is boxed as a Long, and userPreferenceReject goes in as the JSONArray object
            // itself, so how createValLab treats non-primitive values decides how the rejected
            // list is sent.
            HashMap<String,Object> map = new HashMap<>(4);
            map.put("agent_id",agentId);
            map.put("user_id",userId);
            map.put("user_preference_chosen",userPreferenceChosen);
            map.put("user_preference_reject",userPreferenceReject);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            StatisticsUtils.clickEvent(owner, "b_smartassistant_kvlsxtgt_mc","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportHistoryDialogSendButtonMC error:" + e);
        }
    }

    /**
     * AI消息栏重新生成点击
     */
    public static void reportMsgItemRegenerateClick(Object owner,SessionContext sessionContext,String messageId){
        // Both the agent id and the cid are read from the context, so a null context returns
        // before any map is built and no event is sent.
        if (sessionContext == null) {
            return;
        }
        try{
            HashMap<String,Object> map = new HashMap<>(2);
            // A missing AgentInfo still reports the event, with agent_id set to an empty string.
            map.put("agent_id",sessionContext.getAgentInfo() == null ? "": sessionContext.getAgentInfo().agentId);
            map.put("message_id",messageId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            // The cid comes from the session rather than the fixed cid used above, so the event is
            // attributed to whatever page the context reports.
            StatisticsUtils.clickEvent(owner, "b_smartassistant_yh83ajq1_mc",sessionContext.getCid(), labs);
        }catch (Exception e){
            LogUtil.logDebug("reportMsgItemRegenerateClick error:" + e);
        }
    }

    /**
     * 音乐消息卡片曝光
     */
    public static void reportMusicMsgItemShow(Object owner,SessionContext sessionContext,String messageId){
        // This uses the same null handling as the regenerate report: no event without a context,
        // and an empty agent_id without AgentInfo.
        if (sessionContext == null) {
            return;
        }
        try{
            HashMap<String,Object> map = new HashMap<>(2);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            map.put("message_id",messageId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            // The music card exposure and the click below share one id stem, differing only in the
            // _mv and _mc suffixes.
            StatisticsUtils.viewEvent(owner, "b_smartassistant_gzire8y5_mv",sessionContext.getCid(), labs);
        }catch (Exception e){
            LogUtil.logDebug("reportMusicMsgItemShow error:" + e);
        }
    }

    /**
     * 音乐消息卡片点击
     */
    public static void reportMusicMsgItemClick(Object owner,SessionContext sessionContext,String messageId){
        if (sessionContext == null) {
            return;
        }
        try{
            HashMap<String,Object> map = new HashMap<>(2);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            map.put("message_id",messageId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            // The click is sent under the session's cid, matching the exposure, so both land on
            // the same page.
            StatisticsUtils.clickEvent(owner, "b_smartassistant_gzire8y5_mc",sessionContext.getCid(), labs);
        }catch (Exception e){
            LogUtil.logDebug("reportMusicMsgItemClick error:" + e);
        }
    }

    /**
     * 音乐消息卡片播放时长
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportMusicPlayDuration(Object owner,String agentId,long msgId,float playDurationPercent,long totalTime){
        try{
            // playDurationPercent is boxed as a Float and totalTime as a Long, with no range
            // check, so whatever values the caller computes are sent unchanged.
            HashMap<String,Object> map = new HashMap<>(4);
            map.put("agent_id",agentId);
            map.put("message_id",msgId);
            map.put("total_time",totalTime);
            map.put("play_duration_percent",playDurationPercent);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            // The playback measurement goes out through clickEvent, not viewEvent, under the fixed
            // cid.
            StatisticsUtils.clickEvent(owner, "b_smartassistant_1348yxvm_mc","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportMusicPlayDuration error:" + e);
        }
    }

    /**
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportMsgThumbStepModuleView(Object owner,String agentId,String agentType,long msgId){
        try{
            // agent_type joins agent_id and message_id as a third label.
            HashMap<String,Object> map = new HashMap<>(2);
            map.put("agent_id",agentId);
            map.put("message_id",msgId);
            map.put("agent_type",agentType);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            // One call sends two exposure events with different ids that share the same labs map
            // and cid. If the first call throws, the catch skips the second.
            StatisticsUtils.viewEvent(owner, "b_smartassistant_fpuic5qt_mv","c_smartassistant_w5ho3tjk", labs);
            StatisticsUtils.viewEvent(owner, "b_smartassistant_djf6wmlf_mv","c_smartassistant_w5ho3tjk", labs);
        }catch (Exception e){
            LogUtil.logDebug("reportMsgThumbStepModuleView error:" + e);
        }
    }

    /**
     * 检索消息卡片曝光
     */
    public static void reportUseSearchMsgItemShow(Object owner,SessionContext sessionContext,String messageId){
        // This is the same context pattern as the music card: no context means no event, and no
        // AgentInfo means an empty agent_id.
        if (sessionContext == null) {
            return;
        }
        try{
            HashMap<String,Object> map = new HashMap<>(2);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            map.put("message_id",messageId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            StatisticsUtils.viewEvent(owner, "b_smartassistant_2iyei4pf_mv",sessionContext.getCid(), labs);
        }catch (Exception e){
            LogUtil.logDebug("reportUseSearchMsgItemShow error:" + e);
        }
    }

    /**
     * 检索消息卡片-搜索链接-点击
     */
    public static void reportUseSearchMsgItemLinkClick(Object owner,SessionContext sessionContext,String messageId){
        if (sessionContext == null) {
            return;
        }
        try{
            HashMap<String,Object> map = new HashMap<>(2);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            map.put("message_id",messageId);

            final Map<String, Object> labs = StatisticsUtils.createValLab(map);
            // The search link click uses its own id stem, not the exposure's, and is sent under
            // the session's cid.
            StatisticsUtils.clickEvent(owner, "b_smartassistant_22nt4ewb_mc",sessionContext.getCid(), labs);
        }catch (Exception e){
            LogUtil.logDebug("reportUseSearchMsgItemLinkClick error:" + e);
        }
    }

    /**
     * 智能体点击
     * cid: c_smartassistant_w5ho3tjk
     */
    public static void reportAgentClick(Object owner,AgentInfo agentInfo){
        // There is no try block here, so an exception from createValLab or clickEvent reaches the
        // caller, unlike every other method in the class.
        final Map<String, Object> map = new HashMap<>(1);
        // A null agentInfo still sends the click, with an empty agent_id.
        map.put("agent_id",agentInfo == null ? "":agentInfo.agentId);

        final Map<String, Object> labs = StatisticsUtils.createValLab(map);
        StatisticsUtils.clickEvent(owner, "b_smartassistant_3ai76j9t_mc","c_smartassistant_w5ho3tjk", labs);
    }
}
