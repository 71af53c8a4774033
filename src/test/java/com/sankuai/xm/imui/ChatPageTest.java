/*
 * Drives the agent chat screen end to end under Robolectric. Each test seeds the IMServer
 * singleton with agent messages, either through deliverAsAgent or through deliverGeneral for JSON
 * extension payloads. It then opens ChatPageActivity through open() and pumps the main looper
 * until the page's list or views reach the checked state. Every helper uses the PUB and CHANNEL
 * keys and the app and login from setUp, so all messages land in the one conversation the page
 * shows. texts() reduces the page's list to the session's own text messages, and shown() flattens
 * visible text and picture state into one string that assertions compare.
 */
package com.sankuai.xm.imui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.im.BanbanSessionPage;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.manager.AgentMessageFactory;
import com.sankuai.xm.app.AppStart;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.preview.ImagePreviewFragment;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.panel.plugin.banban.BanbanTextInputPlugin;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.server.IMServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat page of a "banban" agent (ChatPageActivity with BanbanSessionPage) from the app's start,
 * with the IM stand-in server behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {
    /**
     * Public account id of the agent. open() puts it into AgentInfo.pubId, and every delivery and
     * conversation lookup uses it, so these must agree for messages to reach the opened page.
     */
    private static final long PUB = 5005;
    /**
     * Passed with each delivery and used to build the SessionId in pagesOfHistory; changing it in
     * only one place would put messages in a session the page does not show.
     */
    private static final short CHANNEL = 1061;

    /**
     * Application returned by AppStart.start(), used as the context for intents, resources, cache
     * files and shadows.
     */
    private MainApplication app;

    /**
     * Runs before every test, so the app is started and logged in before any delivery or open()
     * call.
     */
    @Before
    public void setUp() {
        app = AppStart.start();
        AppStart.login(app);
    }

    /**
     * Opens the page for agent type "8", which the tests expect to produce a BanbanSessionPage
     * presenter.
     */
    private ChatPageActivity open() {
        return open("8");
    }

    /**
     * Builds an AgentInfo whose pubId is PUB, passes it as the "AgentInfo" extra and drives the
     * activity through create, start and resume with setup(). Its description and single hint feed
     * the page's own intro and hint items, which texts() leaves out.
     */
    private ChatPageActivity open(String agentType) {
        AgentInfo agent = new AgentInfo();
        agent.agentId = "a1";
        agent.pubId = String.valueOf(PUB);
        agent.name = "Banban";
        agent.agentType = agentType;
        agent.description = "agent intro";
        // The hint is parsed from JSON with Gson so that HintModel gets its hintMsg field; "say
        // hi" comes back later as the expected text of the hint item.
        agent.hint = java.util.Collections.singletonList(new com.google.gson.Gson().fromJson("{\"hintMsg\":\"say hi\"}",
                com.meituan.like.android.common.network.modules.agent.HintModel.class));
        Intent intent = new Intent(app, ChatPageActivity.class).putExtra("AgentInfo", agent);
        // the page runs endless animations: frames are drawn only as the clock moves
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        ActivityController<ChatPageActivity> controller = Robolectric.buildActivity(ChatPageActivity.class, intent).setup();
        // With frames paused and spaced at 16 ms, idling the looper for 100 ms lets about six
        // frames run, enough for the first layout; work posted later from other threads still
        // needs await.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return controller.get();
    }

    /** Answers reach the page from the stand-ins' threads: runs the main looper until the check holds (fails after 10 s). */
    private static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
        // Delegates to the common AppStart helper's await, which loops the main looper until check
        // returns true.
        com.meituan.like.android.common.AppStart.await(check);
    }

    /**
     * Keeps only the text of TextMessage entries, in list order, so other message types and the
     * page's intro and greeting are skipped; with m0, m1 and m2 delivered, the result prints as
     * [m0, m1, m2].
     */
    private static List<String> texts(List<UIMessage> messages) {
        List<String> texts = new ArrayList<>();
        for (UIMessage m : messages) {
            // the page's own opening messages (agent profile, greeting) are not the session's
            if (m.getRawMsg() instanceof TextMessage && !AgentMessageFactory.isAgentTipMessage(m.getRawMsg())
                    && !AgentMessageFactory.isGreetingMessage(m.getRawMsg())) {
                texts.add(((TextMessage) m.getRawMsg()).getText());
            }
        }
        return texts;
    }

    @Test
    public void listOpensOnTheSessionHistory() throws Exception {
        for (int i = 0; i < 3; i++) {
            // The three messages are stored before the page opens, so they can only reach the list
            // through the history load.
            IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "m" + i));
        }
        ChatPageActivity activity = open();
        assertTrue(activity.presenter instanceof BanbanSessionPage);
        BanbanSessionPage page = (BanbanSessionPage) activity.presenter;
        // Waits on the count first because history arrives asynchronously; comparing the order at
        // once could see a partly filled list.
        await(() -> texts(page.getMessages()).size() == 3);
        assertEquals("[m0, m1, m2]", texts(page.getMessages()).toString());
    }

    @Test
    public void typedTextIsSentAndEmptyTextRefused() throws Exception {
        ChatPageActivity activity = open();
        BanbanSessionPage page = (BanbanSessionPage) activity.presenter;
        EditText input = ((BanbanTextInputPlugin) activity.findViewById(R.id.input_plugin)).getEditText();
        View send = activity.findViewById(R.id.send_plugin);

        // Whitespace-only input must be refused: the page toasts the empty-message tip and adds
        // nothing to the list.
        input.setText("   ");
        send.performClick();
        // The idle lets the toast get posted before it is read.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.xm_sdk_session_msg_tips_empty_message), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(page.getMessages()).toString(), texts(page.getMessages()).isEmpty());

        Thread.sleep(600); // the send button ignores a second tap within 500 ms (wall clock)
        input.setText("hello agent");
        send.performClick();
        await(() -> !texts(page.getMessages()).isEmpty());
        assertEquals("[hello agent]", texts(page.getMessages()).toString());
        // The last list entry is the sent one; its raw message status is expected to be 5 once the
        // send has completed.
        assertEquals(5, page.getMessages().get(page.getMessages().size() - 1).getRawMsg().getMsgStatus());
        // A successful send clears the input box.
        assertEquals("", input.getText().toString());
        // The server-side conversation must end with the sent text, so the message went beyond the
        // local list.
        List<JSONObject> stored = IMServer.getInstance().getPubConversation(PUB, AppStart.UID);
        assertEquals("hello agent", stored.get(stored.size() - 1).optString("text"));
    }

    @Test
    public void receivedMessageAppearsAndSentOneShowsRead() throws Exception {
        ChatPageActivity activity = open();
        BanbanSessionPage page = (BanbanSessionPage) activity.presenter;
        EditText input = ((BanbanTextInputPlugin) activity.findViewById(R.id.input_plugin)).getEditText();
        input.setText("are you there");
        // The user's message is sent first so that the agent's answer becomes the second text and
        // the read receipt has a sent message to mark.
        activity.findViewById(R.id.send_plugin).performClick();
        await(() -> texts(page.getMessages()).size() == 1);

        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "yes"));
        await(() -> texts(page.getMessages()).size() == 2);
        assertEquals("[are you there, yes]", texts(page.getMessages()).toString());

        // readAsAgent marks the conversation read from the agent's side, and the page is expected
        // to set opposite status 1 on the user's message.
        IMServer.getInstance().readAsAgent(PUB, AppStart.UID);
        // The agent's answer is last, so the user's message sits at size - 2; the entry is taken
        // after the answer arrived, so this index is stable.
        UIMessage sent = page.getMessages().get(page.getMessages().size() - 2); // the one before the answer
        await(() -> sent.getOppositeStatus() == 1);
        assertEquals(1, sent.getOppositeStatus());
    }

    @Test
    public void longPressMenuCopiesTheText() throws Exception {
        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "copy me"));
        ChatPageActivity activity = open();
        BanbanSessionPage page = (BanbanSessionPage) activity.presenter;
        await(() -> texts(page.getMessages()).contains("copy me"));
        // An extra idle lets the RecyclerView lay out the new item as a child before the children
        // are searched.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        IMBaseMsgItemView item = null;
        RecyclerView list = page.msgView.msgListView;
        // Keeps the last laid-out child whose raw message is a TextMessage; a later match
        // overwrites an earlier one.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof IMBaseMsgItemView && ((IMBaseMsgItemView) child).getMessage().getRawMsg() instanceof TextMessage) {
                item = (IMBaseMsgItemView) child;
            }
        }
        // performLongClick returns true only when a long-click listener handled the press, which
        // here opens the action popup.
        assertTrue(item.performLongClick());
        // The popup is read from the application shadow as the latest one shown anywhere in the
        // app.
        PopupWindow menu = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        // The idle lets the popup's action RecyclerView bind and lay out its rows before they are
        // searched.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        RecyclerView actions = menu.getContentView().findViewById(R.id.rv_content);
        View copy = null;
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView label = actions.getChildAt(i).findViewById(R.id.tv_pop_func);
            // Rows are matched by their tv_pop_func label; clicking the row labelled 复制 must put
            // the message text on the clipboard.
            if (label != null && "复制".contentEquals(label.getText())) {
                copy = actions.getChildAt(i);
            }
        }
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip must hold exactly the message text.
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Returns the first laid-out item whose raw message is an instance of rawType, or null while
     * none is laid out, which lets callers use it as an await condition.
     */
    private static IMBaseMsgItemView itemOf(BanbanSessionPage page, Class<?> rawType) {
        RecyclerView list = page.msgView.msgListView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof IMBaseMsgItemView && rawType.isInstance(((IMBaseMsgItemView) child).getMessage().getRawMsg())) {
                return (IMBaseMsgItemView) child;
            }
        }
        return null;
    }

    @Test
    public void tappedImageOpensThePreview() throws Exception {
        // A type 4 message with origin and thumbnail URLs, found afterwards as an ImageMessage
        // item; both URLs point at the loopback host.
        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 4, new JSONObject()
                .put("originUrl", "http://127.0.0.1/a.png").put("thumbnailUrl", "http://127.0.0.1/a_t.png"));
        ChatPageActivity activity = open();
        BanbanSessionPage page = (BanbanSessionPage) activity.presenter;
        await(() -> itemOf(page, ImageMessage.class) != null);
        IMBaseMsgItemView item = itemOf(page, ImageMessage.class);
        int[] at = new int[2];
        // The tap point is taken on screen from contentView, one pixel in from its top-left
        // corner, so the touch lands on the picture area of the item.
        item.contentView.getLocationOnScreen(at);
        long now = android.os.SystemClock.uptimeMillis();
        // A DOWN followed by an UP 50 ms later at the same point forms a tap, which the item's
        // touch handling turns into a click.
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The preview is added under the tag "image", and its url_list holds only the origin URL,
        // not the thumbnail.
        Fragment preview = activity.getSupportFragmentManager().findFragmentByTag("image");
        assertTrue(preview instanceof ImagePreviewFragment);
        assertEquals("[http://127.0.0.1/a.png]", preview.getArguments().getStringArrayList("url_list").toString());
    }

    @Test
    public void finishedThumbnailDownloadIsMatchedToItsImageMessage() throws Exception {
        java.io.File png = new java.io.File(app.getCacheDir(), "thumb.png");
        // Writes a real 40x30 PNG so that the thumbnail URL is a readable file URI.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        String thumb = android.net.Uri.fromFile(png).toString();
        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 4, new JSONObject().put("thumbnailUrl", thumb));
        BanbanSessionPage page = (BanbanSessionPage) open().presenter;
        await(() -> itemOf(page, ImageMessage.class) != null);
        UIMessage image = itemOf(page, ImageMessage.class).getMessage();
        // Downloads the same thumbnail URL through IMClient; the page must tie the finished
        // download to the image message with that URL and set its progress to 100.
        com.sankuai.xm.im.IMClient.getInstance().download(thumb, new java.io.File(app.getCacheDir(), "thumb_copy.png").getPath(), 2, true);
        assertEquals(100, image.getProgress());
    }

    @Test
    public void accountCredentialsGoOnlyToTheFileStoresHost() {
        assertTrue(com.sankuai.xm.file.proxy.FileProxyHelper.isAuthRequired("http://127.0.0.1/xmfile/a.png"));
        org.junit.Assert.assertFalse(com.sankuai.xm.file.proxy.FileProxyHelper.isAuthRequired("https://images.example/xmfile/a.png"));
    }

    @Test
    public void tallImageIsNoTallerThanFiveThirdsOfItsWidth() throws Exception {
        java.io.File png = new java.io.File(app.getCacheDir(), "tall.png");
        // 100x180 is taller than five thirds of its width (180 / 100 = 1.8, against about 1.67),
        // so the cap applies.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(100, 180, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        String url = android.net.Uri.fromFile(png).toString();
        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 4, new JSONObject().put("originUrl", url).put("thumbnailUrl", url));
        BanbanSessionPage page = (BanbanSessionPage) open().presenter;
        await(() -> itemOf(page, ImageMessage.class) != null);
        android.widget.ImageView image = ((com.sankuai.xm.imui.session.view.message.ImageMsgItemView) itemOf(page, ImageMessage.class)).imageView;
        // The expected display width is 132 dp; if dp2px gave 264 px, the capped height would be
        // 264 * 5 / 3 = 440 px with integer division.
        int width = com.meituan.like.android.common.utils.ViewUtils.dp2px(app, 132);
        // The width is set only once the picture has been measured, so it is awaited before the
        // height is checked.
        await(() -> image.getLayoutParams().width == width);
        assertEquals(width * 5 / 3, image.getLayoutParams().height);
        // the same cap on a promotion's picture
        deliverGeneral(1, new JSONObject().put("msgType", "promotion").put("promotionInfo", new JSONObject().put("title", "t").put("imageUrl", url)));
        RecyclerView list = page.msgView.msgListView;
        // Each check scrolls to the last adapter position so the promotion item is bound as a
        // child, then compares its image to the same width and cap; it returns false until that
        // item exists and is sized.
        await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof com.sankuai.xm.imui.session.view.message.PromotionMsgItemView) {
                    android.widget.ImageView promo = ((com.sankuai.xm.imui.session.view.message.PromotionMsgItemView) list.getChildAt(i)).imageView;
                    return promo.getLayoutParams().width == width && promo.getLayoutParams().height == width * 5 / 3;
                }
            }
            return false;
        });
    }

    /** Writes two 40x30 PNG files, prefix0.png and prefix1.png, to the cache and returns their file URIs. */
    private String[] writePngs(String prefix) throws Exception {
        // Both files share one prefix so that separate tests can keep separate names in the cache
        // directory.
        String[] pics = new String[2];
        for (int i = 0; i < 2; i++) {
            java.io.File png = new java.io.File(app.getCacheDir(), prefix + i + ".png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            pics[i] = android.net.Uri.fromFile(png).toString();
        }
        return pics;
    }

    /** Taps the given image slot of the page's multi-image message and returns the image preview it opens. */
    private static ImagePreviewFragment tapImage(ChatPageActivity activity, int slot) throws Exception {
        // The list is found by view id rather than through the presenter.
        RecyclerView list = activity.findViewById(R.id.im_sdk_msg_list);
        // A one-element array holds the found view because the lambda can capture only effectively
        // final locals; a later match overwrites an earlier one.
        View[] item = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof com.sankuai.xm.imui.session.view.message.ImagesMsgItemView) {
                    item[0] = list.getChildAt(i);
                }
            }
            return item[0] != null;
        });
        // slot is the view id of the image container to click inside the multi-image item.
        item[0].findViewById(slot).performClick();
        // Waits for the fragment tagged "images" and also for its view, since callers read views
        // from it right away.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("images") != null
                && activity.getSupportFragmentManager().findFragmentByTag("images").getView() != null);
        return (ImagePreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("images");
    }

    @Test
    public void previewPagesTheImagesAndSavesAndSharesTheShownOne() throws Exception {
        String[] pics = writePngs("pic");
        // A multi-image message with two valid local pictures, sent through the type 17 extension
        // path before the page opens.
        deliverGeneral(1, new JSONObject().put("msgType", "multiImg").put("imgList", new org.json.JSONArray()
                .put(new JSONObject().put("imgUrl", pics[0]).put("isValid", true))
                .put(new JSONObject().put("imgUrl", pics[1]).put("isValid", true))));
        ChatPageActivity activity = open();
        // Slot 1 holds the first picture, so the preview opens on index 0 with two pages.
        ImagePreviewFragment preview = tapImage(activity, R.id.im_msg_image_container_1);
        androidx.viewpager.widget.ViewPager pager = preview.getView().findViewById(R.id.vp_preview_image);
        assertEquals(2, pager.getAdapter().getCount());
        // Moving to page 1 must update currentIndex, which the save and share actions then act on.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, preview.currentIndex);
        // both pages hold their picture (and the empty watermark label)
        await(() -> shown(pager).trim().equals("img '' img ''"));
        assertEquals("img '' img ''", shown(pager).trim());

        // Saving inserts a MediaStore row through the content resolver; the insert is awaited
        // because it shows up only after the save has finished.
        preview.getView().findViewById(R.id.preview_download).performClick();
        // the picture's row in MediaStore's images, under Pictures
        org.robolectric.shadows.ShadowContentResolver resolver = org.robolectric.Shadows.shadowOf(activity.getContentResolver());
        await(() -> !resolver.getInsertStatements().isEmpty());
        org.robolectric.shadows.ShadowContentResolver.InsertStatement row = resolver.getInsertStatements().get(0);
        // The row must go to external images, with a display name starting with image_ and a
        // relative path of Pictures.
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertTrue(row.getContentValues().getAsString(android.provider.MediaStore.Images.Media.DISPLAY_NAME).startsWith("image_"));
        assertEquals("Pictures", row.getContentValues().getAsString(android.provider.MediaStore.Images.Media.RELATIVE_PATH));
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The toast carries a custom view, so its text is read through shown() rather than
        // getTextOfLatestToast.
        assertTrue(shown(ShadowToast.getLatestToast().getView()).contains("'保存成功~'"));

        preview.getView().findViewById(R.id.preview_share).performClick();
        // Share must start SharingActivity with the picture on screen, pics[1], in the imageUrl
        // query parameter of the intent's data URI.
        Intent share = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.meituan.like.android.share.SharingActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(pics[1], share.getData().getQueryParameter("imageUrl"));
        // the sharing page shows the shared picture
        com.meituan.like.android.share.SharingActivity sharing =
                Robolectric.buildActivity(com.meituan.like.android.share.SharingActivity.class, share).setup().get();
        android.widget.ImageView shared = sharing.findViewById(R.id.iv_image);
        await(() -> shared.getDrawable() != null);
        assertTrue(shared.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void previewOpensOnTheTappedImageWhenAnEarlierOneFailed() throws Exception {
        String[] pics = writePngs("after");
        // The first entry is invalid and has no URL, so the preview lists only the two valid
        // pictures.
        deliverGeneral(1, new JSONObject().put("msgType", "multiImg").put("imgList", new org.json.JSONArray()
                .put(new JSONObject().put("isValid", false).put("failReason", "blocked"))
                .put(new JSONObject().put("imgUrl", pics[0]).put("isValid", true))
                .put(new JSONObject().put("imgUrl", pics[1]).put("isValid", true))));
        ChatPageActivity activity = open();
        // the second slot holds the first picture that the preview lists
        ImagePreviewFragment preview = tapImage(activity, R.id.im_msg_image_container_2);
        // url_list holds only pics[0] and pics[1]. Tapping slot 2 must therefore open at index 0,
        // because the invalid first slot is not counted.
        assertEquals("[" + pics[0] + ", " + pics[1] + "]", preview.getArguments().getStringArrayList("url_list").toString());
        assertEquals(0, preview.currentIndex);
    }

    @Test
    public void pickedImageIsAuditedAndSentWithText() throws Exception {
        ChatPageActivity activity = open();
        BanbanSessionPage page = (BanbanSessionPage) activity.presenter;
        // Both image read permissions are granted up front, before the image plugin is clicked.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_IMAGES");
        // the picked image as the system picker hands it back: a content URI
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri picked = android.net.Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2Fpicked.png");
        org.robolectric.Shadows.shadowOf(activity.getContentResolver())
                .registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(png.toByteArray()));

        // The image plugin starts an activity for result; its intent is checked to be
        // ACTION_GET_CONTENT before the result is fed back.
        activity.findViewById(R.id.banban_image_plugin).performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // receiveResult delivers RESULT_OK with the picked URI as data, as a picker would.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(picked));
        com.sankuai.xm.imui.common.panel.BanbanSendPanelView panel = page.sendPanel;
        // Waits until the first image in the send panel is marked as having passed audit.
        await(() -> !panel.getUserInputImages().isEmpty() && panel.getUserInputImages().get(0).isAuditSucceed());
        com.sankuai.xm.imui.common.panel.plugin.view.imagebasket.BanbanImage image = panel.getUserInputImages().get(0);
        assertTrue(image.isAuditSucceed());
        // The audited image carries an online URL under the backend's /images/ path.
        assertTrue(image.getOnlineUrl().startsWith(com.meituan.like.android.common.AppStart.backend.url() + "/images/"));

        ((BanbanTextInputPlugin) activity.findViewById(R.id.input_plugin)).getEditText().setText("look at this");
        // One send click sends both the typed text and the picked image; texts() shows only the
        // text, so the image is checked in the stored conversation.
        activity.findViewById(R.id.send_plugin).performClick();
        await(() -> texts(page.getMessages()).contains("look at this"));
        assertEquals("[look at this]", texts(page.getMessages()).toString());
        List<JSONObject> stored = IMServer.getInstance().getPubConversation(PUB, AppStart.UID);
        // the image message went to the IM server with the audited link (JSON-escaped inside its extension)
        assertTrue(stored.toString().replace("\\", "").contains(image.getOnlineUrl()));
    }

    /**
     * Opens the chat page and holds its talk button while the microphone hears pcm (then silence), recognised by
     * the ASR stand-in; lets go once all of pcm was heard.
     */
    private BanbanSessionPage holdTalkButton(com.meituan.ai.speech.standin.AsrStandInServer asr, byte[] pcm) throws Exception {
        // Points the recogniser at the ASR server before the page opens.
        com.meituan.ai.speech.sdk.SpeechRecognizer.setServerUrl(asr.url());
        // Waits up to 3000 rounds of 10 ms, about 30 s, until the speech library's TTSContext
        // holds this app, pumping the main looper meanwhile.
        for (int i = 0; i < 3000 && com.meituan.ai.speech.tts.base.environment.TTSContext.INSTANCE.getContext() != app; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The latch counts down once the microphone has handed out all of pcm, and the release of
        // the button waits for it.
        java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        com.meituan.ai.speech.sdk.AudioRecordRecognitionTest.microphone(pcm, drained);
        ChatPageActivity activity = open();
        com.sankuai.xm.imui.common.panel.plugin.banban.BanbanVoiceInputPlugin voice = activity.findViewById(R.id.voice_plugin);
        // Tapping iv_voice switches the panel to voice input so that tv_talk can take touches.
        activity.findViewById(R.id.iv_voice).performClick();
        View talk = voice.findViewById(R.id.tv_talk);
        long now = android.os.SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 5000, 0));
        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Holds the button for up to 300 rounds of 20 ms, about 6 s, giving the looper 16 ms each
        // round, until the microphone is drained.
        for (int i = 0; i < 300 && drained.getCount() > 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // The UP keeps the DOWN's down time and uses the current uptime, so both events form one
        // held gesture.
        talk.dispatchTouchEvent(MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 5000, 0));
        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        return (BanbanSessionPage) activity.presenter;
    }

    @Test
    public void heldTalkButtonSendsTheRecognisedText() throws Exception {
        com.meituan.ai.speech.standin.AsrStandInServer asr = new com.meituan.ai.speech.standin.AsrStandInServer();
        try {
            // The pcm is built for the given sentence, and that sentence is then expected as the
            // sent text.
            BanbanSessionPage page = holdTalkButton(asr, com.meituan.ai.speech.standin.VoiceCodec.encode("明天去看电影", 16000, 50));
            // Polls up to 600 rounds of 30 ms, about 18 s, because the recognised text arrives
            // from other threads.
            for (int i = 0; i < 600 && !texts(page.getMessages()).contains("明天去看电影"); i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            assertEquals("[明天去看电影]", texts(page.getMessages()).toString());
            // sent to the IM server (waited for, so the send does not outlive the test)
            await(() -> IMServer.getInstance().getPubConversation(PUB, AppStart.UID).toString().contains("明天去看电影"));
            List<JSONObject> stored = IMServer.getInstance().getPubConversation(PUB, AppStart.UID);
            assertEquals("明天去看电影", stored.get(stored.size() - 1).optString("text"));
        } finally {
            // Runs even when an assertion failed, so the microphone source and the ASR server do
            // not outlive this test.
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
            asr.stop();
        }
    }

    @Test
    public void heldTalkButtonOnSilenceShowsTheNotice() throws Exception {
        com.meituan.ai.speech.standin.AsrStandInServer asr = new com.meituan.ai.speech.standin.AsrStandInServer();
        try {
            // 16000 zero bytes make silent pcm with no speech in it.
            BanbanSessionPage page = holdTalkButton(asr, new byte[16000]);
            // Reads the latest toast's custom view through shown(), giving "" while no toast or
            // view exists yet.
            java.util.function.Supplier<String> notice = () -> ShadowToast.getLatestToast() == null
                    || ShadowToast.getLatestToast().getView() == null ? ""
                    : shown(ShadowToast.getLatestToast().getView()).trim();
            for (int i = 0; i < 600 && !notice.get().contains("'你好像没有说话~'"); i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            assertTrue(notice.get(), notice.get().contains("'你好像没有说话~'"));
            // Nothing is sent when nothing was recognised.
            assertTrue(texts(page.getMessages()).isEmpty());
        } finally {
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
            asr.stop();
        }
    }

    /**
     * Delivers a type 17 message whose JSON holds type and extension; extension is sent as its
     * toString(), so a JSONObject becomes JSON text and a String stays as it is.
     */
    private static void deliverGeneral(int type, Object extension) throws Exception {
        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 17, new JSONObject()
                .put("type", type).put("extension", extension.toString()));
    }

    /** What a user sees of a view: the texts and whether each image holds a picture, of the shown views. */
    private static String shown(View v) {
        // A hidden view adds nothing, and neither do its children, matching what a user sees.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            // Each text is quoted and followed by a space, so an empty label reads '' and
            // neighbouring entries stay apart.
            b.append('\'').append(((TextView) v).getText()).append("' ");
        } else if (v instanceof android.widget.ImageView) {
            // An image view without a drawable is recorded as noimg, so a missing picture shows in
            // the string.
            b.append(((android.widget.ImageView) v).getDrawable() != null ? "img " : "noimg ");
        }
        // Children are walked in order, so the string follows the view tree; a picture above a
        // label gives "img 'label' ".
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            b.append(shown(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void eachMappedMessageTypeRendersItsItemView() throws Exception {
        java.io.File png = new java.io.File(app.getCacheDir(), "pic.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        String pic = android.net.Uri.fromFile(png).toString();
        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "plain text"));
        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 4, new JSONObject().put("thumbnailUrl", pic)
                .put("extension", new JSONObject().put("imgTextContent", "a picture").toString()));
        deliverGeneral(1, new JSONObject().put("msgType", "multiImg").put("imgList", new org.json.JSONArray()
                .put(new JSONObject().put("imgUrl", pic).put("isValid", true))
                .put(new JSONObject().put("isValid", false).put("failReason", "blocked"))));
        deliverGeneral(105, "");
        deliverGeneral(1, new JSONObject().put("msgType", "promotion").put("promotionInfo", new JSONObject()
                .put("title", "promo title").put("imageUrl", pic).put("link", new JSONObject().put("text", "go").put("url", "http://127.0.0.1/go"))));
        deliverGeneral(1, new JSONObject().put("msgType", "music").put("musicFileUrl", "http://127.0.0.1/s.mp3")
                .put("musicTitle", "song title").put("musicCreator", "singer").put("musicCoverImg", pic));
        // The 65-second duration is expected to show as 01:05 (1 minute, 5 seconds), and the
        // user's last line as "我:  hi there".
        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "call")
                .put("extension", new JSONObject().put("msgType", "rtcCall").put("rtcCallDuration", 65)
                        .put("lastMsgList", "[{\"role\":\"user\",\"content\":\"hi there\"}]").toString()));
        deliverGeneral(99, "drawing");
        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 0, new JSONObject().put("text", "card"));
        deliverGeneral(200, "");
        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 12, new JSONObject().put("text", "event text"));
        IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 2, new JSONObject());
        deliverGeneral(1, new JSONObject().put("msgType", "conversationDividingLine"));
        deliverGeneral(1, new JSONObject().put("msgType", "images").put("imageList", new org.json.JSONArray().put(pic)));
        deliverGeneral(1, new JSONObject().put("msgType", "images").put("imageList", new org.json.JSONArray().put(pic).put(pic)));
        // the last one: its choices show
        deliverGeneral(1, new JSONObject().put("msgType", "interact").put("selectionInfo", new JSONObject()
                .put("selectionTitle", "pick one").put("selectionList", new org.json.JSONArray().put(new JSONObject().put("value", "option A")))));
        // the chat page of a banban agent (BanbanSessionPage), then of another agent (SessionPage)
        for (String agentType : new String[] {"8", "1"}) {
            // Each pair is a view class simple name and a fragment that shown() of that item must
            // contain; the hint and intro rows come from open()'s AgentInfo.
            String[][] expected = {
                    {"8".equals(agentType) ? "BanbanTextMsgItemView" : "TextMsgItemView", "'plain text'"},
                    {"ImageMsgItemView", "img 'a picture'"}, {"ImagesMsgItemView", "img '' noimg 'blocked'"},
                    {"HintMsgItemView", "'say hi'"}, {"PromotionMsgItemView", "'promo title' img 'go'"},
                    {"MusicMsgItemView", "img 'song title' 'singer'"}, {"InteractMsgItemView", "'pick one' img 'option A'"},
                    {"CallRecordsMsgItemView", "'通话时长  01:05' '我:  hi there'"}, {"LoadingMsgItemView", "'drawing' img"},
                    {"AgentMsgItemView", "'简介：agent intro'"}, {"MainImageMsgItemView", "img"},
                    {"EventMessageItemView", "'event text'"},
                    {"UnknownMsgItemView", "'" + app.getString(R.string.xm_sdk_msg_unknown_tips) + "'"},
                    {"DividerMsgItemView", ""}, {"BanbanUserSendSingleImageItemView", "img"},
                    {"BanbanUserSendImageListItemView", "img img"}};
            RecyclerView list = open(agentType).findViewById(R.id.im_sdk_msg_list);
            // Waits until the adapter holds at least as many items as there are expected entries,
            // 16.
            await(() -> list.getAdapter().getItemCount() >= expected.length);
            java.util.Map<String, String> seen = new java.util.HashMap<>();
            // each item in turn: scrolled into the list, then its pictures load from the local file
            for (int round = 0; round < 20 && seen.size() < expected.length; round++) {
                for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                    list.scrollToPosition(p);
                    ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                    // findViewByPosition returns null for a position that is not laid out; such a
                    // position is retried in the next round.
                    View item = list.getLayoutManager().findViewByPosition(p);
                    for (String[] e : expected) {
                        // seen is keyed by class name, so a class counts once however many of its
                        // items match.
                        if (item != null && item.getClass().getSimpleName().equals(e[0]) && shown(item).trim().contains(e[1])) {
                            seen.put(e[0], e[1]);
                        }
                    }
                }
                Thread.sleep(50);
            }
            for (String[] e : expected) {
                // The message names the agent type and the view class, so a failure shows which
                // case did not render.
                assertEquals(agentType + " " + e[0], e[1], seen.get(e[0]));
            }
        }
    }

    @Test
    public void firstOpenShowsOnePageAndPullDownLoadsTheOlderOne() throws Exception {
        // All 120 messages stay in the device's local store.
        pagesOfHistory(false);
    }

    @Test
    public void pagesNotStoredOnThisDeviceComeFromTheServer() throws Exception {
        // Local copies are deleted before the page opens.
        pagesOfHistory(true);
    }

    private void pagesOfHistory(boolean onlyOnServer) throws Exception {
        // Delivers 120 messages, m0 to m119.
        for (int i = 0; i < 120; i++) {
            IMServer.getInstance().deliverAsAgent(PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "m" + i));
            Thread.sleep(2); // one send time each, as the list pages by it
        }
        if (onlyOnServer) {
            // deleteMessages must report all 120 removed, so the page can get its history only
            // from the server.
            assertEquals(120, com.sankuai.xm.im.cache.DBProxy.getInstance().deleteMessages(
                    com.sankuai.xm.im.session.SessionId.obtain(PUB, 0L, 3, (short) 0, CHANNEL)));
        }
        ChatPageActivity activity = open();
        BanbanSessionPage page = (BanbanSessionPage) activity.presenter;
        // After at least 50 arrive, a further 300 ms and a looper idle give any extra load time to
        // show, so the exact count of 50 proves no second page was loaded.
        await(() -> texts(page.getMessages()).size() >= 50);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        List<String> first = texts(page.getMessages());
        assertEquals(50, first.size());
        // The first page is the newest 50: 120 - 50 = 70, so m70 through m119 in order.
        assertEquals("m70", first.get(0));
        assertEquals("m119", first.get(49));

        RecyclerView list = page.msgView.msgListView;
        // The list is scrolled to its top so that the pull-down gesture is taken by the refresh
        // layout.
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        View refresh = page.msgView.refreshLayout;
        long now = android.os.SystemClock.uptimeMillis();
        // A DOWN at y 10, two MOVEs to y 610 (a 600 px drag) and an UP release the pull and start
        // loading older messages.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10, 610, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 10, 610, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, 610, 0));
        // The older page, m20 to m69, is prepended, for 100 messages in all.
        await(() -> texts(page.getMessages()).size() >= 100);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        List<String> both = texts(page.getMessages());
        assertEquals(100, both.size());
        assertEquals("m20", both.get(0));
        // The earlier 50 must remain unchanged at the end, after the 50 older ones.
        assertEquals(first, both.subList(50, 100));
    }
}
