package com.sankuai.xm.app;

import com.meituan.like.android.MainApplication;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.xm.server.IMServer;

import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the consent's accept path does (through the common layer's AppStart, with the
 * backend stand-in), and signs a user in at the sign-in stand-in, then through the passport's
 * login event (MainApplication then connects the IM with the user's uid and token).
 */
public final class AppStart {
    /** The signed-in user's uid (the sign-in stand-in's user id). */
    public static long UID;

    private AppStart() {
    }

    public static MainApplication start() {
        // the SDK's singletons outlive a test: the account of the last one goes, with its database
        com.sankuai.xm.im.IMClient.getInstance().logoff();
        com.sankuai.xm.im.cache.DBProxy.getInstance().close();
        IMServer.getInstance().reset();
        // the common layer's start: the backend and sign-in stand-ins, the consent's accept path
        MainApplication app;
        try {
            app = com.meituan.like.android.common.AppStart.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return app;
    }

    /** A user signed in at the sign-in stand-in (its token issued to the IM stand-in), not yet handed to UserCenter. */
    public static User signIn() {
        try {
            return com.meituan.like.android.common.AppStart.signIn("tester");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void login(MainApplication app) {
        User user = signIn();
        UID = user.id;
        UserCenter.getInstance(app).loginSuccess(user, 200);
        ShadowLooper.idleMainLooper();
    }
}
