/*
 * Counts, at most once per day, how many game product directories had a dio file read during the
 * previous day. It stores the count and the day's start time in a metrics store. The daily guard
 * compares the stored day with yesterday's start. Each product folder under the app's game asset
 * directory that passes a name filter is scanned with a DioAccessChecker, and a folder counts as
 * active on its first qualifying file.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.meituan.android.cipstorage.utils.StorageLogger;
import com.meituan.android.cipstorage.utils.DateUtils;
import com.meituan.android.cipstoragemetrics.AppDirUtils;

import java.io.File;

@RequiresApi(api = Build.VERSION_CODES.O)
public class DioCleaner {
    /**
     * Set on each counting run from AppDirUtils, so it holds the last resolved app directory.
     */
    public static File appDir;
    public static final long processStartMillis = System.currentTimeMillis();

    /**
     * 统计昨日活跃的游戏数（被访问过dio）
     */
    public static void countLastActiveGames(Context context) {
        long begin = DateUtils.getYesterdayStartMillis();
        long end = DateUtils.getYesterdayEndMillis();

        CIPStorageCenter cs = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
        long lastCountDay = cs.getLong("last_active_game_count_timestamp", 0);
        // The stored value is the start of the day that was last counted. If it equals yesterday's
        // start, the count has already been made today.
        boolean isToday = (lastCountDay == begin);
        if (isToday) {
            StorageLogger.getInstance().log("DioCleaner", "countLastActiveGame 今天已统计过昨日游戏活跃数，不再统计");
            return;
        }

        appDir = AppDirUtils.getAppDir(context);
        if (appDir == null) {
            // Nothing is stored on this path, so a later call in the same day tries again.
            return;
        }

        StorageLogger.getInstance().log("DioCleaner", "countLastActiveGame begin");
        DioAccessChecker checker = new DioAccessChecker(context);

        int gameCount = 0;

        File gameProductDir = new File(appDir.getAbsolutePath() + "/files/cips/common/ddload/assets/game");
        if (gameProductDir.exists() && gameProductDir.isDirectory()) {
            File[] products = gameProductDir.listFiles();
            if (products != null && products.length > 0) {
                for (File product : products) {
                    String productId = product.getName();
                    // Only names with exactly three underscore-separated parts are considered.
                    // "g_abc_abc" passes, while "g_abc_xyz" (parts 2 and 3 differ) and "g_abc"
                    // (two parts) are skipped.
                    String[] productParts = productId.split("_");
                    if (productParts.length == 3) {
                        String cidType = productParts[1];
                        // Folders whose second part equals this fixed value are excluded from the
                        // count.
                        if (TextUtils.equals("mgc1w3ep8j576ufw", cidType)) {
                            continue;
                        }
                        String cid = productParts[2];
                        if (!TextUtils.equals(cidType, cid)) {
                            continue;
                        }
                        if (hasRecentlyAccessedDio(product, begin, end, checker)) {
                            gameCount++;
                            StorageLogger.getInstance().log("DioCleaner", "countLastActiveGame 游戏", cidType, "昨天被访问");
                        }
                    }
                }
            }
        }
        // The day is recorded even when the game directory is missing or empty, so such a day
        // still stores a count of zero and is not counted again.
        cs.setLong("last_active_game_count_timestamp", begin);
        cs.setInteger("last_active_game_count", gameCount);
        StorageLogger.getInstance().log("DioCleaner", "countLastActiveGame end，last_active_game_count:", gameCount);
    }

    /**
     * Looks exactly two levels deep: each child of parentDir is listed, and the files inside it
     * are tested. Files placed directly in parentDir are skipped, because listing a plain file
     * yields null. Returns true at the first dio file accessed within [begin, end].
     */
    public static boolean hasRecentlyAccessedDio(File parentDir, long begin, long end, DioAccessChecker checker) {
        if (!parentDir.exists() || !parentDir.isDirectory()) {
            StorageLogger.getInstance().log("DioCleaner", "checkGameDioAccessTime mgcDioDir not exists", parentDir.getAbsolutePath());
            return false;
        }
        File[] childDirs = parentDir.listFiles();
        if (childDirs == null || childDirs.length <= 0) {
            StorageLogger.getInstance().log("DioCleaner", "checkGameDioAccessTime mgcDioDir is empty", parentDir.getAbsolutePath());
            return false;
        }
        for (File childDir : childDirs) {
            File[] dioFiles = childDir.listFiles();
            if (dioFiles != null && dioFiles.length > 0) {
                for (File dioFile : dioFiles) {
                    if (DioAccessChecker.isDioFile(dioFile)) {
                        if (checker.isAccessedBetween(dioFile, begin, end)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
