/*
 * Robolectric tests that open ShareActivity with a ShareBaseBean and drive its panel fragment,
 * looked up by the tag "sharePanel". QQ shares are checked through the request bundles recorded by
 * Tencent, and poster saves through the insert statements on the shadow ContentResolver. Poster
 * updates are fetched from a local HttpServer, and the tests check error text, the panel and the
 * "shareLoading" fragment. Direct ShareLauncher POSTER calls are checked for failure when there is
 * no image or storage permission is denied. Several helpers measure the channel list and search
 * views. Channel clicks rely on the adapter's order of positions.
 */
package com.sankuai.android.share.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.android.privacy.interfaces.def.permission.ui.PermissionRequestFragment;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.share.SharingActivityTest;
import com.sankuai.android.share.ShareActivity;
import com.sankuai.android.share.ShareIdRes;
import com.sankuai.android.share.bean.PosterConfig;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.UpdateItemConfig;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.keymodule.SharePanel.ShareLauncher;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The SDK's share page opens its panel: a poster is built, saved, and shared through a channel; a page goes out. */
@RunWith(RobolectricTestRunner.class)
public class PosterShareDialogTest {

    /**
     * Waits for the panel to be attached, then measures its channel list at exactly 1000 px wide
     * and at most 1000 px tall and lays it out. Without a layout pass the RecyclerView creates no
     * view holders, and findViewHolderForAdapterPosition would return null.
     */
    private static RecyclerView channels(ShareActivity activity) throws Exception {
        AppStart.await(() -> activity.getSupportFragmentManager().findFragmentByTag("sharePanel") != null);
        ShareDialog panel = (ShareDialog) activity.getSupportFragmentManager().findFragmentByTag("sharePanel");
        RecyclerView channels = panel.rootView.findViewById(ShareIdRes.share_recycle);
        channels.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        channels.layout(0, 0, 1000, channels.getMeasuredHeight());
        return channels;
    }

    @Test
    public void webPanelTagsEachShareWithItsOwnChannel() throws Exception {
        Application app = AppStart.start();
        SharingActivityTest.install(app, "com.tencent.mobileqq");
        ShareBaseBean bean = new ShareBaseBean("Title", "Text", "https://webview.example/agent?id=1", "", "");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra(ShareActivity.EXTRA_SHARE_DATA, bean)).setup().get();
        RecyclerView channels = channels(activity);
        // Records how many QQ requests exist already, so the wait and the indexes below count only
        // the requests from this test.
        int qqRequests = Tencent.getShareRequests().size();
        // QQ friends, then QZone from the same panel
        channels.findViewHolderForAdapterPosition(2).itemView.performClick();
        channels.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Two clicks must add exactly two requests. Each targetUrl is the bean's link with its own
        // share_channel value appended, qq first and then qzone.
        AppStart.await(() -> Tencent.getShareRequests().size() == qqRequests + 2);
        List<Bundle> sent = Tencent.getShareRequests();
        assertEquals("https://webview.example/agent?id=1&share_channel=qq", sent.get(qqRequests).getString("targetUrl"));
        assertEquals("https://webview.example/agent?id=1&share_channel=qzone", sent.get(qqRequests + 1).getString("targetUrl"));
    }

    @Test
    public void posterPanelBuildsSavesAndSharesThePoster() throws Exception {
        Application app = AppStart.start();
        SharingActivityTest.install(app, "com.tencent.mobileqq");
        // Grants storage up front, so the save below doesn't stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(app.getCacheDir(), "poster_src.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a 120x160 PNG to the cache dir and uses it as the poster source through its
            // absolute path.
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareBaseBean bean = new ShareBaseBean("Title", "Text", "https://webview.example/agent?id=1", "", "");
        PosterConfig config = new PosterConfig();
        config.setPosterImageString(image.getAbsolutePath());
        bean.setPosterConfig(config);

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra(ShareActivity.EXTRA_SHARE_DATA, bean)).setup().get();
        AppStart.await(() -> activity.getSupportFragmentManager().findFragmentByTag("sharePanel") != null);
        PosterShareDialog panel = (PosterShareDialog) activity.getSupportFragmentManager().findFragmentByTag("sharePanel");
        Bitmap poster = panel.getPosterBitmap();
        assertNotNull(poster);
        // A built poster taller than the 160 px source shows that more was drawn around the image
        // and the source was not just reused.
        assertTrue(poster.getHeight() > 160);
        ViewGroup posterView = panel.rootView.findViewById(ShareIdRes.share_poster_image);
        // The poster container must hold exactly one child view.
        assertEquals(1, posterView.getChildCount());

        RecyclerView channels = channels(activity);
        int qqRequests = Tencent.getShareRequests().size();
        channels.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppStart.await(() -> Tencent.getShareRequests().size() == qqRequests + 1);
        Bundle sent = Tencent.getShareRequests().get(qqRequests);
        // The test expects req_type 5 with an imageLocalUrl pointing to a non-empty file, meaning
        // QQ gets the saved poster image, not a link.
        assertEquals(5, sent.getInt("req_type"));
        assertTrue(new File(sent.getString("imageLocalUrl")).length() > 0);

        // Expects the click at position 4 to save the poster, which shows up as a MediaStore
        // insert, after which the page closes.
        channels.findViewHolderForAdapterPosition(4).itemView.performClick();
        // the poster's row in MediaStore's images, under Pictures
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        AppStart.await(() -> !resolver.getInsertStatements().isEmpty());
        ShadowContentResolver.InsertStatement row = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        // The saved row must go to external images with a relative path of Pictures.
        assertEquals("Pictures", row.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        AppStart.await(activity::isFinishing);
    }

    /**
     * Lets a lambda check throw checked exceptions, which Consumer would not allow.
     */
    private interface PageCheck {
        void check(ShareActivity activity) throws Exception;
    }

    /**
     * Opens the share page with a poster update of the given type from a local server that answers status and response;
     * runs check on the page while the server is up.
     */
    private static void openWithPosterFrom(int status, String response, String type, PageCheck check) throws Exception {
        // Port 0 lets the OS choose a free port; the real port is read back when the update URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to /poster gets the same status and UTF-8 body, with a content length of
        // body.length bytes.
        server.createContext("/poster", exchange -> {
            byte[] body = response.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShareBaseBean bean = new ShareBaseBean("Title", "Text", "https://webview.example/agent?id=1", "", "");
            // Registers the update under the key "poster" with the given type, the local URL and a
            // fixed JSON body.
            bean.getUpdateItemConfigs().put("poster", new UpdateItemConfig(type,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/poster", "{\"id\":1}"));
            check.check(Robolectric.buildActivity(ShareActivity.class,
                    new Intent(app, ShareActivity.class).putExtra(ShareActivity.EXTRA_SHARE_DATA, bean)).setup().get());
        } finally {
            // Stopping in finally frees the port even when the check throws.
            server.stop(0);
        }
    }

    @Test
    public void failedPosterRequestShowsTheServerMessageAndNoPanel() throws Exception {
        // A 500 reply whose JSON carries a message must show that text somewhere in the window.
        openWithPosterFrom(500, "{\"message\":\"海报生成失败\"}", "image", activity -> {
            View content = activity.findViewById(android.R.id.content);
            // Searches from the root view, so the text is found even when it is outside the
            // content frame.
            AppStart.await(() -> findText(content.getRootView(), "海报生成失败") != null);
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("sharePanel"));
            // The loading fragment may be removed after the panel check passes, so its removal is
            // awaited, not asserted at once.
            AppStart.await(() -> activity.getSupportFragmentManager().findFragmentByTag("shareLoading") == null);
        });
    }

    @Test
    public void panelWithoutPosterLeavesNoLoadingSpinner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareBaseBean bean = new ShareBaseBean("Title", "Text", "https://webview.example/agent?id=1", "", "");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra(ShareActivity.EXTRA_SHARE_DATA, bean)).setup().get();
        AppStart.await(() -> activity.getSupportFragmentManager().findFragmentByTag("sharePanel") != null);
        // Runs any work still posted after the panel appears, so a loading fragment added late
        // would be present for the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("shareLoading"));
    }

    @Test
    public void traceResponseWithoutTraceStillOpensThePanel() throws Exception {
        // A trace reply with an empty extraInfo must still open the panel, not block it.
        openWithPosterFrom(200, "{\"extraInfo\":{}}", "trace",
                activity -> AppStart.await(() -> activity.getSupportFragmentManager().findFragmentByTag("sharePanel") != null));
    }

    @Test
    public void posterSaveWithoutAnyImageFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A FragmentActivity with storage granted gets past permission handling, so the FAILED
        // status here comes from the bean having no poster image.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareBaseBean bean = new ShareBaseBean("Title", "Text", "https://webview.example/agent?id=1", "", "");
        List<OnShareListener.ShareStatus> results = new ArrayList<>();
        ShareLauncher.share(activity, ShareTypes.ShareChannelType.POSTER, bean, (type, status) -> results.add(status));
        AppStart.await(() -> !results.isEmpty());
        assertEquals(List.of(OnShareListener.ShareStatus.FAILED), results);
    }

    @Test
    public void deniedStorageOnAPlainActivityFailsThePosterSave() throws Exception {
        // A plain Activity uses the framework fragment manager, where the permission request
        // fragment is looked up by "permissionFraTag".
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareBaseBean bean = new ShareBaseBean("Title", "Text", "https://webview.example/agent?id=1", "", "");
        List<OnShareListener.ShareStatus> results = new ArrayList<>();
        ShareLauncher.share(activity, ShareTypes.ShareChannelType.POSTER, bean, (type, status) -> results.add(status));
        AppStart.await(() -> activity.getFragmentManager().findFragmentByTag("permissionFraTag") != null);
        PermissionRequestFragment request =
                (PermissionRequestFragment) activity.getFragmentManager().findFragmentByTag("permissionFraTag");
        // Sends a denial straight to the fragment with request code 1001, standing in for the
        // user's answer.
        request.onRequestPermissionsResult(1001, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        AppStart.await(() -> !results.isEmpty());
        // A denial must produce exactly one FAILED status.
        assertEquals(List.of(OnShareListener.ShareStatus.FAILED), results);
    }

    @Test
    public void rebindingALabelledChannelKeepsItsBubbleInPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareBaseBean bean = new ShareBaseBean("Title", "Text", "https://webview.example/agent?id=1", "", "");
        // Puts a label on the weixin channel, which should show a bubble on the item at position
        // 0.
        HashMap<String, String> labels = new HashMap<>();
        labels.put("weixin", "新");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra(ShareActivity.EXTRA_SHARE_DATA, bean)
                        .putExtra(ShareActivity.EXTRA_LABELS, labels)).setup().get();
        AppStart.await(() -> activity.getSupportFragmentManager().findFragmentByTag("sharePanel") != null);
        ShareDialog panel = (ShareDialog) activity.getSupportFragmentManager().findFragmentByTag("sharePanel");
        RecyclerView channels = panel.rootView.findViewById(ShareIdRes.share_recycle);
        AppStart.await(() -> bubble(channels) != null && bubble(channels).getVisibility() == View.VISIBLE);
        int margin = ((ViewGroup.MarginLayoutParams) bubble(channels).getLayoutParams()).leftMargin;

        // Forces every item to be rebound, then runs 500 ms of main-looper work, so any delayed
        // repositioning of the bubble has happened before the margin is compared.
        channels.getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) bubble(channels).getLayoutParams()).leftMargin);
    }

    /**
     * Returns null while position 0 has no view holder, so the wait above can poll before the list
     * is laid out.
     */
    private static TextView bubble(RecyclerView channels) {
        RecyclerView.ViewHolder holder = channels.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView.findViewById(ShareIdRes.share_shareBubbleTextView);
    }

    /**
     * contentEquals compares against any CharSequence, including the Spanned text a TextView may
     * hold. The search is depth-first and returns the first match.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
