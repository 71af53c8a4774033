package com.meituan.android.privacy.interfaces.def.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.meituan.android.privacy.interfaces.PermissionCallbackMain;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.msi.MSIAppContext;
import com.meituan.msi.module.OnScreenCaptureEvent;
import com.meituan.msi.module.ScreenCaptureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * DefActLcListener, attached to the application as the start does, ends a destroyed activity's queued
 * requests; Privacy.createContentResolver reads the media rows the screenshot check asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyAppCallsTest {

    @Test
    public void destroyedActivityEndsItsQueuedRequests() {
        DefActLcListener.getInstance().attachToApplication(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        List<Integer> results = new ArrayList<>();
        Privacy.createPermissionGuard().requestPermission(activity, "Microphone", "biz", (PermissionCallbackMain) (id, r) -> results.add(r));
        Privacy.createPermissionGuard().requestPermission(activity, "Camera", "biz", (PermissionCallbackMain) (id, r) -> results.add(r));
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(-17, (int) results.get(0));
        assertFalse(DefaultPermissionGuard.getInstance().activityHandlers.containsKey(activity));
    }

    /** One media row, as the system's image collection answers. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.DATE_ADDED});
            cursor.addRow(new Object[]{"/sdcard/Pictures/Screenshots/Screenshot_1.png", "Screenshots", "Screenshot_1.png",
                    "image/png", System.currentTimeMillis() / 1000L, 0L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contentResolverReadsTheLatestScreenshot() {
        Application app = RuntimeEnvironment.getApplication();
        MSIAppContext.init(app);
        Robolectric.setupContentProvider(MediaProvider.class, "test.media");
        OnScreenCaptureEvent event = new OnScreenCaptureEvent();
        event.register(app, null);
        OnScreenCaptureEvent.ScreenCaptureInfo info = ScreenCaptureUtils.queryLatestScreenshot(
                Uri.parse("content://test.media/images"), event, System.currentTimeMillis() / 1000L);
        assertNotNull(info);
        assertEquals("Screenshot_1.png", info.displayName);
        assertEquals("Screenshots", info.bucketName);
    }
}
