package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Login and logout through UserCenter: events, the stored session, and the session after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCenterTest {

    private static void restart(Context context) {
        UserCenter.instance = null;
        CIPStorageCenter storage = SSOSharePrefrenceHelper.getPassportCIPStorage(context);
        storage.clearMemoryCache(storage.config);
    }

    @Test
    public void loginIsStoredAndLogoutClearsIt() {
        Context context = RuntimeEnvironment.getApplication();
        UserCenter.instance = null;
        List<UserCenter.LoginEvent> events = new ArrayList<>();
        UserCenter.getInstance(context).loginEventObservable().subscribe(events::add);
        User user = new User();
        user.id = 42;
        user.token = "t-42";
        user.username = "alice";
        UserCenter.getInstance(context).loginSuccess(user, 200);
        assertEquals(UserCenter.LoginEventType.login, events.get(0).type);

        restart(context);
        UserCenter center = UserCenter.getInstance(context);
        assertTrue(center.isLogin());
        assertEquals(42L, center.getUserId());
        assertEquals("t-42", center.getToken());
        assertEquals(200, center.getLoginType());

        center.loginEventObservable().subscribe(events::add);
        center.positiveLogout();
        assertEquals(UserCenter.LoginEventType.logout, events.get(1).type);
        assertFalse(center.isLogin());
        restart(context);
        assertNull(UserCenter.getInstance(context).getUser());
        assertEquals(-1L, UserCenter.getInstance(context).getUserId());
    }
}
