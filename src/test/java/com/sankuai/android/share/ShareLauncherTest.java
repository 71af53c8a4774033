package com.sankuai.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.meituan.like.android.share.SharingActivityTest;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.common.util.CommonUtils;
import com.sankuai.android.share.common.util.DimenUtils;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.a_2;
import com.sankuai.android.share.util.i_2;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** The app's share entry (i_2.d, ShareLauncher.share) hands a bean to QQ and WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareLauncherTest {

    @Test
    public void webPageGoesToQqAndItsResultComesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SharingActivityTest.install(activity, "com.tencent.mobileqq");
        final List<OnShareListener.a_2> results = new ArrayList<>();
        int before = Tencent.getShareRequests().size();
        ShareBaseBean bean = new ShareBaseBean("Title", "Text", "https://webview.example/agent?id=1",
                "https://img.example/t.png", "");

        i_2.d(activity, a_2.a_3.QQ, bean, (type, status) -> results.add(status));
        shadowOf(Looper.getMainLooper()).idle();

        List<Bundle> requests = Tencent.getShareRequests();
        assertEquals(before + 1, requests.size());
        Bundle sent = requests.get(requests.size() - 1);
        assertEquals("qq", sent.getString("target"));
        assertEquals("Title", sent.getString("title"));
        assertEquals("https://webview.example/agent?id=1&share_channel=qq", sent.getString("targetUrl"));
        assertEquals(0, results.size());

        Tencent.onActivityResultData(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_OK, null, null);
        assertEquals(List.of(OnShareListener.a_2.COMPLETE), results);
    }

    @Test
    public void copiesLinkAndSavesPoster() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> copied = new ArrayList<>();
        CommonUtils.autoCopyText(activity.findViewById(android.R.id.content), "https://webview.example/s/1",
                "链接已复制", copied::add);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://webview.example/s/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(List.of(true), copied);

        Bitmap poster = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        assertTrue(DimenUtils.saveBitmap(activity, poster));
        // the poster's row in MediaStore's images, under Pictures
        ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals("Pictures", row.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void weChatShareFailsWithoutWeChat() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        final List<OnShareListener.a_2> results = new ArrayList<>();
        i_2.d(activity, a_2.a_3.WEIXIN_FRIEDN, new ShareBaseBean("/sdcard/poster.png", true),
                (type, status) -> results.add(status));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(OnShareListener.a_2.FAILED), results);
    }
}
