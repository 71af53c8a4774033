/*
 * Watches the external video media store and reports likely screen recordings to
 * UserBehaviorManager. start registers this observer for the external video uri and its
 * descendants, and stop unregisters it. On a video change with storage read permission, the newest
 * row is queried and judged by its file path. Without permission, a foreground app reports an
 * unconfirmed recording event, while a background app only records the current time as a suspected
 * recording.
 */
package com.meituan.like.android.common.monitor.behavior;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.user.UserBehaviorManager;
import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.base.lifecycle.LifecycleManager;

public class ScreenRecordingObserver extends ContentObserver {
    private static final String TAG = "ScreenRecordingObserver";
    private final ContentResolver contentResolver;

    public ScreenRecordingObserver(Handler handler, ContentResolver contentResolver) {
        super(handler);
        this.contentResolver = contentResolver;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // A null uri cannot be matched against the video prefix, so the change is ignored.
        if (uri == null) return;
        LogUtil.reportLoganWithTag(TAG, "onChange Media file changed: " + uri);
        // Only uris under the external video table go on. Other media changes are logged and
        // dropped.
        if (uri.toString().startsWith("content://media/external/video/media")) {
            // 检查权限
            if (ContextCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                checkForNewVideo(uri);
            } else { // 未获取读取权限，判断应用前后台
                boolean isForeground = LifecycleManager.getInstance().isForeground();
                LogUtil.reportLoganWithTag(TAG, "isForeground: " + isForeground);
                if (isForeground) {
                    // false marks the event as not confirmed by the file path, since the path
                    // cannot be read without permission.
                    UserBehaviorManager.getInstance().reportScreenRecordEvent(false);
                } else {
                    // 应用在后台，记录可疑录屏时间
                    UserBehaviorManager.getInstance().setSuspectedScreenRecordTime(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Decides by case-sensitive substrings of the path. For example, a path ending in
     * ScreenRecording_1.mp4 matches, but one containing screenrecording in lower case does not.
     */
    private boolean isScreenRecording(@NonNull String path, @Nullable String displayName, long duration, long size) {
        return path.contains("Screenshot") ||
                path.contains("screenshot") ||
                path.contains("ScreenRecording");
    }

    // 查询最新的视频文件，判断是否是录屏事件
    private void checkForNewVideo(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        // The query is sorted by date_added descending, so moveToFirst selects the most recently
        // added row under the changed uri.
        Cursor cursor = contentResolver.query(uri, projection, null, null, "date_added DESC");
        if (cursor != null && cursor.moveToFirst()) {
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

            String displayName = cursor.getString(nameColumn);
            String path = cursor.getString(dataColumn);
            long duration = cursor.getLong(durationColumn);
            long size = cursor.getLong(sizeColumn);
            LogUtil.logDebug(() -> TAG + " New video detected: " + displayName + ", path: " + path + ", duration: " + duration + ", size: " + size);
            if (isScreenRecording(path, displayName, duration, size)) {
                LogUtil.logDebug(TAG + " This is a screen recording file.");
                // true marks the event as confirmed by the path of the queried file.
                UserBehaviorManager.getInstance().reportScreenRecordEvent(true);
            } else {
                LogUtil.logDebug(TAG + " This is not a screen recording file.");
            }
            cursor.close();
        } else {
            // The cursor may be non-null but empty, and it is closed in that case too.
            if (cursor != null) {
                cursor.close();
            }
            LogUtil.logDebug(TAG + " cursor == null");
        }
    }

    public void start() {
        // Passing true for descendants makes changes to single-item uris under the table also call
        // onChange.
        contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    public void stop() {
        // Pairs with start. After this, the resolver delivers no more changes to this observer.
        contentResolver.unregisterContentObserver(this);
    }
}
