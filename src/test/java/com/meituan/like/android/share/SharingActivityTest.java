package com.meituan.like.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest {

    private static SharingActivity opened() {
        Intent intent = AcceptedStart.awaitStarted(SharingActivity.class);
        return Robolectric.buildActivity(SharingActivity.class, intent).setup().get();
    }

    private static void clickChannel(SharingActivity sharing, String name) {
        RecyclerView channels = sharing.findViewById(R.id.rv_sharing_channels);
        channels.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 4000, 400);
        for (int i = 0; i < channels.getChildCount(); i++) {
            if (hasText(channels.getChildAt(i), name)) {
                channels.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    private static boolean hasText(View view, String text) {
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

    @Test
    public void webPageShareCopiesItsLink() {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        SharingActivity.startWebpageShare(home.get(), "春日活动", "来聊聊天", "https://www.app.example/act/1", "", "web", "c_x", "a-1", "0", null);
        SharingActivity sharing = opened();

        clickChannel(sharing, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("春日活动\n来聊聊天\nhttps://www.app.example/act/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        home.pause().stop().destroy();
    }

    @Test
    public void screenshotShareShowsItsQrCodeAndSavesTheImage() throws Exception {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        File png = new File(app.getCacheDir(), "Screenshot_1.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AgentInfo agent = new AgentInfo();
        agent.pubId = "6001";
        agent.agentId = "a-6001";
        agent.name = "小满";
        SharingActivity.shareScreenshot(home.get(), png.getAbsolutePath(), agent, "c_x");
        SharingActivity sharing = opened();
        ImageView qr = sharing.findViewById(R.id.iv_qr_code);
        assertNotNull(qr.getDrawable());

        clickChannel(sharing, "保存图片");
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
}
