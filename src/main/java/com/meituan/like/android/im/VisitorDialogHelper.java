/*
 * Counts guest chat rounds in persistent storage against a remotely configured limit, and keeps a
 * separate persistent flag for a single long conversation. The count only grows up to the limit,
 * so isDialogRoundsReached turns true once the stored count reaches it.
 */
package com.meituan.like.android.im;

import com.meituan.like.android.common.horn.WowCommonHornConfigManager;
import com.meituan.like.android.common.utils.CIPStorageUtil;

public class VisitorDialogHelper {
    /**
     * Read once when the class loads, with a default of 20, so later config changes are not seen
     * in the same process.
     */
    public static final int loginGuideCount = WowCommonHornConfigManager.getInstance()
            .getInt("login_guide_count_for_all", 20);

    public static void incrementDialogRounds() {
        int existDialogRounds = CIPStorageUtil.getInstance()
                .getInteger("visitor_agent_dialog_rounds", 0);
        // Stops at the limit: with a limit of 20, a stored 19 becomes 20, and a later call finds
        // 20 and writes nothing.
        if (existDialogRounds < loginGuideCount) {
            CIPStorageUtil.getInstance()
                    .setInteger("visitor_agent_dialog_rounds", ++existDialogRounds);
        }
    }

    public static boolean isDialogRoundsReached() {
        return CIPStorageUtil.getInstance()
                .getInteger("visitor_agent_dialog_rounds", 0) >= loginGuideCount;
    }

    public static boolean isSingleDialogOverTenRounds() {
        return CIPStorageUtil.getInstance()
                .getBoolean("visitor_single_agent_dialog_over_ten_rounds", false);
    }

    public static void markSingleDialogOverTenRounds() {
        // Sets the flag to true, and nothing here ever clears it.
        CIPStorageUtil.getInstance()
                .setBoolean("visitor_single_agent_dialog_over_ten_rounds", true);
    }
}
