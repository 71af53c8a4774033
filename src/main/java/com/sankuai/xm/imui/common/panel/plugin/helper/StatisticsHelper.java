/*
 * Static reporters for the input panel's plugin analytics. Each builds a small map holding
 * agent_id, sent as an empty string when the session has no agent info, plus at most one extra
 * field. It then sends the map as a click or view event under a fixed event id and the session's
 * page name. A null SessionContext makes every method return without reporting, and any exception
 * is caught and printed, so callers such as plugin click handlers never fail because of reporting.
 */
package com.sankuai.xm.imui.common.panel.plugin.helper;

import com.meituan.like.android.common.utils.StatisticsUtils;
import com.sankuai.xm.imui.session.SessionContext;

import java.util.HashMap;

public class StatisticsHelper {
    /**
     * Called from the reset plugin's click handler with the plugin as o, only after the login
     * check passes.
     */
    public static void reportResetPluginClick(Object o, SessionContext sessionContext) {
        if (sessionContext == null) {
            return;
        }
        try {
            // The capacity of 1 matches the single agent_id entry; methods with an extra field use
            // 2.
            HashMap<String, Object> map = new HashMap<>(1);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            StatisticsUtils.clickEvent(o, "b_smartassistant_zsqzq21s_mc", sessionContext.getPageName(), StatisticsUtils.createValLab(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * View counterpart of reportResetPluginClick, with the same agent_id map and an event id that
     * differs only in its suffix.
     */
    public static void reportResetPluginShow(Object o, SessionContext sessionContext) {
        if (sessionContext == null) {
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<>(1);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            StatisticsUtils.viewEvent(o, "b_smartassistant_zsqzq21s_mv", sessionContext.getPageName(), StatisticsUtils.createValLab(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * buttonName is passed through unchanged; the reset dialog sends the label of whichever button
     * was tapped.
     */
    public static void reportResetPluginConfirmDialogClick(Object o, SessionContext sessionContext, String buttonName) {
        if (sessionContext == null) {
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<>(2);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            map.put("button_name", buttonName);
            StatisticsUtils.clickEvent(o, "b_smartassistant_dbfkrrxl_mc", sessionContext.getPageName(), StatisticsUtils.createValLab(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reset dialog reports this just before it builds and shows itself, so a dialog that is
     * never shown is never reported.
     */
    public static void reportResetPluginConfirmDialogShow(Object o, SessionContext sessionContext) {
        if (sessionContext == null) {
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<>(1);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            StatisticsUtils.viewEvent(o, "b_smartassistant_dbfkrrxl_mv", sessionContext.getPageName(), StatisticsUtils.createValLab(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reported for every logged-in click on the plot card plugin, including clicks where agent
     * info is missing.
     */
    public static void reportCreatePlotCardPluginClick(Object o, SessionContext sessionContext) {
        if (sessionContext == null) {
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<>(1);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            StatisticsUtils.clickEvent(o, "b_smartassistant_sjv23k00_mc", sessionContext.getPageName(), StatisticsUtils.createValLab(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * View counterpart of reportCreatePlotCardPluginClick, differing only in the event suffix and
     * the view call.
     */
    public static void reportCreatePlotCardPluginShow(Object o, SessionContext sessionContext) {
        if (sessionContext == null) {
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<>(1);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            StatisticsUtils.viewEvent(o, "b_smartassistant_sjv23k00_mv", sessionContext.getPageName(), StatisticsUtils.createValLab(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null inspirationreplyId is sent as an empty string, so the field is always present.
     */
    public static void reportAfflatusPluginItemClick(Object o, SessionContext sessionContext, String inspirationreplyId) {
        if (sessionContext == null) {
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<>(2);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            map.put("inspirationreply_id", inspirationreplyId == null ? "" : inspirationreplyId);
            StatisticsUtils.clickEvent(o, "b_smartassistant_0tmgcf90_mc", sessionContext.getPageName(), StatisticsUtils.createValLab(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same map as the item click above, sent as a view event.
     */
    public static void reportAfflatusPluginItemShow(Object o, SessionContext sessionContext, String inspirationreplyId) {
        if (sessionContext == null) {
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<>(2);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            map.put("inspirationreply_id", inspirationreplyId == null ? "" : inspirationreplyId);
            StatisticsUtils.viewEvent(o, "b_smartassistant_0tmgcf90_mv", sessionContext.getPageName(), StatisticsUtils.createValLab(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * button_status is "1" when booleanClose is true and "0" otherwise.
     */
    public static void reportAfflatusPluginClick(Object o, SessionContext sessionContext, boolean booleanClose) {
        if (sessionContext == null) {
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<>(2);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            map.put("button_status", booleanClose ? "1" : "0");
            StatisticsUtils.clickEvent(o, "b_smartassistant_8vi3d890_mc", sessionContext.getPageName(), StatisticsUtils.createValLab(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * scene_type is "0" when isFirst is true and "1" otherwise; the retry click reporter below
     * uses the same mapping.
     */
    public static void reportAfflatusPluginRetryShow(Object o, SessionContext sessionContext,  boolean isFirst) {
        if (sessionContext == null) {
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<>(2);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            map.put("scene_type", isFirst ? "0" : "1");
            StatisticsUtils.viewEvent(o, "b_smartassistant_c4qf5d23_mv", sessionContext.getPageName(), StatisticsUtils.createValLab(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click counterpart of the retry view event, with the same agent_id and scene_type fields.
     */
    public static void reportAfflatusPluginRetryClick(Object o, SessionContext sessionContext, boolean isFirst) {
        if (sessionContext == null) {
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<>(2);
            map.put("agent_id", sessionContext.getAgentInfo() == null ? "" : sessionContext.getAgentInfo().agentId);
            map.put("scene_type", isFirst ? "0" : "1");
            StatisticsUtils.clickEvent(o, "b_smartassistant_c4qf5d23_mc", sessionContext.getPageName(), StatisticsUtils.createValLab(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
