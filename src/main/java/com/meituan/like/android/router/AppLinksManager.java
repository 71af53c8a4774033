/*
 * Sends incoming http/https app links for a single host to in-app screens: an agent chat, a web
 * page, a main-screen tab, a plot card or a mini game. One shared instance keeps a weak reference
 * to the current HomeActivity. shouldStopActivityOnCreate records that reference or reuses the
 * instance it points to, and releaseForActivity clears it. handleAppLink drops any link until the
 * reference points to a live activity. Chat and plot-card links first fetch data over the network,
 * with at most one pending subscription of each kind, and then open the page or show a toast on
 * the main thread.
 */
package com.meituan.like.android.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.common.network.interceptor.ApiExceptionWithData;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.agent.AgentListResponse;
import com.meituan.like.android.common.network.modules.plotcard.PlotCardDetail;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.user.UserViolationManager;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.MrnRouterUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.webview.WebCommonActivity;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppLinksManager {
    /**
     * Held weakly so the manager does not keep a finished HomeActivity alive; it is the routing
     * target for handleAppLink and the instance that shouldStopActivityOnCreate brings back to the
     * front.
     */
    public WeakReference<HomeActivity> activityRef;
    /**
     * The pending agent lookup for a chat link; a newer chat link cancels it, so only the latest
     * lookup can open a page.
     */
    public Subscription agentSubscription;
    public Subscription plotCardSubscription;
    public static AppLinksManager instance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AppLinksManager getInstance() {
        if (instance == null) {
            instance = new AppLinksManager();
        }

        return instance;
    }

    /**
     * Only routes when activityRef still holds a live HomeActivity and the data URI passes
     * isSupportedLink; otherwise the link is logged or ignored.
     */
    public void handleAppLink(Intent intent) {
        if (intent == null) {
            return;
        }

        HomeActivity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }

        if (activity == null) {
            LogUtil.reportLoganWithTag(
                    "AppLinksManager", "handleAppLink失败, HomeActivity实例为空");
            return;
        }

        Uri uri = intent.getData();
        if (uri == null || !isSupportedLink(uri)) {
            return;
        }

        String path = uri.getPath();
        LogUtil.reportLoganWithTag("AppLinksManager", "handleAppLink, path = " + path);

        // Paths match ignoring case, so "/Share" and "/share" both open a chat.
        if ("/share".equalsIgnoreCase(path)) {
            // 分享 agent router
            openChatByAgentId(activity, uri);
        } else if ("/download".equalsIgnoreCase(path)) {
            openMainTab(activity, uri);
        } else if ("/appLink".equalsIgnoreCase(path)) {
            // applink,包含多种页面的router
            String page = uri.getQueryParameter("page");

            // A missing page parameter becomes "" and falls to default, which opens the main tab
            // just like "main"; page values match case-sensitively, so "Chat" also opens the main
            // tab.
            switch (page != null ? page : "") {
                case "chat":
                    openChatByAgentId(activity, uri);
                    break;
                case "browser":
                    WebCommonActivity.openFromUri(activity, uri);
                    break;
                case "web":
                    LikeKNBWebViewActivity.open(activity, uri);
                    break;
                case "main":
                    openMainTab(activity, uri);
                    break;
                default:
                    openMainTab(activity, uri);
            }
        } else if ("/plotCard".equalsIgnoreCase(path)) {
            // 剧情卡片详情页
            openPlotCard(activity, uri);
        } else if ("/game".equalsIgnoreCase(path) || "/gameChatRecord".equalsIgnoreCase(path)) {
            // 游戏
            openMiniGame(activity, uri);
        } else {
            // Reached for any supported-host link whose path matches none of the routes above;
            // nothing is opened.
            LogUtil.reportLoganWithTag("AppLinksManager", "handleAppLink失败, 暂不支持的uri: " + uri);
        }
    }

    public boolean isSupportedLink(Uri uri) {
        // The scheme must be exactly "https" or "http", while the host is compared ignoring case;
        // a URI with no host never matches.
        return uri != null && ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme())) && "www.applink.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Reports whether the activity's launching intent carries a routable link; a null activity,
     * intent or data gives false.
     */
    public final boolean hasSupportedLinkIntent(HomeActivity activity) {
        Intent intent = activity != null ? activity.getIntent() : null;
        Uri uri = intent != null ? intent.getData() : null;

        return uri != null && isSupportedLink(uri);
    }

    /**
     * Needs a non-empty agentId, otherwise it shows a retry toast and stops; pageSource defaults
     * to "ShareOutSide" when absent or empty.
     */
    public final void openChatByAgentId(@NonNull Activity activity, @NonNull Uri uri) {
        // 获取agentId
        String agentId = uri.getQueryParameter("agentId");

        if (TextUtils.isEmpty(agentId)) {
            LogUtil.reportLoganWithTag(
                    "AppLinksManager", "openChatPage失败, 传入的agentId为空");
            KLToast.showShort(activity, "请稍后重试");
            return;
        }

        // 获取pageSource
        String pageSource = uri.getQueryParameter("pageSource");
        if (TextUtils.isEmpty(pageSource)) {
            pageSource = "ShareOutSide";
        }

        // Cancelling the earlier lookup stops two quick links from both opening chat pages.
        if (agentSubscription != null && !agentSubscription.isUnsubscribed()) {
            agentSubscription.unsubscribe();
            agentSubscription = null;
        }

        // The lambda needs an effectively final copy because pageSource may have been reassigned
        // above.
        String finalPageSource = pageSource;
        // Callbacks run on the main thread, where toasts and activity starts happen; the lambdas
        // hold the activity until the subscription ends or is cancelled.
        agentSubscription = BusinessApiService.getInstance().apis.getAgentListByAgentId(agentId)
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> openChatPageFromResponse(activity, finalPageSource, response),
                        throwable -> handleChatPageError(activity, throwable));
    }

    /**
     * Uses only the first agent in the list and checks, in order, empty data, offline, then
     * reviewing; an agent that is both offline and reviewing gets the offline toast.
     */
    public static void openChatPageFromResponse(Activity activity, String pageSource, BaseResponse<AgentListResponse> response) {
        if (response == null || response.data == null || response.data.agentList == null ||
                response.data.agentList.isEmpty()) {
            LogUtil.reportLoganWithTag(
                    "AppLinksManager", "openChatPage, 获取机器人信息失败, 返回数据为空");
            KLToast.showShort(activity, "请稍后重试");
            return;
        }

        AgentInfo agentInfo = response.data.agentList.get(0);

        // 机器人已下线，不自动跳转
        if (agentInfo.isOffline()) {
            LogUtil.reportLoganWithTag(
                    "AppLinksManager", "openChatPage, 机器人已下线, 不自动跳转了");

            KLToast.showShort(activity, "Ta因为不听话被关小黑屋啦");

            return;
        }

        // 当前机器人正在审核中，不自动跳转
        if (agentInfo.isReviewing()) {
            LogUtil.reportLoganWithTag(
                    "AppLinksManager", "openChatPage, 机器人正在审核中, 不自动跳转了");
            KLToast.showShort(activity, "仔仔审核中，请稍后再试");
            return;
        }


        // 跳转机器人聊天页面
        ChatPageActivity.open(activity, agentInfo, pageSource);
    }

    /**
     * Every lookup error gets the same generic retry toast after the message is logged.
     */
    public static void handleChatPageError(Activity activity, Throwable throwable) {
        LogUtil.reportLoganWithTag(
                "AppLinksManager", "openChatPage, 获取机器人信息失败, throwable " +
                        throwable.getLocalizedMessage());

        KLToast.showShort(activity, "请稍后重试");
    }

    /**
     * Any "true" regardless of case triggers a ban-status refresh before the tab switch.
     */
    public final void openMainTab(@NonNull HomeActivity activity, @NonNull Uri uri) {
        // 判断是否需要更新禁封状态
        String refreshBanStatus = uri.getQueryParameter("refreshBanStatus");
        if (String.valueOf(true).equalsIgnoreCase(refreshBanStatus)) {
            UserViolationManager.getInstance().refreshUserState();
        }

        // 获取要切换到的tab
        String tab = uri.getQueryParameter("tab");
        int tabIndex;
        // For example tab=userCenter gives index 3 and tab=feedStream gives 5, while a missing or
        // unknown tab gives 2, the same as "discover".
        switch (tab != null ? tab : "") {
            case "chatList":
                tabIndex = 1;
                break;
            case "userCenter":
                tabIndex = 3;
                break;
            case "feedStream":
                tabIndex = 5;
                break;
            case "discover":
                tabIndex = 2;
                break;
            default:
                tabIndex = 2;
        }

        activity.switchTab(tabIndex);
    }

    /**
     * Rebuilds the link as https on the same host with path "game", copying every query parameter
     * except conversationId. A /gameChatRecord?id=7&conversationId=9 link therefore opens the game
     * page with only id=7. A repeated parameter keeps only its first value.
     */
    public final void openMiniGame(Activity activity, Uri uri) {
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .authority("www.applink.example")
                    .path("game");

            Set<String> queryParameterNames = uri.getQueryParameterNames();
            if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
                for (String name : queryParameterNames) {
                    // 过滤conversationId参数
                    if (!"conversationId".equals(name)) {
                        builder.appendQueryParameter(name, uri.getQueryParameter(name));
                    }
                }
            }

            LikeKNBWebViewActivity.open(activity, builder.build().toString());
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("AppLinksManager",
                    "openMiniGamePage失败, error = " + e);
        }
    }

    /**
     * An empty plotId is logged and dropped without a toast, unlike the chat path.
     */
    public final void openPlotCard(Activity activity, Uri uri) {
        // 获取plotId
        String plotId = uri.getQueryParameter("plotId");

        if (TextUtils.isEmpty(plotId)) {
            LogUtil.reportLoganWithTag(
                    "AppLinksManager", "gotoPlotCardDetail失败, 传入的plotId为空");
            return;
        }
        // 获取剧情卡
        if (plotCardSubscription != null && !plotCardSubscription.isUnsubscribed()) {
            plotCardSubscription.unsubscribe();
            plotCardSubscription = null;
        }

        plotCardSubscription = BusinessApiService.getInstance().apis.getPlotCardDetail(plotId)
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handlePlotCardResponse(activity, response),
                        throwable -> handlePlotCardError(activity, throwable));
    }

    /**
     * Only a null response or null data is treated as a failure; any other data goes straight to
     * the plot-card detail route.
     */
    public static void handlePlotCardResponse(Activity activity,
                                              BaseResponse<PlotCardDetail> response) {
        if (response == null || response.data == null) {
            LogUtil.reportLoganWithTag(
                    "AppLinksManager", "gotoPlotCardDetail失败, 获取剧情卡详情为空");

            KLToast.showShort(activity, "获取剧情卡详情失败");
            return;
        }

        MrnRouterUtil.gotoPlotCardDetail(activity, response.data);
    }

    /**
     * Only an ApiExceptionWithData whose data has status 401 gets the "deleted" toast and returns
     * early. Any other status, including 0 from optInt when status is missing, and any other
     * throwable falls through to the generic log and toast.
     */
    public static void handlePlotCardError(Activity activity, Throwable throwable) {
        if (throwable instanceof ApiExceptionWithData) {
            JSONObject jsonObject = ((ApiExceptionWithData) throwable).getData();
            if (jsonObject != null) {
                try {
                    int status = jsonObject.optInt("status");
                    if (status == 401) {
                        KLToast.showShort(activity, "此剧情卡已被删除");
                        return;
                    }
                } catch (Exception e) {
                    LogUtil.reportLoganWithTag("AppLinksManager",
                            "gotoPlotCardDetail失败, 获取jsonObject status异常");
                }
            }
        }

        LogUtil.reportLoganWithTag(
                "AppLinksManager", "gotoPlotCardDetail失败, 获取剧情详情异常, throwable = "
                        + throwable.getMessage());
        KLToast.showShort(activity, "获取剧情卡详情失败");
    }

    /**
     * Returns true when the caller should stop creating this activity. If the intent has the
     * skipAppLinkCheck extra, the activity is recorded and creation continues. With a supported
     * link, a live recorded instance is brought forward with the link; with no live instance, a
     * relaunch is scheduled. Without a link, a live instance is brought forward; otherwise this
     * activity is recorded.
     */
    public boolean shouldStopActivityOnCreate(HomeActivity activity) {
        // 检查是否带上了跳过检查AppLink标志
        if (activity != null && activity.getIntent() != null &&
                activity.getIntent().getBooleanExtra("skipAppLinkCheck", false)) {
            // 弱引用持有当前HomeActivity实例
            if (activityRef != null) {
                activityRef.clear();
            }
            // Replaces any earlier reference so links now go to this activity.
            activityRef = new WeakReference<>(activity);

            return false;
        }

        if (hasSupportedLinkIntent(activity)) {
            if (activityRef != null && activityRef.get() != null) {
                LogUtil.reportLoganWithTag("AppLinksManager",
                        "HomeActivity " + activity.hashCode() + " shouldStopActivityOnCreate, 复用旧有实例...");
                HomeActivity.bringToFront(activityRef.get(), activity.getIntent().getData());
            } else {
                LogUtil.reportLoganWithTag("AppLinksManager",
                        "HomeActivity " + activity.hashCode() + " shouldStopActivityOnCreate, 创建新实例...");
                // The relaunch is posted on the UI thread after 50 ms and carries this intent's
                // link data.
                UIHandlerUtils.runOnUiThreadDelayed(() -> launchHomeActivity(activity), 50L);
            }

            return true;
        }

        // 如果不存在行为，同时已存在一个正常HomeActivity实例，则唤醒即可
        if (activityRef != null && activityRef.get() != null) {
            HomeActivity.bringToFront(activityRef.get(), null);

            return true;
        }

        // 其他情况，记录当前HomeActivity实例，继续正常创建
        if (activityRef != null) {
            activityRef.clear();
        }
        // This activity becomes the routing target for later app links.
        activityRef = new WeakReference<>(activity);

        return false;
    }

    public static void launchHomeActivity(HomeActivity activity) {
        // Launches from the application context with the link taken from the stopped activity's
        // intent.
        HomeActivity.launch(MainApplication.getAppContext(), activity.getIntent().getData(), true);
    }

    /**
     * Does nothing unless the given activity is the one currently referenced, so finishing some
     * other HomeActivity leaves the state alone.
     */
    public void releaseForActivity(HomeActivity activity) {
        if (activity == null) {
            return;
        }

        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        if (!activity.equals(activityRef.get())) {
            return;
        }

        // 取消网络请求
        if (agentSubscription != null && !agentSubscription.isUnsubscribed()) {
            agentSubscription.unsubscribe();
        }
        agentSubscription = null;

        if (plotCardSubscription != null && !plotCardSubscription.isUnsubscribed()) {
            plotCardSubscription.unsubscribe();
        }
        plotCardSubscription = null;

        if (activityRef != null) {
            activityRef.clear();
        }
        // Nulling the reference makes handleAppLink drop links until another activity is recorded.
        activityRef = null;
    }

}
