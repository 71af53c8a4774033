/*
 * Robolectric tests of two share paths. CommonUtils.autoCopyText must put the exact text on the
 * clipboard and call its listener once with true. A MICAR share through ShareLauncher must resolve
 * a registered car-app activity for micar: links, report COMPLETE and start it. The started intent
 * must carry the full share text in its "content" query parameter.
 */
package com.sankuai.android.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meituan.like.android.common.AppStart;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.common.util.CommonUtils;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.keymodule.SharePanel.ShareLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The share panel's auto-copy (CommonUtils.autoCopyText) puts the text on the clipboard and tells its listener; a MiCar share hands the car app the whole content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareLauncherTest {

    @Test
    public void copiesLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> copied = new ArrayList<>();
        // Passes the content view, the text to copy, a prompt string and a listener. copied::add
        // records each boolean the listener gets.
        CommonUtils.autoCopyText(activity.findViewById(android.R.id.content), "https://webview.example/s/1",
                "链接已复制", copied::add);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://webview.example/s/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Exactly one callback, and it reports success.
        assertEquals(List.of(true), copied);
    }

    @Test
    public void miCarGetsTheWholeContent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers a fake activity that handles VIEW intents with the micar scheme, so the share
        // can find a target to start.
        ComponentName miCar = new ComponentName("com.miui.carlink", "com.miui.carlink.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("micar");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(miCar);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(miCar, filter);
        // The text contains &, # and %, which all need escaping in a query string.
        // getQueryParameter decodes the value, so an exact match shows the text was encoded in
        // full and not cut at any of them.
        ShareBaseBean bean = new ShareBaseBean("Title", "Tea & cake #2, 100%", "https://webview.example/agent?id=1", "", "");
        final List<OnShareListener.ShareStatus> results = new ArrayList<>();
        ShareLauncher.share(activity, ShareTypes.ShareChannelType.MICAR, bean, (type, status) -> results.add(status));
        // The status arrives through the listener, possibly later, so the test waits for the first
        // one before asserting.
        AppStart.await(() -> !results.isEmpty());
        assertEquals(List.of(OnShareListener.ShareStatus.COMPLETE), results);
        // Takes the intent the share started on the shadow activity and reads the decoded content
        // parameter from its data URI.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Tea & cake #2, 100%", sent.getData().getQueryParameter("content"));
    }
}
