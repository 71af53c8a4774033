package com.sankuai.android.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.sankuai.android.share.common.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The share panel's auto-copy (CommonUtils.autoCopyText) puts the text on the clipboard and tells its listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareLauncherTest {

    @Test
    public void copiesLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> copied = new ArrayList<>();
        CommonUtils.autoCopyText(activity.findViewById(android.R.id.content), "https://webview.example/s/1",
                "链接已复制", copied::add);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://webview.example/s/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(List.of(true), copied);
    }
}
