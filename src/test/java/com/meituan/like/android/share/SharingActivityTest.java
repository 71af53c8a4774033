/*
 * Drives SharingActivity through its entry points: web page, screenshot, agent card, photo and
 * direct Xiaohongshu note. Each share is launched from a running home, the started SharingActivity
 * is set up with opened or openedController, and a channel is tapped by its label with
 * clickChannel. Outcomes are read from the clipboard, toasts, QQ SDK share requests, the next
 * started intent for Weibo, Xiaohongshu or WeChat, and the decoded QR code. Missing apps are shown
 * by not installing them, and their channels must answer with a failure toast. Every test tears
 * home down at its end.
 */
package com.meituan.like.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest {

    /**
     * Waits for the next start of SharingActivity and runs it through create, start and resume.
     */
    private static SharingActivity opened() {
        return openedController().get();
    }

    private static ActivityController<SharingActivity> openedController() {
        Intent intent = AcceptedStart.awaitStarted(SharingActivity.class);
        return Robolectric.buildActivity(SharingActivity.class, intent).setup();
    }

    /**
     * Writes a blank 60x80 PNG to the cache and uses its path as the background image URL, so
     * loading the card background reads a local file.
     */
    private static AgentInfo agent(MainApplication app) throws Exception {
        File png = new File(app.getCacheDir(), "agent_bg.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AgentInfo agent = new AgentInfo();
        agent.pubId = "6101";
        agent.agentId = "a-6101";
        agent.agentType = "0";
        agent.name = "小满";
        agent.description = "爱听故事的猫";
        agent.backGroundImgUrl = png.getAbsolutePath();
        return agent;
    }

    /**
     * "加载中" is the toast shown while the card renders; treating it as null lets a poll wait on for
     * the real answer. Null is also returned when no toast has been shown.
     */
    private static String answer() {
        String toast = ShadowToast.getTextOfLatestToast();
        return "加载中".equals(toast) ? null : toast;
    }

    /** Makes the app of the package launchable, as when it is installed. */
    public static void install(Context app, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), info);
    }

    /**
     * The channel list has no child views until it is measured and laid out. The wide 4000x400
     * bounds let every channel be bound at once, and the first child with a TextView holding
     * exactly the label is clicked.
     */
    public static void clickChannel(SharingActivity sharing, String name) {
        RecyclerView channels = sharing.findViewById(R.id.rv_sharing_channels);
        channels.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 4000, 400);
        for (int i = 0; i < channels.getChildCount(); i++) {
            if (hasText(channels.getChildAt(i), name)) {
                channels.getChildAt(i).performClick();
                // Idling runs the work the click posts before the caller checks its effect.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A label that no bound child shows fails the test.
        throw new AssertionError("no channel " + name);
    }

    /**
     * Depth-first search: the loop condition stops at once when view itself is of the type, so the
     * view is returned; otherwise the first match among the children, in child order, is returned,
     * or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && !type.isInstance(view); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares the TextView's CharSequence with the label character by
        // character, whatever its class.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Installs WeChat: the WeChat SDK finds its package and hands each request to it as an activity start. */
    private static void installWeChat(MainApplication app) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        // A package entry with a signature is registered for com.tencent.mm, so the SDK finds it
        // installed.
        wechat.signatures = new Signature[] {new Signature("0a0b")};
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** The request WeChat gets: the next start of one of its activities, read back as its SDK reads it. */
    private static SendMessageToWX.Req toWeChat() {
        // Matches the next started intent whose explicit component lives in WeChat's package.
        Intent sent = AcceptedStart.awaitStarted(next -> next.getComponent() != null
                && "com.tencent.mm".equals(next.getComponent().getPackageName()));
        // The request is rebuilt from the intent's extras, the same bundle the SDK wrote.
        return new SendMessageToWX.Req(sent.getExtras());
    }

    /** The text of the QR code the view shows, read as a scanner reads it. */
    private static String scan(ImageView qr) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // One ARGB int per pixel, so a 200x200 bitmap needs 40000 entries, read row by row with
        // the width as stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // PURE_BARCODE tells the reader the image is only the unrotated code with its margin,
        // which suits a QR bitmap read straight from the view.
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void webPageShareCopiesItsLink() {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // Title, content and link go in; the remaining arguments fill the rest of the webpage
        // share.
        SharingActivity.startWebpageShare(home.get(), "春日活动", "来聊聊天", "https://www.app.example/act/1", "", "web", "c_x", "a-1", "0", null);
        SharingActivity sharing = opened();

        clickChannel(sharing, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts title, content and URL on the clipboard joined by newlines, with no
        // channel tag on the URL.
        assertEquals("春日活动\n来聊聊天\nhttps://www.app.example/act/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        home.pause().stop().destroy();
    }

    @Test
    public void screenshotShareShowsItsQrCodeAndSavesTheImage() throws Exception {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        File png = new File(app.getCacheDir(), "Screenshot_1.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real PNG file stands in as the screenshot path the sharing page loads.
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AgentInfo agent = new AgentInfo();
        agent.pubId = "6001";
        agent.agentId = "a-6001";
        agent.name = "小满";
        SharingActivity.shareScreenshot(home.get(), png.getAbsolutePath(), agent, "c_x");
        SharingActivity sharing = opened();
        ImageView qr = sharing.findViewById(R.id.iv_qr_code);
        // The screenshot mode shows a QR code as soon as the page is set up.
        assertNotNull(qr.getDrawable());

        clickChannel(sharing, "保存图片");
        // Saving runs off the click, so the test waits for the success toast instead of checking
        // it at once.
        AcceptedStart.await(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null);
        home.pause().stop().destroy();
    }

    @Test
    public void weChatChannelWithoutWeChatAnswersAsTheCodeSays() {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        SharingActivity.startWebpageShare(home.get(), "春日活动", "来聊聊天", "https://www.app.example/act/1", "", "web", "c_x", "a-1", "0", null);
        SharingActivity sharing = opened();

        clickChannel(sharing, "微信好友");
        // WeChat is not installed: the share SDK answers FAILED and the channel says so
        assertEquals("跳转失败", AcceptedStart.await(() -> ShadowToast.getTextOfLatestToast()));
        home.pause().stop().destroy();
    }

    @Test
    public void chatTitleBarSharesTheAgentCardWithItsQrCodeToQqFriends() throws Exception {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // Only QQ is made launchable here, so the QQ channel goes through.
        install(app, "com.tencent.mobileqq");
        ChatPageActivity.launch(home.get(), agent(app), "test", null, false, null, 0, 0);
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class, AcceptedStart.awaitStarted(ChatPageActivity.class)).setup().get();
        chat.findViewById(R.id.iv_share_title).performClick();
        SharingActivity sharing = opened();
        // the card is filled once its background has loaded
        ImageView qr = sharing.sharingView.findViewById(R.id.iv_qr_code);
        // Polls until the QR view has a drawable, since the card is filled only after the
        // background loads.
        AcceptedStart.await(() -> qr.getDrawable());
        assertEquals("小满", ((TextView) sharing.sharingView.findViewById(R.id.tv_agent_name)).getText().toString());

        clickChannel(sharing, "QQ好友");
        // Each share request the QQ SDK got is recorded; the last one is the one just sent.
        List<Bundle> requests = Tencent.getShareRequests();
        Bundle request = requests.get(requests.size() - 1);
        assertEquals("qq", request.getString("target"));
        assertEquals("小满", request.getString("title"));
        // The target URL starts with the agent's share URL; startsWith allows for parameters added
        // after it.
        assertTrue(request.getString("targetUrl").startsWith(SharingContentCreator.buildShareUrl(sharing.agentInfo)));
        // QQ comes back with its result: the share is done and the page closes
        sharing.onActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_OK, new Intent());
        AcceptedStart.await(() -> sharing.isFinishing() ? Boolean.TRUE : null);
        home.pause().stop().destroy();
    }

    @Test
    public void weiboAndXiaohongshuHandTheCardToTheirApps() throws Exception {
        MainApplication app = AcceptedStart.start();
        install(app, "com.sina.weibo");
        install(app, "com.xingin.xhs");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        AgentInfo agent = agent(app);

        // The same agent card is opened twice, once per app, each in a fresh sharing page.
        SharingActivity.shareAgentCard(home.get(), agent, "c_x");
        ActivityController<SharingActivity> weibo = openedController();
        clickChannel(weibo.get(), "微博");
        Intent sent = AcceptedStart.awaitStarted(next -> "com.sina.weibo".equals(next.getPackage()));
        // The Weibo text is name and description joined by "——", a newline, then the agent's share
        // URL.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("小满——爱听故事的猫\n" + SharingContentCreator.buildShareUrl(agent)));
        // the rendered card goes along as a shared content URI
        assertEquals(1, sent.getClipData().getItemCount());
        // Weibo comes to the front: the sharing page pauses and counts the share as done
        weibo.pause();
        AcceptedStart.await(() -> weibo.get().isFinishing() ? Boolean.TRUE : null);

        SharingActivity.shareAgentCard(home.get(), agent, "c_x");
        ActivityController<SharingActivity> xhs = openedController();
        clickChannel(xhs.get(), "小红书");
        Intent note = AcceptedStart.awaitStarted(next -> "com.xingin.xhs".equals(next.getPackage()));
        assertEquals("小满", note.getStringExtra(Intent.EXTRA_TITLE));
        // For Xiaohongshu the name goes in as the title, and the text starts with the description,
        // then a newline and a "#Wow" tag.
        assertTrue(note.getStringExtra(Intent.EXTRA_TEXT).startsWith("爱听故事的猫\n#Wow"));
        home.pause().stop().destroy();
    }

    @Test
    public void webPageSharesItsAgentStraightToXiaohongshu() throws Exception {
        MainApplication app = AcceptedStart.start();
        install(app, "com.xingin.xhs");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // Loads the backend's activity page, whose script bridge is then called directly.
        LikeKNBWebViewActivity.open(home.get(), AcceptedStart.backend().url() + "/h5/activity");
        LikeKNBWebViewActivity page = Robolectric.buildActivity(LikeKNBWebViewActivity.class,
                AcceptedStart.awaitStarted(LikeKNBWebViewActivity.class)).setup().get();
        // the page's share call asks for the note straight to Xiaohongshu: no channel panel
        Object bridge = shadowOf(AcceptedStart.await(() -> find(page.getWindow().getDecorView(), WebView.class))).getJavascriptInterface("KNB");
        // The bridge's invoke takes three strings; setAccessible lets the reflective call go
        // through even if the bridge class is not public.
        Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(bridge, "share",
                new JSONObject().put("title", "小满").put("content", "来和小满聊聊").put("image", agent(app).backGroundImgUrl)
                        .put("extra", "{\"directToXhs\":\"true\",\"agentName\":\"小满\",\"agentDesc\":\"爱听故事的猫\",\"tabColor\":\"#FF8899\"}").toString(), "cb-1");
        SharingActivity sharing = opened();
        assertEquals("小满", ((TextView) sharing.sharingView.findViewById(R.id.tv_agent_name)).getText().toString());

        // once the image is in, the card is rendered and handed to Xiaohongshu as a note
        Intent note = AcceptedStart.awaitStarted(next -> "com.xingin.xhs".equals(next.getPackage()));
        assertEquals("小满", note.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("来和小满聊聊", note.getStringExtra(Intent.EXTRA_TEXT));
        // The rendered card is the one stream attached to the note.
        assertEquals(1, note.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The page finishes right after handing the note over.
        assertTrue(sharing.isFinishing());
        home.pause().stop().destroy();
    }

    @Test
    public void xiaohongshuShareWhoseImageFailsToLoadSaysSoAndCloses() {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // The image path points at a file that was never written, so loading the image fails.
        SharingActivity.startXhsDirect(home.get(), "小满", "来和小满聊聊", "小满", "爱听故事的猫", "#FF8899",
                new File(app.getCacheDir(), "missing.png").getAbsolutePath());
        SharingActivity sharing = opened();

        AcceptedStart.await(() -> sharing.isFinishing() ? Boolean.TRUE : null);
        // On the failed load the page shows this toast and then finishes, checked after the finish
        // was awaited.
        assertEquals("分享失败, 请稍后再试", ShadowToast.getTextOfLatestToast());
        home.pause().stop().destroy();
    }

    @Test
    public void qqWeiboAndXiaohongshuWithoutTheirAppsSayTheJumpFailed() throws Exception {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        SharingActivity.shareAgentCard(home.get(), agent(app), "c_x");
        SharingActivity sharing = opened();

        // the QQ SDK answers at once that QQ is not there; no request goes out
        int qqRequests = Tencent.getShareRequests().size();
        clickChannel(sharing, "QQ好友");
        assertEquals("跳转失败", AcceptedStart.await(SharingActivityTest::answer));
        assertEquals(qqRequests, Tencent.getShareRequests().size());
        // each renders the card ("加载中"), hands it on, and finds the page still in front half a second later
        ShadowToast.reset();
        sharing.lastClickTime = 0;
        clickChannel(sharing, "微博");
        assertEquals("跳转失败", AcceptedStart.await(SharingActivityTest::answer));
        ShadowToast.reset();
        sharing.lastClickTime = 0;
        clickChannel(sharing, "小红书");
        assertEquals("跳转失败", AcceptedStart.await(SharingActivityTest::answer));
        // After three failed jumps the page is still open for another try.
        assertFalse(sharing.isFinishing());
        home.pause().stop().destroy();
    }
    @Test
    public void photoShareShowsThePhotoWithItsQrCodeAndSendsTheImageToWeChatFriends() throws Exception {
        MainApplication app = AcceptedStart.start();
        installWeChat(app);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        File photo = new File(app.getCacheDir(), "photo_1.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AgentInfo agent = agent(app);
        SharingActivity.sharePhoto(home.get(), agent, photo.getAbsolutePath(), "c_x");
        SharingActivity sharing = opened();
        ImageView image = sharing.sharingView.findViewById(R.id.iv_image);
        // The photo counts as loaded once the view holds a BitmapDrawable rather than a
        // placeholder.
        AcceptedStart.await(() -> image.getDrawable() instanceof BitmapDrawable ? Boolean.TRUE : null);
        // The QR code on the photo card decodes to the agent's share URL.
        assertEquals(SharingContentCreator.buildShareUrl(agent), scan(sharing.sharingView.findViewById(R.id.iv_qr_code)));

        clickChannel(sharing, "微信好友");
        // the photo card is rendered to a file and WeChat gets it as an image for a chat
        SendMessageToWX.Req req = toWeChat();
        // WXSceneSession is the WeChat chat target, as opposed to Moments.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The image object points at a rendered file that is not empty.
        assertTrue(new File(((WXImageObject) req.message.mediaObject).imagePath).length() > 0);
        // WeChat took the request: the share is done and the page closes
        AcceptedStart.await(() -> sharing.isFinishing() ? Boolean.TRUE : null);
        home.pause().stop().destroy();
    }

    @Test
    public void webPageGoesToWeChatMomentsAsAPage() {
        MainApplication app = AcceptedStart.start();
        installWeChat(app);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        SharingActivity.startWebpageShare(home.get(), "春日活动", "来聊聊天", "https://www.app.example/act/1", "", "web", "c_x", "a-1", "0", null);
        SharingActivity sharing = opened();

        clickChannel(sharing, "微信朋友圈");
        SendMessageToWX.Req req = toWeChat();
        // Moments is the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // On Moments the title is title and content joined by "——", and the description is the
        // content alone.
        assertEquals("春日活动——来聊聊天", req.message.title);
        assertEquals("来聊聊天", req.message.description);
        // the share SDK marks the link with the channel it went out on
        assertEquals("https://www.app.example/act/1?share_channel=weixin_circle", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        AcceptedStart.await(() -> sharing.isFinishing() ? Boolean.TRUE : null);
        home.pause().stop().destroy();
    }
}
