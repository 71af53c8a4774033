/*
 * Supplies the app and device identity values used in log reporting: a cached version name from
 * the PackageManager, a numeric version code built from that name's digits, a device ID kept as a
 * random UUID in a file under Logan's path, and an Android ID. When the Android ID is unavailable,
 * a fixed value is returned and fallbackDeviceId is set. The synchronized getters share the static
 * fields, so a value loaded once is reused until it is replaced.
 */
package com.dianping.networklog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.meituan.android.privacy.interfaces.Privacy;

import java.io.File;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用信息便捷查询
 */
public class AppInfo {

    public static volatile String versionName;

    // 默认设备ID是否获取失败
    @VisibleForTesting
    public static volatile boolean fallbackDeviceId;

    @VisibleForTesting
    public static synchronized String getVersionName(Context context) {
        // Only an empty or null cache triggers a PackageManager lookup. A failed lookup leaves
        // null, which is turned into "" below, so the next call tries again.
        if (TextUtils.isEmpty(versionName)) {
            try {
                // 从 PackageManager 中读取 versionName 作为 version
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (versionName == null) {
            versionName = "";
        }

        return versionName;
    }

    public static boolean isTestApp() {
        return Logan.getAppId() == 10;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            String versionName = getVersionName(context);
            // Takes the first run of digits and dots. For "10.5.1-beta" the match is "10.5.1",
            // which becomes 1051. A name with no digits keeps 0, and a digit string beyond int
            // range makes parseInt throw, which also leaves 0.
            Pattern pattern = Pattern.compile("(\\d+\\.?)+");
            Matcher matcher = pattern.matcher(versionName);
            if (matcher.find()) {
                // 去掉版本号中的点
                versionCode = Integer.parseInt(matcher.group().replace(".", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean isFallbackId() {
        return fallbackDeviceId;
    }

    /**
     * 获取用于日志上报的设备ID，优先使用内存缓存，其次读取本地文件，都没有时生成新的
     * @return 设备ID
     */
    public static synchronized String getDeviceId() {
        // Only createDeviceId fills this cache, so an ID read from the file is not kept here and
        // is read from the file again on the next call.
        if (deviceId != null) {
            return deviceId;
        }

        String deviceId = FileIo.readFile(getIdFile());

        // readFile returns null for a missing or unreadable file and "" for an empty one; both
        // cases create a new ID.
        return TextUtils.isEmpty(deviceId) ?
                createDeviceId() : deviceId;
    }

    public static String getVersionCodeString(Context context) {
        return String.valueOf(getVersionCode(context));
    }

    /**
     * 获取设备ID对应的文件
     */
    @VisibleForTesting
    public static File getIdFile() {
        String fileLocation = Logan.getPath();
        if (TextUtils.isEmpty(fileLocation)) {
            // With no path, readFile gets null and writeFile skips the write, so a generated ID
            // lasts only in memory.
            return null;
        }

        File dir = new File(Logan.getPath());
        return new File(dir, ".lii");
    }

    public static String getAndroidId2(Context context) {
        String deviceId = "";

        try {
            deviceId = Privacy.createTelephonyManager(context, "logan").getAndroidId();
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // 获取失败时使用固定的默认ID
        fallbackDeviceId = true;
        return new String(new char[]{
                'C', 'G', 'U', '1', 'E', 'D', 'E', '1', 'P', 'q', 'R', 'c', 'f', 'f', 'k', 'p'
        });
    }

    public static synchronized String createDeviceId() {
        String uuid = UUID.randomUUID().toString();
        // The file is written before the memory cache is set. A failed write is swallowed by
        // FileIo, so the ID is still cached and returned.
        FileIo.writeFile(getIdFile(), uuid);

        AppInfo.deviceId = uuid;
        return uuid;
    }


    @VisibleForTesting
    public static volatile String deviceId;

}
