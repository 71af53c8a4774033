package com.sankuai.xm.app;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.privacy.PrivacyPrefs;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.xm.server.IMServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the consent's accept path does, and signs a user in through the passport's
 * login event (MainApplication then connects the IM with the user's uid and token).
 */
public final class AppStart {
    public static final long UID = 1001;
    public static final String TOKEN = "token-1001";

    private AppStart() {
    }

    public static MainApplication start() {
        // the SDK's singletons outlive a test: the account of the last one goes, with its database
        com.sankuai.xm.im.IMClient.getInstance().logoff();
        com.sankuai.xm.im.cache.DBProxy.getInstance().close();
        IMServer.getInstance().reset();
        // and the passport of the last test's app, whose login events that app still observes
        UserCenter.instance = null;
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        app.startApp(true);
        ShadowLooper.idleMainLooper();
        return app;
    }

    public static void login(MainApplication app) {
        IMServer.getInstance().setToken(UID, TOKEN);
        User user = new User();
        user.id = UID;
        user.token = TOKEN;
        user.username = "tester";
        UserCenter.getInstance(app).loginSuccess(user, 200);
        ShadowLooper.idleMainLooper();
    }
}
