/*
 * Drives WowMSCActivity under Robolectric. open() builds the container from a VIEW intent, idles
 * the main looper and records the controller, so closeContainers can tear every opened container
 * down after each test. Links reach the container the way the system delivers them, through
 * RouterActivity, and the WebView's last loaded URL shows which page the container chose. call()
 * sends an API by name to the container's MsiDispatcher and waits on the main looper for its
 * answer. MscTestEnv.init runs before each test, and the test that logs in through passport logs
 * out again at its end.
 */
package com.meituan.like.android.common.msc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.review.UserReviewDialogActivity;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.router.RouterActivity;
import com.meituan.msc.MscTestEnv;
import com.meituan.msc.extern.MSCEnvHelper;
import com.meituan.msc.extern.MSCUserCenter;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.adapter.mtlogin.MtCheckSessionResponse;
import com.meituan.msi.dispather.MsiDispatcher;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The mini-program container as the app opens it, after the app has started.
 */
@RunWith(RobolectricTestRunner.class)
public class WowMSCContainerTest {
    @Before
    public void startApp() {
        // Runs before every test, so each container the test opens finds the MSC environment
        // already set up.
        MscTestEnv.init();
    }

    /**
     * Holds every controller that open() creates, so closeContainers can destroy each one;
     * activities built directly with Robolectric are not listed here and must be closed by the
     * test that builds them.
     */
    private final List<ActivityController<WowMSCActivity>> opened = new ArrayList<>();

    private WowMSCActivity open(String url) {
        // setup() takes the container through create, start and resume with the VIEW intent whose
        // data is the mini-program URL.
        ActivityController<WowMSCActivity> controller = Robolectric.buildActivity(WowMSCActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        opened.add(controller);
        // Runs the tasks the container posted while it started, such as loading its first page,
        // before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The launch as the activity's Instrumentation recorded it (the app puts its own
     * Instrumentation in front of Robolectric's).
     */
    private static Intent nextStartedActivity(Activity activity) throws Exception {
        // Reads the activity's own Instrumentation through reflection instead of Robolectric's
        // global one, because the launches are recorded on the Instrumentation that the app
        // installed.
        Field field = Activity.class.getDeclaredField("mInstrumentation");
        field.setAccessible(true);
        ShadowInstrumentation shadow = shadowOf((Instrumentation) field.get(activity));
        // getNextStartedActivity is looked up with getDeclaredMethod and made accessible, so the
        // call works whatever the method's visibility is; it hands back the next recorded launch,
        // or null when there is none.
        Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivity");
        next.setAccessible(true);
        return (Intent) next.invoke(shadow);
    }

    /**
     * Closed containers leave the app's activity stack and the event bus (both live as long as the
     * process, across tests).
     */
    @After
    public void closeContainers() {
        for (ActivityController<WowMSCActivity> controller : opened) {
            // Each controller must run pause, stop and destroy in this order, which is the same
            // order Android uses to close an activity.
            controller.pause().stop().destroy();
        }
    }

    /**
     * An app link as the system hands it on: it lands on the router, which opens the container
     * with it; returns the URL of the page the container shows.
     */
    private String openThroughRouter(Intent view) {
        // The manifest must resolve the link to RouterActivity; if another activity claimed it,
        // the rest of the route would not be exercised.
        assertEquals(RouterActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The router finishes as soon as setup completes, once it has passed the link on.
        assertTrue(Robolectric.buildActivity(RouterActivity.class, view).setup().get().isFinishing());
        Intent started = AcceptedStart.awaitStarted(WowMSCActivity.class);
        // The router hands the link's URI to the container unchanged, so the container sees
        // exactly the link the system delivered.
        assertEquals(view.getData(), started.getData());
        // The container is opened with the forwarded URL, and its top page's content view is the
        // WebView. Robolectric's shadow of that WebView remembers the last URL it was asked to
        // load, which is the page the link resolved to.
        WebView webView = (WebView) open(started.getData().toString()).getLifecycleHandler().getPageManager().getTopPage().getContentView();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * With home in front, each MSCHelper link opens its page: feedback from the review prompt's
     * button, an interactive-novel agent's page from the chat launch, the others as links.
     */
    @Test
    public void appLinksOpenThePagesTheyName() {
        // Every expected page URL is this asset base followed by the page path, for example base
        // plus /pages/feedback/index.html.
        String base = "file:///android_asset/msc/YOUR_MSC_APP_ID";
        Intent toHome = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, toHome).setup();
        // Idles the main looper so that home has finished starting and is the activity in front
        // before the review prompt opens.
        shadowOf(Looper.getMainLooper()).idle();

        // The review prompt is started from a copy of home's intent that is retargeted to the
        // prompt, with home's intent passed in as its app_market_intent extra.
        UserReviewDialogActivity review = Robolectric.buildActivity(UserReviewDialogActivity.class,
                new Intent(toHome).setClass(home.get(), UserReviewDialogActivity.class).putExtra("app_market_intent", toHome)).setup().get();
        review.findViewById(R.id.btn_feed_back).performClick();
        // Waits for any VIEW launch, because the feedback button opens a link rather than naming
        // an activity.
        Intent feedback = AcceptedStart.awaitStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals(base + "/pages/feedback/index.html", openThroughRouter(feedback));

        AgentInfo novel = new AgentInfo();
        novel.agentId = "a-66";
        novel.agentType = "66";
        // An agent of type 66 opened from the chat launch produces a VIEW link instead of a chat
        // page, and the test catches that link the same way.
        ChatPageActivity.launch(home.get(), novel, "discover", null, false, null, 0, 0);
        Intent novelLink = AcceptedStart.awaitStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        String novelPage = openThroughRouter(novelLink);
        // Only the start of the URL is checked, because the agent JSON can continue after agentId.
        // The assertion message prints the URL that was actually loaded.
        assertTrue(novelPage, novelPage.startsWith(base + "/pages/interactive-novel/index.html?agent={\"agentId\":\"a-66\""));
        // The pageSource query parameter carries the source argument given to launch ("discover")
        // into the link.
        assertEquals("discover", novelLink.getData().getQueryParameter("pageSource"));

        // Each row pairs a link built by MSCHelper with the page path it must load under the base;
        // the edit link also keeps its agentId query parameter.
        String[][] links = {
                {MSCHelper.buildFriendListUrl(), "/pages/index/index.html"},
                {MSCHelper.buildUserUrl(), "/pages/user/index.html"},
                {MSCHelper.buildAccountUrl(), "/pages/account/index.html"},
                {MSCHelper.buildPrivacyUrl(), "/pages/privacy/index.html"},
                {MSCHelper.buildAboutUrl(), "/pages/about/index.html"},
                {MSCHelper.buildCreateAgentUrl(), "/pages/create-ai/set-profile/index.html"},
                {MSCHelper.buildEditAgentUrl("a-7"), "/pages/create-ai/submission-preview/submission-preview.html?agentId=a-7"},
        };
        for (String[] link : links) {
            assertEquals(base + link[1], openThroughRouter(new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]))));
        }
        // Home is not in the opened list, so it is closed here.
        home.pause().stop().destroy();
    }

    private static ApiResponse<?> call(MsiDispatcher dispatcher, String name, String params) {
        // The one-element array lets the callback lambda store the response, because a lambda can
        // only capture variables that are effectively final.
        final ApiResponse<?>[] result = new ApiResponse<?>[1];
        dispatcher.invoke(null, name, params, response -> result[0] = response);
        // The dispatcher can answer on the main looper, so the looper is drained before the test
        // checks whether a response arrived.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails with the API's name if the callback was never called, instead of letting a null
        // response reach the caller.
        assertNotNull("no answer to " + name, result[0]);
        return result[0];
    }

    /**
     * The user APIs answer from passport's session (logged out here), and login opens the host's
     * login page; the local IP answers from the device's network.
     */
    @Test
    public void userAndNetworkApisAnswerThroughTheApp() throws Exception {
        // The account page is opened only to get a running container whose dispatcher serves the
        // API calls.
        WowMSCActivity activity = open(MSCHelper.buildAccountUrl());
        MsiDispatcher dispatcher = activity.getLifecycleHandler().getMsiDispatcher();
        ApiResponse<?> session = call(dispatcher, "checkSession", null);
        assertEquals(0, session.code);
        // Code 0 means checkSession itself succeeded; the data reports the session as logged out.
        assertFalse(((MtCheckSessionResponse) session.data).isLogin);
        ApiResponse<?> info = call(dispatcher, "getUserInfo", null);
        // Without a logged-in user, getUserInfo answers 500 with exactly this message.
        assertEquals(500, info.code);
        assertEquals("用户未登录，获取userId失败", info.msg);

        // answered when the login page returns
        dispatcher.invoke(null, "login", null, response -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // The login API does not answer immediately, so the test checks the activity's recorded
        // launch instead of waiting for a response.
        Intent login = nextStartedActivity(activity);
        assertEquals("com.meituan.android.intent.action.login", login.getAction());
        // Logout passes eventFrom as user and answers 0 even though nobody is logged in.
        assertEquals(0, call(dispatcher, "logout", "{\"eventFrom\":\"user\"}").code);

        assertEquals(0, call(dispatcher, "getLocalIPAddress", null).code);
    }

    /** MSC's user center, set up by msc.init at the start, sees a later login. */
    @Test
    public void userCenterSeesLoginAfterStart() {
        MSCUserCenter center = MSCEnvHelper.getMSCUserCenter();
        // The user center starts out logged out, so the later true value can only come from the
        // login below.
        assertFalse(center.isLogin());
        User user = new User();
        user.id = 22;
        user.token = "t-22";
        user.username = "erin";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        // Lets the login reach MSC's user center before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.isLogin());
        assertEquals("t-22", center.getToken());
        // Logs passport out again so that the user does not stay logged in.
        UserCenter.getInstance().positiveLogout();
    }
}
