/*
 * Starts the app through AppStart, signs a user in, opens ChatPageActivity for an agent passed as
 * the "AgentInfo" extra, and drives the SessionPage send panel from there. The text test types
 * into the InputPlugin's field, clicks the send view, then checks the page's last message and the
 * first entry IMServer stored for the pub id and user. The photo test serves a generated PNG from
 * a content URI, picks it through the AddPlugin's photo option and answers the picker request. It
 * then checks the stored entry's size and that its originUrl returns the bytes of the file at its
 * path. Both tests share the app field set by open, and poll by sleeping and idling the main
 * looper in turns until a result shows up.
 */
package com.sankuai.xm.imui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.SessionPage;
import com.sankuai.xm.app.AppStart;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.panel.SendPanelView;
import com.sankuai.xm.imui.common.panel.plugin.AddPlugin;
import com.sankuai.xm.imui.common.panel.plugin.InputPlugin;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.server.IMServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The older send panel (SendPanelView over DefaultSendPanelAdapter) in SessionPage, the page of a
 * non-banban agent, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionPageSendPanelTest {
    /**
     * Used both as the agent's pubId and as the key for reading the stored conversation, so the
     * two stay in step.
     */
    private static final long PUB = 6006;

    /**
     * Set on every call to open; the photo test needs it to grant permissions on the shadow
     * application.
     */
    private MainApplication app;

    /** The chat page of the agent, opened once the app has started and a user has signed in. */
    private ChatPageActivity open(AgentInfo agent) {
        // The app must be started and signed in before the activity is built.
        app = AppStart.start();
        AppStart.login(app);
        agent.agentId = "a2";
        agent.pubId = String.valueOf(PUB);
        agent.name = "Agent";
        agent.agentType = "1";
        // With the choreographer paused and a 16 ms frame delay, frames advance only as the looper
        // is idled with time, as the 100 ms idle below does.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        ChatPageActivity activity = Robolectric.buildActivity(ChatPageActivity.class,
                new Intent(app, ChatPageActivity.class).putExtra("AgentInfo", agent)).setup().get();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Guards the casts to SessionPage that both tests make.
        assertTrue(activity.presenter instanceof SessionPage);
        return activity;
    }

    @Test
    public void olderPanelSendsTypedText() throws Exception {
        ChatPageActivity activity = open(new AgentInfo());
        SessionPage page = (SessionPage) activity.presenter;

        SendPanelView panel = page.sendPanel;
        assertNotNull(panel.getSendPanelPlugin(AddPlugin.class));
        EditText input = panel.getSendPanelPlugin(InputPlugin.class).getEditText();
        input.setText("hi from the old panel");
        View send = activity.findViewById(R.id.send_plugin);
        send.performClick();
        // At most 100 rounds of 30 ms sleep and 16 ms of looper time, ending as soon as the page
        // holds a message; if none arrives, reading the last message fails with an index error.
        for (int i = 0; i < 100 && page.getMessages().isEmpty(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        UIMessage last = page.getMessages().get(page.getMessages().size() - 1);
        assertEquals("hi from the old panel", ((TextMessage) last.getRawMsg()).getText());
        // get(0) takes the typed text to be the first entry stored for this pub id and user.
        List<JSONObject> stored = IMServer.getInstance().getPubConversation(PUB, AppStart.UID);
        assertEquals("hi from the old panel", stored.get(0).optString("text"));
    }

    @Test
    public void pickedPhotoGoesOutWithALinkToItsUploadedBytes() throws Exception {
        AgentInfo agent = new AgentInfo();
        // The album flag is the only session config set; the test then expects a PhotoPlugin among
        // the AddPlugin's options.
        agent.sessionConfig = new com.google.gson.Gson().fromJson("{\"isShowImagePhotoAlbum\":\"1\"}",
                com.meituan.like.android.common.network.modules.agent.SessionConfig.class);
        ChatPageActivity activity = open(agent);
        // Both the storage permission and the media images permission are granted, so whichever
        // one the photo option checks is held.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_IMAGES");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A 40x30 bitmap, which is why the stored width and height are checked against 40 and 30.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri picked = android.net.Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2Fphoto.png");
        // The supplier makes a new stream for each open, so the picked URI can be read more than
        // once.
        org.robolectric.Shadows.shadowOf(activity.getContentResolver())
                .registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(png.toByteArray()));

        AddPlugin more = ((SessionPage) activity.presenter).sendPanel.getSendPanelPlugin(AddPlugin.class);
        // Clicking the AddPlugin shows its options, and the idle lets their views be built before
        // the search.
        more.performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        find(more.getOptionView(), com.sankuai.xm.imui.common.panel.plugin.PhotoPlugin.class).performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The photo option started an activity for a result; replying to that same request with
        // RESULT_OK and the picked URI as data lets the page handle the pick.
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        org.robolectric.Shadows.shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(picked));
        List<JSONObject> stored = IMServer.getInstance().getPubConversation(PUB, AppStart.UID);
        // The list is read once before the loop, so each round reads it again; up to 200 rounds of
        // 30 ms sleep.
        for (int i = 0; i < 200 && stored.isEmpty(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            stored = IMServer.getInstance().getPubConversation(PUB, AppStart.UID);
        }
        // the receiving side gets the picture's size and a link that answers the bytes that were sent
        JSONObject image = stored.get(0);
        assertEquals(4, image.getInt("msgType"));
        assertEquals(40, image.getInt("width"));
        assertEquals(30, image.getInt("height"));
        try (java.io.InputStream in = new java.net.URL(image.getString("originUrl")).openStream()) {
            // One byte longer than the stored file: if the link answered more bytes than the file
            // holds, n would exceed the file length and the comparison would fail.
            byte[] fetched = new byte[(int) new java.io.File(image.getString("path")).length() + 1];
            int n = 0;
            // Reads until read returns 0 or -1; once the buffer is full the requested length is 0,
            // read returns 0 and the loop ends.
            for (int r; (r = in.read(fetched, n, fetched.length - n)) > 0; ) {
                n += r;
            }
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(image.getString("path"))),
                    java.util.Arrays.copyOf(fetched, n)));
        }
    }

    /**
     * Depth-first search returning the first view, the root included, that is an instance of type,
     * or null; views that are not ViewGroups skip the loop through its instanceof check.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
