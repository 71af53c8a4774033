/*
 * Keeps visitor dialog progress in CIP storage: a round counter that stops at a configured limit,
 * and a flag that stays set once it is set.
 */
package com.meituan.like.android.im;

import com.meituan.like.android.common.horn.WowCommonHornConfigManager;
import com.meituan.like.android.common.utils.CIPStorageUtil;

public class VisitorGuideStore {

    private static final String KEY_VISITOR_DIALOG_ROUNDS = "visitor_agent_dialog_rounds";

    private static final String KEY_VISITOR_SINGLE_AGENT_DIALOG_TEN_ROUNDS = "visitor_single_agent_dialog_over_ten_rounds";

    /**
     * Read from Horn config once, when the class is initialized, with a default of 20, so later
     * config changes are not seen in this process.
     */
    public static final int LOGIN_GUIDE_COUNT = WowCommonHornConfigManager.getInstance().getInt("login_guide_count_for_all", 20);

    /**
     * 增加Agent访问对话轮数，不超过上限
     */
    public static void incrementDialogRounds() {
        int rounds = CIPStorageUtil.getInstance().getInteger(KEY_VISITOR_DIALOG_ROUNDS, 0);
        // With a limit of 20, a stored 19 becomes 20, and later calls leave it at 20.
        if (rounds < LOGIN_GUIDE_COUNT) {
            rounds ++;
            CIPStorageUtil.getInstance().setInteger(KEY_VISITOR_DIALOG_ROUNDS, rounds);
        }
    }

    /**
     * 判断是否超过上限
     */
    public static boolean isDialogRoundsReached() {
        // Uses >= so that a stored count above a lowered limit still counts as reached.
        return CIPStorageUtil.getInstance().getInteger(KEY_VISITOR_DIALOG_ROUNDS, 0) >= LOGIN_GUIDE_COUNT;
    }

    /**
     * 获取单个Agent是否访问超过10轮
     */
    public static boolean isSingleAgentOverTenRounds() {
        return CIPStorageUtil.getInstance().getBoolean(KEY_VISITOR_SINGLE_AGENT_DIALOG_TEN_ROUNDS, false);
    }

    /**
     * 更新单个Agent是否访问超过10轮状态为已访问超过10轮
     */
    public static void markSingleAgentOverTenRounds() {
        // No method here sets the flag back to false.
        CIPStorageUtil.getInstance().setBoolean(KEY_VISITOR_SINGLE_AGENT_DIALOG_TEN_ROUNDS, true);
    }
}
