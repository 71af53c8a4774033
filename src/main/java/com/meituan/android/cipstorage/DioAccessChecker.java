/*
 * Decides whether a file was read inside a time window, using the filesystem's last-access time.
 * The first construction stores a "first access" timestamp in a named CIPStorageCenter store, and
 * later instances reuse it. Files whose access time is earlier than that timestamp are passed to a
 * stale-file handler and count as not accessed. The Gson serializer converts a channel map to and
 * from JSON for callers.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

@RequiresApi(api = Build.VERSION_CODES.O)
public class DioAccessChecker {
    public final CIPStorageCenter center;
    public final Context context;
    public final Gson gson = new Gson();

    /**
     * A TypeToken is needed because the generic map type is erased at runtime, and Gson would
     * otherwise not know the key and element types.
     */
    public final ValueSerializer<Map<Integer, Set<String>>> channelSetStore = new ValueSerializer<Map<Integer, Set<String>>>() {
        @Override
        public Map<Integer, Set<String>> deserializeFromString(String value) {
            Type type = new TypeToken<Map<Integer, Set<String>>>() {
            }.getType();
            return gson.fromJson(value, type);
        }

        @Override
        public String serializeAsString(Map<Integer, Set<String>> value) {
            return gson.toJson(value);
        }
    };

    /**
     * Fixed for the life of this instance; any value at or below zero in the store is replaced by
     * the current time on construction.
     */
    public final long firstAccessTime;

    public DioAccessChecker(Context context) {
        this.context = context;
        center = CIPStorageCenter.instance(context, "cips.dio.access");

        long firstAccess = center.getLong("cips.dio.access_first", -1);
        if (firstAccess <= 0) {
            firstAccess = System.currentTimeMillis();
            center.setLong("cips.dio.access_first", firstAccess);
        }
        firstAccessTime = firstAccess;
    }

    public static long getLastAccessTimeMillis(File file) {
        try {
            StructStat structStat = Os.stat(file.getAbsolutePath());
            // st_atime is in seconds, so multiplying by 1000 matches the milliseconds used
            // elsewhere; 1700000000 s becomes 1700000000000 ms.
            return structStat.st_atime * 1000L;
        } catch (ErrnoException e) {
            com.meituan.android.cipstorage.utils.StorageLogger.getInstance().log("getLastAccessTimeMillis error", e.getMessage());
            e.printStackTrace();
            // When stat fails, the modification time stands in for the access time.
            return file.lastModified();
        }
    }

    public boolean isAccessedBetween(File file, long startTimeMillis, long endTimeMillis) {
        long accessTime = getLastAccessTimeMillis(file);
        // Access older than the recorded first-access time means the file has not been touched
        // since tracking began, so it is handled as stale rather than judged against the window.
        if (accessTime < firstAccessTime || firstAccessTime <= 0) {
            com.meituan.dio.utils.DioFileUtils.handleStaleFile(file);
            return false;
        }
        // Both ends of the window are inclusive.
        return accessTime >= startTimeMillis && accessTime <= endTimeMillis;
    }

    public static boolean isDioFile(File file){
      // The extension test short-circuits, so only files without the ".dio" suffix are checked by
      // format.
      return file.getName().endsWith(".dio") || com.meituan.dio.DioFormat.isDioFile(file);
    }

}
