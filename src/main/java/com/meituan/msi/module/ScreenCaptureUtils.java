/*
 * Helpers that decide whether the newest image in a media store collection looks like a fresh
 * screenshot. queryLatestScreenshot reads the most recent row and works out its timestamp. It
 * rejects the row when it is older than a device-dependent threshold, and accepts it only when the
 * display or bucket name matches a keyword. The keyword and brand lists come from remote settings
 * when those lists are non-empty, and otherwise from the built-in arrays. The other helpers pick
 * the threshold and check the permission and the device brand.
 */
package com.meituan.msi.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.privacy.interfaces.PrivacyContentResolver;
import com.meituan.msi.MSIAppContext;
import com.meituan.msi.log.MsiLog;
import com.meituan.msi.util.MsiSettings;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ScreenCaptureUtils {

    /**
     * Default keywords, all lowercase, because names are lowercased before matching.
     */
    public static final String[] screenshotKeywords = {
            // 英文小写
            "screenshot",
            // 中文
            "截屏",
            "截图",
            // 英文下划线
            "screen_shot",
            // 英文中划线
            "screen-shot",
            // 英文空格
            "screen shot",
            "screencapture",
            // 英文下划线
            "screen_capture",
            // 英文中划线
            "screen-capture",
            // 英文空格
            "screen capture",
            "screencap",
            // 英文下划线
            "screen_cap",
            // 英文中划线
            "screen-cap",
            // 英文空格
            "screen cap",
            // 复数形式 (screenshots)：
            "screenshots"
    };

    /**
     * Default lowercase brand list, used by isOemDevice when the settings list is null or empty.
     */
    public static final String[] oemBrands = {"oppo", "oneplus"};

    public static boolean isLegacyAndroid() {
        // True for API level 24 (Android 7.0) and below.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N;
    }

    public static boolean hasStoragePermission(Context context) {
        // True only when a permission guard exists and reports a positive result for storage read.
        // A missing guard counts as no permission.
        return !(Privacy.createPermissionGuard() == null ||
                Privacy.createPermissionGuard().checkPermission(context, "Storage.read", "pt-a392008eacb6c61b") <= 0);
    }

    public static boolean isOppoAndroid11Plus() {
        return "OPPO".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static List<String> getScreenshotKeywords() {
        // A non-empty remote list replaces the defaults entirely instead of adding to them. The
        // defaults are returned as a new mutable copy.
        List<String> defaultKeywords = new LinkedList<>(Arrays.asList(screenshotKeywords));
        List<String> remoteConfig = MsiSettings.getInstance().screenshotKeywords;
        if (remoteConfig == null || remoteConfig.isEmpty()) {
            return defaultKeywords;
        }
        return remoteConfig;
    }

    public static List<String> getOemBrands() {
        List<String> defaultBrands = new LinkedList<>(Arrays.asList(oemBrands));
        List<String> remoteConfig = MsiSettings.getInstance().oemBrands;
        if (remoteConfig == null || remoteConfig.isEmpty()) {
            return defaultBrands;
        }
        return remoteConfig;
    }

    public static int getIntervalThreshold() {
        if (isOppoAndroid11Plus()) {
            // A fixed value of 6 applies whenever isOppoAndroid11Plus holds, and it takes priority
            // over both settings values.
            return 6;
        }
        // Older releases use a separate configured interval. The result is compared with
        // currentTime minus dateTaken, where dateTaken holds seconds.
        return isLegacyAndroid() ? MsiSettings.getInstance().legacyScreenshotInterval : MsiSettings.getInstance().screenshotInterval;
    }

    public static boolean isOemDevice() {
        try {
            List<String> oemBrands = getOemBrands();
            // The substring check on the brand works even when the list is empty. List entries
            // must match the lowercased brand, manufacturer or model exactly. Any exception, such
            // as a null build field, gives false.
            return Build.BRAND.toLowerCase().contains("oppo") ||
                    oemBrands.contains(Build.BRAND.toLowerCase()) ||
                    oemBrands.contains(Build.MANUFACTURER.toLowerCase()) ||
                    oemBrands.contains(Build.MODEL.toLowerCase());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isScreenshotName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        String name = filePath.toLowerCase();
        for (String keyword : getScreenshotKeywords()) {
            // Matching works in both directions. "Screenshot_01.png" lowercases to a name that
            // contains "screenshot", and a name such as "screen" also passes because the keyword
            // "screenshot" contains it.
            if (name.contains(keyword) || keyword.contains(name)) {
                return true;
            }
        }

        return false;
    }

    @SuppressLint("Range")
    public static OnScreenCaptureEvent.ScreenCaptureInfo queryLatestScreenshot(Uri externalContentUri, OnScreenCaptureEvent screenCaptureEvent, long currentTime) {
        Cursor cursor = null;
        OnScreenCaptureEvent.ScreenCaptureInfo dataResult = null;
        // Every exception inside is swallowed, so a failure returns null.
        try {
            // Return early when capture detection is switched off.
            if (!screenCaptureEvent.isCaptureEnabled()) {
                return null;
            }
            PrivacyContentResolver cr = Privacy.createContentResolver(MSIAppContext.getContext(), "pt-a392008eacb6c61b");
            if (cr == null) {
                return null;
            }
            // On Android 11 and later the query carries a limit parameter. Earlier releases sort
            // by modification date, newest first, and add LIMIT 1 to the sort order.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                cursor = cr.query(externalContentUri.buildUpon().appendQueryParameter("limit", "").build(), null, null, null, null);
            } else {
                String sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC LIMIT 1";
                cursor = cr.query(externalContentUri, null, null, null, sortOrder);
            }

            // Only the first row is read, and an empty result leaves dataResult null.
            if (cursor != null && cursor.moveToFirst()) {
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
                long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                // A zero modification date falls back to the date added.
                if (dateTaken == 0L) {
                    dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                }

                // When isOppoAndroid11Plus holds and the date is still zero, the file's
                // last-modified time is used, converted from milliseconds to seconds. Files whose
                // name starts with .pending are skipped because they are still being written.
                if (isOppoAndroid11Plus() && !TextUtils.isEmpty(data)) {
                    File file = new File(data);
                    if (dateTaken == 0L) {
                        dateTaken = file.lastModified() / 1000L;
                    }
                    // 正在进行读写此文件
                    if (file.getName().startsWith(".pending")) {
                        return null;
                    }
                }

                // Example: currentTime 1000 and dateTaken 995 give a delta of 5, which passes a
                // threshold of 6. A dateTaken of 990 gives 10 and is rejected.
                long delta = currentTime - dateTaken;
                if (delta > getIntervalThreshold()) {
                    MsiLog.log("事件间隔为：" + delta + "本机允许的时间间隔为" + getIntervalThreshold());
                    return null;
                }

                // At least one of the two names must be non-empty, and a keyword match on either
                // one builds the result. Otherwise null is returned.
                if (!TextUtils.isEmpty(displayName) || !TextUtils.isEmpty(bucketName)) {
                    if (isScreenshotName(displayName) || isScreenshotName(bucketName)) {
                        dataResult = new OnScreenCaptureEvent.ScreenCaptureInfo();
                        dataResult.displayName = displayName;
                        dataResult.filePath = data;
                        dataResult.mimeType = mimeType;
                        dataResult.dateTaken = dateTaken;
                        dataResult.bucketName = bucketName;
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // The cursor is closed on every path, including the early returns inside the try.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }

        return dataResult;
    }

    /**
     * Keeps filePath up to and including its last slash and appends displayName, so
     * "/sdcard/Pictures/a.png" with "b.png" gives "/sdcard/Pictures/b.png". Returns an empty
     * string when either value is empty or filePath has no slash.
     */
    public static String buildFilePath(OnScreenCaptureEvent.ScreenCaptureInfo screenCaptureInfo) {
        if (!(TextUtils.isEmpty(screenCaptureInfo.filePath) || TextUtils.isEmpty(screenCaptureInfo.displayName))) {
            int index = screenCaptureInfo.filePath.lastIndexOf("/");
            if (index > -1 && index < screenCaptureInfo.filePath.length()) {
                return screenCaptureInfo.filePath.substring(0, index + 1) + screenCaptureInfo.displayName;
            }
        }
        return "";
    }
}
