/*
 * Robolectric tests of the app's login flows started from AppStart.start: SMS-code login, one-key
 * login with the SIM's number, logout, token refresh at start, the Pike channel on return to the
 * foreground, and login requests from web pages and mini-programs. Assertions read UserCenter
 * state, the login events it publishes, started activities and what AppStart.signIn recorded of
 * requests and sent codes. started drains Robolectric's queue of started activities, events
 * subscribes a list to UserCenter's login events and lastToast reads the newest toast text.
 * Several tests end by logging out through positiveLogout.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.msc.WowMSCActivity;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.msi.MsiEventCenter;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.api.SendVerifyCodeRequest;
import com.meituan.passport.halfscreenlogin.HalfScreenLoginHelper;
import com.meituan.passport.halfscreenlogin.OneKeyLoginFragment;
import com.meituan.passport.manager.PreFetchPhoneNumberManager;
import com.meituan.passport.interfaces.UMCPhoneListener;
import com.meituan.passport.onekeylogin.OperatorLoginManager;
import com.meituan.passport.onekeylogin.manager.OneKeyLoginClient;
import com.meituan.passport.onekeylogin.model.UMCPhoneInfo;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;
import com.meituan.passport.utils.PikeManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login from the app's start, against the sign-in and carrier stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportAppTest {


    /** Whether an activity of this class was started since the last look. */
    private static boolean started(MainApplication app, Class<?> activity) {
        // Every queued start is taken off the queue, so a later call only sees activities started
        // after this one.
        boolean found = false;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            // Intents without a component, such as implicit ones, never count as a match.
            found |= next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName());
        }
        return found;
    }

    private static String lastToast() {
        // The main looper is drained first so a toast posted to it has been shown before it is
        // read.
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        // The app's own toast layout is read through kl_toast_text; a toast without that view
        // falls back to Robolectric's plain toast text.
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.kl_toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static List<UserCenter.LoginEvent> events(MainApplication app) {
        List<UserCenter.LoginEvent> events = new ArrayList<>();
        // The list fills as events arrive after the subscription, so it must be made before the
        // action whose events the test checks.
        UserCenter.getInstance(app).loginEventObservable().subscribe(events::add);
        return events;
    }

    /** SMS-code login from the app's login entry: a bad number and a wrong code fail, the sent code logs in. */
    @Test
    public void smsCodeLogin() throws Exception {
        MainApplication app = AppStart.start();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<UserCenter.LoginEvent> events = events(app);
        // Login is started from a plain activity; the test then waits for the LoginActivity start
        // and builds that activity from the same intent, so it gets the same extras.
        UserSessionHelper.startLogin(home, "c_smartassistant_bbn641fx");
        Intent open = AcceptedStart.awaitStarted(LoginActivity.class);
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        Fragment page = login.getSupportFragmentManager().findFragmentByTag(LoginActivity.PAGE_VERIFY_CODE);
        EditText phone = login.findViewById(R.id.phone_number);
        ViewGroup verify = login.findViewById(R.id.verify_code);
        EditText code = (EditText) verify.getChildAt(0);

        // A seven-digit number is rejected with the bad-format toast when the send button is
        // pressed.
        phone.setText("1380000");
        verify.getChildAt(1).performClick();
        assertEquals("手机号码格式不正确~", lastToast());

        // The number of codes sent so far is noted, so the wait below ends only when a new code
        // has been sent.
        int codesBefore = AppStart.signIn.sentCodes().size();
        phone.setText("13800000000");
        verify.getChildAt(1).performClick();
        AppStart.await(() -> AppStart.signIn.sentCodes().size() > codesBefore);
        // The newest entry is the code just sent for this number.
        String sent = AppStart.signIn.sentCodes().get(AppStart.signIn.sentCodes().size() - 1);
        ((CompoundButton) login.findViewById(R.id.dynamic_checkbox)).setChecked(true);
        View loginButton = login.findViewById(R.id.passport_like_login_container);

        // The wrong code is picked to differ from the sent one for certain: if 000000 was sent,
        // 111111 is typed, otherwise 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        loginButton.performClick();
        // A wrong code shows the verifyFailed child fragment, and the user stays logged out.
        AppStart.await(() -> page.getChildFragmentManager().findFragmentByTag("verifyFailed") != null);
        assertFalse(UserCenter.getInstance().isLogin());

        code.setText(sent);
        loginButton.performClick();
        AppStart.await(() -> !events.isEmpty(), () -> AppStart.signIn.requests());
        assertEquals(UserCenter.LoginEventType.login, events.get(0).type);
        // The token now held must be one the sign-in server accepts.
        assertTrue(AppStart.signIn.isTokenValid(UserCenter.getInstance().getToken()));
        // MainApplication's handler: the session is kept for the app and home opens
        AppStart.await(() -> started(app, HomeActivity.class));
        // After login the app keeps the user id as a string in userIdString.
        assertEquals(String.valueOf(UserCenter.getInstance().getUserId()), app.userIdString);
        UserCenter.getInstance().positiveLogout();
    }

    /** One-key login: the SIM's masked number is prefetched, the dialog logs in with the carrier token once the privacy box is ticked; "other number" opens SMS login. */
    @Test
    public void oneKeyLogin() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // The SIM's number 13800000001 is expected to be prefetched masked as 138****0001: the
        // first three and last four digits kept, the four between replaced by asterisks.
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setLine1Number("13800000001");
        // the carrier manager keeps the first test's context and operator: drop it, as AppStart does the others
        Field manager = OperatorLoginManager.class.getDeclaredField("operatorLoginUtil");
        // Both fields are static, so they are written with a null target; they are reset before
        // AppStart.start.
        manager.setAccessible(true);
        manager.set(null, null);
        Field inited = OperatorLoginManager.class.getDeclaredField("operatorInited");
        inited.setAccessible(true);
        inited.set(null, false);
        AppStart.start();
        List<UserCenter.LoginEvent> events = events(app);
        List<String> phones = new ArrayList<>();
        // The callback records either the token or the failure message, and the list is handed to
        // the wait below.
        PreFetchPhoneNumberManager.getInstance().preFetch("test", new LoginCallback() {
            @Override
            public void onFail(int error, String msg) {
                phones.add("fail " + msg);
            }

            @Override
            public void onSuccess(String token) {
                phones.add(token);
            }
        });
        // Waits until the prefetched, masked number is ready, since the dialog shows that number.
        AppStart.await(() -> "138****0001".equals(PreFetchPhoneNumberManager.getInstance().getPreFetchResult()), () -> phones);

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opens the half-screen one-key dialog, which is added under the tag HalfOneKeyLogin once
        // the looper has run.
        HalfScreenLoginHelper.getInstance().openOneKeyLogin(home, "", "test");
        ShadowLooper.idleMainLooper();
        OneKeyLoginFragment dialog = (OneKeyLoginFragment) home.getSupportFragmentManager().findFragmentByTag("HalfOneKeyLogin");
        assertEquals("138****0001", dialog.phoneNumberView.getText().toString());
        // The privacy box is still unticked, so this first press must be refused.
        dialog.loginButton.performClick();
        // refused at once: the terms shake (the login itself would answer later, so an empty event list proves nothing)
        assertNotNull(dialog.termAgreeView.getAnimation());
        ShadowLooper.idleMainLooper();
        assertTrue(events.isEmpty());
        // With the box ticked, the same press logs in with the carrier token.
        dialog.privacyCheckBox.setChecked(true);
        dialog.loginButton.performClick();
        AppStart.await(() -> !events.isEmpty(), () -> AppStart.signIn.requests());
        assertEquals(UserCenter.LoginEventType.login, events.get(0).type);
        assertTrue(AppStart.signIn.isTokenValid(UserCenter.getInstance().getToken()));
        UserCenter.getInstance().positiveLogout();

        // After the logout the dialog is opened again, and other_login leads to the SMS
        // LoginActivity.
        HalfScreenLoginHelper.getInstance().openOneKeyLogin(home, "", "test");
        ShadowLooper.idleMainLooper();
        ((OneKeyLoginFragment) home.getSupportFragmentManager().findFragmentByTag("HalfOneKeyLogin"))
                .getView().findViewById(R.id.other_login).performClick();
        assertNotNull(AcceptedStart.awaitStarted(LoginActivity.class));
    }

    /** With no SIM the one-key client has no carrier: asking it for the number fails at once instead of never answering. */
    @Test
    public void phoneNumberWithoutSimFails() {
        List<String> results = new ArrayList<>();
        // No SIM operator is set for this client, and the result is checked right after the call
        // without draining the looper, so onFail must already have been called inside
        // fetchPhoneNumber.
        new OneKeyLoginClient.Builder().context(RuntimeEnvironment.getApplication()).appId("id").appKey("key").build()
                .fetchPhoneNumber(new UMCPhoneListener() {
                    @Override
                    public void onSuccess(UMCPhoneInfo phoneInfo) {
                        results.add("success");
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        results.add("fail " + errorCode);
                    }
                });
        assertEquals(Collections.singletonList("fail -1"), results);
    }

    /** Logout: the event is sent, the stored session is cleared, the token is dropped by the sign-in server and home opens. */
    @Test
    public void logoutClearsSessionAndGoesHome() throws Exception {
        MainApplication app = AppStart.start();
        User user = new User();
        user.id = 21;
        user.token = "t-21";
        user.username = "dave";
        // The user is logged in first, and the looper drained, before the event list is made, so
        // the only event recorded is the logout.
        UserCenter.getInstance(app).loginSuccess(user, 200);
        ShadowLooper.idleMainLooper();
        List<UserCenter.LoginEvent> events = events(app);
        // Earlier starts are cleared so the HomeActivity found afterwards comes from the logout.
        shadowOf(app).clearNextStartedActivities();
        UserCenter.getInstance().positiveLogout();
        // The logout event is checked with no wait, so it is expected to be published during
        // positiveLogout.
        assertEquals(UserCenter.LoginEventType.logout, events.get(0).type);
        // The stored session is gone once logout returns.
        assertEquals(null, SSOSharePrefrenceHelper.readUser(app));
        AppStart.await(() -> started(app, HomeActivity.class));
        // The sign-in server must see a request to the logout path, showing the token was dropped
        // there too.
        AppStart.await(() -> AppStart.signIn.requests().stream().anyMatch(r -> r.contains("/app/user/v1/auth/logout")));
    }

    /** A session whose token was last updated over 30 days ago gets a new token from the sign-in server at the start. */
    @Test
    public void oldTokenIsRefreshedAtStart() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Starts the sign-in server and points passport requests at it, so a real session can be
        // made before the app starts.
        AppStart.servers();
        PassportConfig.getInstance().setLocalHost(AppStart.signIn.url());
        SendVerifyCodeRequest send = new SendVerifyCodeRequest();
        send.mobileEncrypt = "cipher-of-13900000000";
        send.mobileOSType = 2;
        int codesBefore = AppStart.signIn.sentCodes().size();
        AccountApiFactory.getInstance().create().requestSmsCode(send).toBlocking().single();
        // Exactly one new code is sent, so the code at index codesBefore is the one for this
        // number.
        assertEquals(codesBefore + 1, AppStart.signIn.sentCodes().size());
        Map<String, Object> form = new HashMap<>();
        form.put("encryptMobile", "cipher-of-13900000000");
        form.put("countryCode", "86");
        form.put("unionid", "device-31");
        form.put("code", AppStart.signIn.sentCodes().get(codesBefore));
        // The SMS login answers with the user, whose token the server accepts, and it is stored as
        // a saved session.
        User user = AccountApiFactory.getInstance().create().smsLogin(form).toBlocking().single().body();
        SSOSharePrefrenceHelper.saveUser(app, user);
        SSOSharePrefrenceHelper.writeToPersistence(app, user.token, user.id);
        // The token's update time is put 31 days back: 31L * 24 * 3600 * 1000 = 2,678,400,000 ms,
        // which is past 30 days; the L keeps the product in long, because in int arithmetic it
        // would pass Integer.MAX_VALUE (2,147,483,647) and wrap.
        SSOSharePrefrenceHelper.getPassportCIPStorage(app).setLong("key_token_update_time",
                System.currentTimeMillis() - 31L * 24 * 3600 * 1000);

        AppStart.start();
        // The start is expected to replace the stored token, so the test waits until UserCenter
        // holds a different one.
        AppStart.await(() -> !user.token.equals(UserCenter.getInstance().getToken()), AppStart.signIn::requests);
        assertTrue(AppStart.signIn.isTokenValid(UserCenter.getInstance().getToken()));
        // The old token is no longer valid at the sign-in server.
        assertFalse(AppStart.signIn.isTokenValid(user.token));
        UserCenter.getInstance().positiveLogout();
    }

    /** The background task on app foreground (AppLifecycle -> startBackgroundTask) starts the Pike channel while logged out. */
    @Test
    public void foregroundTaskStartsPikeWhenLoggedOut() throws Exception {
        AppStart.start();
        assertFalse(UserCenter.getInstance().isLogin());
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Pausing and stopping the only activity, then restarting and resuming it, takes the app
        // to the background and back to the foreground.
        page.pause().stop();
        page.restart().resume();
        // The foreground task is expected to create the Pike client even though no one is logged
        // in.
        AppStart.await(() -> PikeManager.getInstance().pikeClient != null);
    }

    /** A login request from a web page (broadcast) and from a mini-program (MSI event) opens login while logged out. */
    @Test
    public void loginRequestsFromWebAndMiniProgram() throws Exception {
        MainApplication app = AppStart.start();
        FragmentActivity web = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertFalse(UserCenter.getInstance().isLogin());
        LoginBroadcastReceiver receiver = new LoginBroadcastReceiver();
        // The receiver is registered by the test with its own filter, so the broadcast below
        // reaches it.
        app.registerReceiver(receiver, LoginBroadcastReceiver.createIntentFilter());
        shadowOf(app).clearNextStartedActivities();
        // setPackage limits the broadcast to this app; data carries isFull and the h5Url to open
        // after login.
        app.sendBroadcast(new Intent("LKSetupLoginNotification").setPackage(app.getPackageName())
                .putExtra("data", new JSONObject().put("isFull", true).put("h5Url", "https://www.app.example/after").toString()));
        AppStart.await(() -> started(app, LoginActivity.class));
        // The h5Url from the request is kept as the URL to open once login ends.
        assertEquals("https://www.app.example/after", UserSessionHelper.pendingUrl);

        // A mini-program container is opened first, so a container exists when the MSI event is
        // sent.
        WowMSCActivity msc = Robolectric.buildActivity(WowMSCActivity.class, new Intent(app, WowMSCActivity.class)
                .setData(android.net.Uri.parse("wow://www.app.example/msc?appId=app1&targetPath=/pages/index/index"))).setup().get();
        JsonObject data = new JsonObject();
        data.addProperty("isFull", true);
        // The same request sent as an MSI event from "wow" must also open login.
        MsiEventCenter.dispatch("LKSetupLoginNotification", "wow", data);
        // started drained the earlier starts, so this match can only be a LoginActivity started by
        // the MSI event.
        AppStart.await(() -> started(app, LoginActivity.class));
        assertNotNull(msc);
    }
}
