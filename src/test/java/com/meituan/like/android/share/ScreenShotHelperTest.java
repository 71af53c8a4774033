/*
 * Checks that a new screenshot taken while a chat page is open leads to the sharing page in
 * screenshot mode for that chat's agent. MediaStoreProvider stands in the media store and answers
 * every query with one freshly dated screenshot row. The helper is re-enabled so it watches this
 * app's resolver, the chat page is opened from home, and once the helper reports it is registered,
 * a change on the images URI is fired.
 */
package com.meituan.like.android.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotHelperTest {

    /**
     * The device's media store, holding the one screenshot the system has just written.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // date_modified and date_added are set to the current time in seconds, the unit the
            // media store uses, so the row reads as just written.
            long now = System.currentTimeMillis() / 1000L;
            // The uri, projection, selection and sort order are ignored; each query gets the same
            // single row in this column layout.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name", "_display_name", "mime_type", "date_modified", "date_added"});
            cursor.addRow(new Object[]{1L, "/sdcard/Pictures/Screenshots/Screenshot_1.png", "Screenshots", "Screenshot_1.png", "image/png", now, now});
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void newScreenshotOnTheChatPageOpensScreenshotSharing() {
        MainApplication app = AcceptedStart.start();
        // Registering under MediaStore.AUTHORITY routes the app resolver's media queries to this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // READ_MEDIA_IMAGES is granted so the media store may be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // the helper observes the media store of this app's resolver
        ScreenShotHelper.getInstance().setEnabled(false);
        // Disabling then enabling re-registers the helper after the provider and permission are in
        // place.
        ScreenShotHelper.getInstance().setEnabled(true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        AgentInfo agent = new AgentInfo();
        agent.pubId = "5001";
        agent.agentId = "a-5001";
        agent.name = "阿离";
        ChatPageActivity.launch(home.get(), agent, "test", null, false, null, 0, 0);
        Robolectric.buildActivity(ChatPageActivity.class, AcceptedStart.awaitStarted(ChatPageActivity.class)).setup();
        // The change notice is only sent once the helper reports registered; an earlier one would
        // not be seen.
        AcceptedStart.await(() -> ScreenShotHelper.getInstance().registered ? Boolean.TRUE : null);

        // The notice targets image id 1 under the external images URI, the same id as the
        // provider's row.
        app.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
        Intent sharing = AcceptedStart.awaitStarted(SharingActivity.class);
        // sharingType "3" in the sharing page's data URI is the screenshot mode checked here, and
        // key_agent_info carries the chat's agent.
        assertEquals("3", sharing.getData().getQueryParameter("sharingType"));
        assertEquals("a-5001", ((AgentInfo) sharing.getParcelableExtra("key_agent_info")).agentId);
        home.pause().stop().destroy();
    }
}
