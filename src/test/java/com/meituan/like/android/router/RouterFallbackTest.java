/*
 * Covers links outside RouterActivityTest's known paths. An unknown wow path still ends at home on
 * the default tab, both when home must be started and when a home is already in front. HTTPS app
 * links other than /share, delivered to a running home, switch its tab or open a web page.
 */
package com.meituan.like.android.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.home.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Links beside RouterActivityTest's known paths: an unknown router path, cold and with home in front, and the app links
 * other than /share.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterFallbackTest {

    private static Intent view(MainApplication app, String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
    }

    @Test
    public void unknownPathFallsBackToHome() {
        MainApplication app = AcceptedStart.start();
        Intent link = view(app, "wow://www.meituan.com/nowhere?x=1");
        // Even an unknown path makes the router finish and forward the link to home.
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        assertTrue(router.isFinishing());
        Intent home = AcceptedStart.awaitStarted(HomeActivity.class);
        assertEquals(link.getData(), home.getParcelableExtra("incoming_uri"));

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        // Home does not reject the unknown link; it stays open.
        assertFalse(controller.get().isFinishing());
        // the configuration's default tab
        assertEquals("surprise_fragment", controller.get().getName());
        controller.pause().stop().destroy();
    }

    @Test
    public void unknownPathWithHomeInFrontEndsAtHome() {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();

        // A different host with an unknown path takes the same fallback.
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, view(app, "wow://www.app.example/nowhere"))
                .setup().get();
        assertTrue(router.isFinishing());
        // The forwarded home intent is given to the running home as a new intent instead of
        // building a second home.
        home.newIntent(AcceptedStart.awaitStarted(HomeActivity.class));
        assertFalse(home.get().isFinishing());
        assertEquals("surprise_fragment", home.get().getName());
        home.pause().stop().destroy();
    }

    @Test
    public void appLinksOpenTheirTabPageAndMiniGameFromHome() {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();

        home.newIntent(view(app, "https://www.applink.example/download?tab=chatList"));
        // Idling lets the tab switch posted by the new intent run before the tab is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("chat_fragment", home.get().getName());

        // An appLink with page=web opens the encoded url in the web page activity.
        home.newIntent(view(app, "https://www.applink.example/appLink?page=web&url=" + Uri.encode("https://page.example/b")));
        assertEquals("https://page.example/b", AcceptedStart.awaitStarted(LikeKNBWebViewActivity.class).getStringExtra("url"));

        // the game page drops the conversation id
        home.newIntent(view(app, "https://www.applink.example/gameChatRecord?conversationId=77&gameId=5"));
        // gameId is kept and moved onto the /game path of the same host; conversationId is not
        // passed on.
        assertEquals("https://www.applink.example/game?gameId=5",
                AcceptedStart.awaitStarted(LikeKNBWebViewActivity.class).getStringExtra("url"));
        home.pause().stop().destroy();
    }
}
