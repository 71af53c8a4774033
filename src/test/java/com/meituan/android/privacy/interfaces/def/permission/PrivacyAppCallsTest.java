package com.meituan.android.privacy.interfaces.def.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.meituan.android.privacy.interfaces.PermissionCallbackMain;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.privacy.PrivacyPrefs;
import com.meituan.msi.MSIAppContext;
import com.meituan.msi.module.OnScreenCaptureEvent;
import com.meituan.msi.module.ScreenCaptureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * From the app's start: DefActLcListener, attached to the application by the start, ends a destroyed activity's
 * queued requests; Privacy.createContentResolver reads the media rows the screenshot check asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAppCallsTest {

    private static MainApplication start() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        app.startApp(true);
        return app;
    }

    @Test
    public void destroyedActivityEndsItsQueuedRequests() {
        start();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        List<Integer> results = new ArrayList<>();
        Privacy.createPermissionGuard().requestPermission(activity, "Microphone", "biz", (PermissionCallbackMain) (id, r) -> results.add(r));
        Privacy.createPermissionGuard().requestPermission(activity, "Camera", "biz", (PermissionCallbackMain) (id, r) -> results.add(r));
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // The request on screen ends with its fragment, the queued one through DefActLcListener: both with -17.
        assertEquals(java.util.Arrays.asList(-17, -17), results);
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
        MainApplication app = start();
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
