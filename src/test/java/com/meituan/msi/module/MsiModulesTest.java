/*
 * Robolectric tests of MSI modules that push events to a page: screenshots spotted through
 * MediaStore changes, window info on resume and on an orientation change, login status changes and
 * headset plug broadcasts. setUp registers FakeMediaProvider under the MediaStore authority,
 * creates an MSCActivity and records every event the container's dispatcher emits as a name and
 * data pair in events. lastEvent returns the data of the newest event with a given name. Tests
 * clear events between steps, so a null from lastEvent afterwards shows that no such event was
 * sent after the clear.
 */
package com.meituan.msi.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.msc.MSCHelper;
import com.meituan.like.android.common.msc.WowMSCActivity;
import com.meituan.msc.MscTestEnv;
import com.meituan.msc.modules.container.MSCActivity;
import com.meituan.msi.api.systeminfo.WindowInfoChangeResponse;
import com.meituan.msi.dispather.EventDispatcher;
import com.meituan.msi.dispather.MsiDispatcher;
import com.meituan.msi.user.OnUserLoginStatusChangeEvent;
import com.meituan.msi.util.JsonUtils;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsiModulesTest {
    /**
     * MediaStore as the phone has it after a screenshot: the newest image is "Screenshot_1.png".
     */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Both fields are static and mutable, so a test can change what the next query answers; a
         * test that changes them puts them back.
         */
        public static String displayName = "Screenshot_1.png";
        public static String bucket = "Screenshots";

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets the same single row, whatever uri, projection or selection is asked
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATE_ADDED});
            // DATE_MODIFIED is the current time in seconds, so the row reads as an image written
            // just now; the path is built from bucket and name, e.g.
            // /sdcard/Pictures/Screenshots/Screenshot_1.png.
            cursor.addRow(new Object[]{"/sdcard/Pictures/" + bucket + "/" + displayName, bucket, displayName, "image/png",
                    System.currentTimeMillis() / 1000L, 0L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private MsiDispatcher dispatcher;
    /**
     * Each entry is {name, data} in the order the dispatcher emitted them.
     */
    private final List<Object[]> events = new ArrayList<>();

    @Before
    public void setUp() {
        MscTestEnv.init();
        // Registered before the activity is built, so any MediaStore query the container makes
        // reaches this provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wow://www.app.example/msc?appId=appModules&targetPath=/pages/index/index"));
        // Only create() runs, so the activity is never resumed here; the window-info test calls
        // dispatcher.onResume itself.
        MSCActivity activity = Robolectric.buildActivity(MSCActivity.class, intent).create().get();
        dispatcher = activity.getLifecycleHandler().getMsiDispatcher();
        dispatcher.addEventListener(new EventDispatcher.EventListener() {
            @Override
            public void onEvent(String scope, String name, Object data) {
                events.add(new Object[]{name, data});
            }
        });
    }

    private Object lastEvent(String name) {
        // Walks from the end so the newest event of that name wins when there are several.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (name.equals(events.get(i)[0])) {
                return events.get(i)[1];
            }
        }
        return null;
    }

    @Test
    public void newScreenshotIsReported() {
        // A change notice on the external images URI makes the screenshot watcher query
        // MediaStore, which answers with Screenshot_1.png in Screenshots.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        OnScreenCaptureEvent.ScreenCaptureInfo info = (OnScreenCaptureEvent.ScreenCaptureInfo) lastEvent(OnScreenCaptureEvent.EVENT_NAME);
        assertNotNull(info);
        assertEquals("Screenshot_1.png", info.displayName);

        // the same file is not reported twice, and a photo is no screenshot
        events.clear();
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A camera photo in the Camera bucket is offered next.
        FakeMediaProvider.displayName = "IMG_2.jpg";
        FakeMediaProvider.bucket = "Camera";
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Restored before the assertion so the static fields hold the screenshot row again,
        // whatever happens afterwards.
        FakeMediaProvider.displayName = "Screenshot_1.png";
        FakeMediaProvider.bucket = "Screenshots";
        assertEquals(null, lastEvent(OnScreenCaptureEvent.EVENT_NAME));
    }

    @Test
    public void windowInfoIsPublishedOnResumeAndWhenTheOrientationChanges() {
        // The first onResume publishes window info; a second one with nothing changed is expected
        // to publish none.
        dispatcher.onResume();
        WindowInfoChangeResponse first = (WindowInfoChangeResponse) lastEvent("onWindowInfoChange");
        assertNotNull(first);
        events.clear();
        dispatcher.onResume();
        assertEquals(null, lastEvent("onWindowInfoChange"));

        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change with landscape orientation publishes fresh window info whose
        // orientation is "landscape".
        dispatcher.dispatchContainerEvent("onConfigurationChanged", landscape);
        assertEquals("landscape", ((WindowInfoChangeResponse) lastEvent("onWindowInfoChange")).orientation);
    }

    /**
     * The app's login handler tells the mini-programs of a login and a logout; the page hears each
     * as onUserLoginStatusChange with the new state.
     */
    @Test
    public void loginAndLogoutReachThePageAsLoginStatusChange() throws Exception {
        User user = new User();
        user.id = 12;
        user.token = "t-12";
        user.username = "dan";
        // Logs in through UserCenter directly; the event reaches the page later, so the test waits
        // for it rather than checking at once.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        AppStart.await(() -> lastEvent(OnUserLoginStatusChangeEvent.EVENT_NAME) != null);
        assertTrue(((OnUserLoginStatusChangeEvent.LoginStatus) lastEvent(OnUserLoginStatusChangeEvent.EVENT_NAME)).isLogin);

        events.clear();
        // The logout is awaited in the same way, and the event must now carry isLogin false.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).positiveLogout();
        AppStart.await(() -> lastEvent(OnUserLoginStatusChangeEvent.EVENT_NAME) != null);
        assertFalse(((OnUserLoginStatusChangeEvent.LoginStatus) lastEvent(OnUserLoginStatusChangeEvent.EVENT_NAME)).isLogin);
    }

    /**
     * The page of one container listens for onAudioDeviceChange (the app's /msc link opens both
     * containers): it hears a plug and an unplug, the other container hears nothing, and once its
     * container is closed no receiver is left for a plug.
     */
    @Test
    public void headsetPlugReachesThePageThatListensUntilItsContainerCloses() {
        List<List<Object>> heard = new ArrayList<>();
        List<ActivityController<WowMSCActivity>> containers = new ArrayList<>();
        // Opens two WowMSCActivity containers, one from the app's user link and one from its about
        // link.
        for (String url : new String[]{MSCHelper.buildUserUrl(), MSCHelper.buildAboutUrl()}) {
            ActivityController<WowMSCActivity> container = Robolectric.buildActivity(WowMSCActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
            List<Object> pageEvents = new ArrayList<>();
            // Each container gets its own list, so the test can tell which page heard each device
            // change.
            container.get().getLifecycleHandler().getMsiDispatcher().addEventListener((scope, name, data) -> {
                if ("onAudioDeviceChange".equals(name)) {
                    pageEvents.add(data);
                }
            });
            containers.add(container);
            heard.add(pageEvents);
        }
        // Only the first container's page subscribes, by invoking onAudioDeviceChange with a
        // callback that does nothing.
        containers.get(0).get().getLifecycleHandler().getMsiDispatcher().invoke(null, "onAudioDeviceChange", null, response -> { });

        Intent plug = new Intent(AudioManager.ACTION_HEADSET_PLUG);
        // State 1 is sent first, then 0, each followed by a looper drain so the receiver has run
        // before the next broadcast.
        for (int state : new int[]{1, 0}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(plug).putExtra("state", state));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, heard.get(0).size());
        for (int i = 0; i < 2; i++) {
            // The event is turned to JSON so its type and status fields can be read without
            // knowing its class.
            JsonObject event = JsonParser.parseString(JsonUtils.toJson(heard.get(0).get(i))).getAsJsonObject();
            assertEquals("cable", event.get("type").getAsString());
            // status is 1 - i: the first event, from state 1, has status 1 and the second, from
            // state 0, has status 0; both have type "cable".
            assertEquals(1 - i, event.get("status").getAsInt());
        }
        // The second container never subscribed, so its list stays empty.
        assertTrue(heard.get(1).isEmpty());

        for (ActivityController<WowMSCActivity> container : containers) {
            // Each container goes through pause, stop and destroy, in that order.
            container.pause().stop().destroy();
        }
        // Once both containers are destroyed, no registered receiver matches the plug intent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(plug).isEmpty());
        // A last plug after the close must reach no page and must not throw; nothing further is
        // asserted.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(plug).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
