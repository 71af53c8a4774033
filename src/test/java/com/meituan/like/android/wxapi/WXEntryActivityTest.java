package com.meituan.like.android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.router.RouterActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void showMessageFromWxWithAWowExtInfoOpensTheLinkThroughTheRouter() {
        MainApplication app = AcceptedStart.start();
        // WeChat shows a message the app shared: it sends the request to the app's entry as its SDK does
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXWebpageObject("https://page.example/share"));
        // messageExt, not the webpage URL, is the link the entry is expected to open.
        req.message.messageExt = "wow://www.meituan.com/chat?agentId=a-9201";
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendreq?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // The start produced by send is captured here and reused below as the entry activity's
        // launch intent.
        Intent fromWx = AcceptedStart.awaitStarted(WXEntryActivity.class);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWx).setup().get();
        // Takes the first ACTION_VIEW start, skipping any other starts made along the way.
        Intent link = AcceptedStart.awaitStarted(next -> Intent.ACTION_VIEW.equals(next.getAction()));
        assertEquals(req.message.messageExt, link.getDataString());
        assertEquals(RouterActivity.class.getName(),
                app.getPackageManager().resolveActivity(link.setPackage(app.getPackageName()), 0).activityInfo.name);
        assertTrue(entry.isFinishing());
    }
}
