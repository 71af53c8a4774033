package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.like.backend.PassportSignInServer;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.api.SendVerifyCodeRequest;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.utils.LoginResultHelper;
import com.sankuai.meituan.retrofit2.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SMS-code login against the sign-in stand-in: the code is sent, a wrong code is refused, the
 * right one gives a user that LoginResultHelper hands to UserCenter, which emits the login event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportSignInTest {

    private PassportSignInServer server;

    @Before
    public void setUp() throws Exception {
        ContextSingleton.init(RuntimeEnvironment.getApplication());
        UserCenter.instance = null;
        server = new PassportSignInServer().start();
        PassportConfig.getInstance().setLocalHost(server.url());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private static Map<String, Object> form(String code) {
        Map<String, Object> form = new HashMap<>();
        form.put("encryptMobile", "cipher-of-13800000000");
        form.put("countryCode", "86");
        form.put("unionid", "device-1");
        form.put("code", code);
        return form;
    }

    @Test
    public void smsCodeLoginReachesUserCenter() throws Exception {
        SendVerifyCodeRequest send = new SendVerifyCodeRequest();
        send.mobileEncrypt = "cipher-of-13800000000";
        send.mobileOSType = 2;
        Response<YodaResult> sent = AccountApiFactory.getInstance().create().requestSmsCode(send).toBlocking().single();
        assertEquals(200, sent.body().status);
        String code = server.sentCodes().get(server.sentCodes().size() - 1);

        String wrong = code.equals("000000") ? "111111" : "000000";
        Response<User> refused = AccountApiFactory.getInstance().create().smsLogin(form(wrong)).toBlocking().single();
        assertFalse(refused.isSuccessful());

        Response<User> accepted = AccountApiFactory.getInstance().create().smsLogin(form(code)).toBlocking().single();
        User user = accepted.body();
        assertNotNull(user);
        assertTrue(server.isTokenValid(user.token));

        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        List<UserCenter.LoginEvent> events = new ArrayList<>();
        UserCenter.getInstance(activity).loginEventObservable().subscribe(events::add);
        LoginResultHelper.handleLoginResult(user, activity, 200, LoginResultHelper.isHalfScreen(activity));
        assertEquals(UserCenter.LoginEventType.login, events.get(0).type);
        assertEquals(user.id, UserCenter.getInstance().getUserId());
        assertEquals(200, UserCenter.getInstance().getLoginType());

        // the same code is good only once
        assertFalse(AccountApiFactory.getInstance().create().smsLogin(form(code)).toBlocking().single().isSuccessful());
    }
}
