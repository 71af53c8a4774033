/*
 * Routes incoming web links to screens through a lazily created singleton.
 * shouldStopActivityOnCreate decides whether a new HomeActivity may continue. It also keeps the
 * one allowed to continue in a weak reference, and link-bearing launches are redirected to that
 * stored instance. handleAppLink later needs that stored instance: it checks the URI's scheme and
 * host, then dispatches by path to a chat, home-tab, web or mini-game screen. Opening a chat
 * fetches agent info asynchronously through a single tracked subscription, which
 * releaseHomeActivity cancels together with the stored reference.
 */
package com.meituan.like.android.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rentenia.android.toast.ToastUtil;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.agent.AgentListResponse;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.user.UserViolationManager;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.webview.WebCommonActivity;

import java.lang.ref.WeakReference;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 处理 AppLinks 链接
 * <p>
 * 支持以下Path:
 * /download 根据tab参数打开首页指定Tab
 * /share 打开聊天详情页
 * /appLink 根据page参数分发
 * /game、/gameChatRecord 打开小游戏页面
 */
public class AppLinkManager {

  /**
   * Built lazily by getInstance on first call and then shared by every caller.
   */
  public static AppLinkManager instance;

  /**
   * Holds the HomeActivity that handles links. shouldStopActivityOnCreate sets it and
   * releaseHomeActivity clears it; being weak, it never keeps a destroyed activity alive.
   */
  public WeakReference<HomeActivity> homeActivityRef;
  /**
   * The pending agent lookup from openChatPage, kept so a newer link or a release can cancel it.
   */
  public Subscription agentSubscription;

  public static AppLinkManager getInstance() {
    if (instance == null) {
      instance = new AppLinkManager();
    }
    return instance;
  }

  public void handleAppLink(Intent intentData) {
    if (intentData == null) {
      return;
    }
    // Without a registered, still-living HomeActivity the link is logged and dropped; nothing
    // queues it for later.
    final HomeActivity homeActivity = homeActivityRef != null ? homeActivityRef.get() : null;
    if (homeActivity == null) {
      LogUtil.reportLoganWithTag("AppLinksManager", "handleAppLink失败, HomeActivity实例为空");
      return;
    }
    Uri uri = intentData.getData();
    // Only http or https links on the expected host go further; any other URI returns silently
    // without logging.
    if (uri == null || !isAppLinkUri(uri)) {
      return;
    }
    String path = uri.getPath();
    LogUtil.reportLoganWithTag("AppLinksManager", "handleAppLink, path = " + path);
    // Path matching ignores case, so "/SHARE" is treated like "/share".
    if ("/share".equalsIgnoreCase(path)) { // 打开机器人会话
      openChatPage(homeActivity, uri);
    } else if ("/download".equalsIgnoreCase(path)) { // 回到首页指定 tab
      openHomeTab(homeActivity, uri);
    } else if ("/appLink".equalsIgnoreCase(path)) {
      String page = uri.getQueryParameter("page");
      // A missing page parameter becomes the empty string because a switch on a null String
      // throws; the empty string then falls to the default branch and opens the home tab.
      if (page == null) {
        page = "";
      }
      switch (page) {
        case "chat":
          openChatPage(homeActivity, uri);
          break;
        case "main":
          openHomeTab(homeActivity, uri);
          break;
        case "web":
          LikeKNBWebViewActivity.open(homeActivity, uri);
          break;
        case "browser":
          WebCommonActivity.open(homeActivity, uri);
          break;
        default:
          openHomeTab(homeActivity, uri);
          break;
      }
    } else if ("/gameChatRecord".equalsIgnoreCase(path)
            || "/game".equalsIgnoreCase(path)) { // 小游戏页面
      openMiniGamePage(homeActivity, uri);
    } else {
      LogUtil.reportLoganWithTag("AppLinksManager", "handleAppLink失败, 暂不支持的uri: " + uri);
    }
  }

  /**
   * The scheme must match exactly in lower case, while the host is compared ignoring case.
   */
  public boolean isAppLinkUri(Uri uri) {
    return uri != null &&
            ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))
            && "www.applink.example".equalsIgnoreCase(uri.getHost());
  }

  /**
   * True only when the activity's launch intent carries a data URI that passes isAppLinkUri; a
   * null activity gives false.
   */
  public final boolean hasAppLinkData(HomeActivity activity) {
    return activity != null && activity.getIntent() != null &&
            activity.getIntent().getData() != null && isAppLinkUri(activity.getIntent().getData());
  }

  /**
   * An empty agentId stops with a retry toast, and an empty pageSource defaults to "ShareOutSide".
   */
  public final void openChatPage(@NonNull Activity activity, @NonNull Uri uri) {
    String agentId = uri.getQueryParameter("agentId");
    if (TextUtils.isEmpty(agentId)) {
      LogUtil.reportLoganWithTag("AppLinksManager", "openChatPage失败, 传入的agentId为空");
      ToastUtil.show(activity, "请稍后重试");
      return;
    }
    String pageSource = uri.getQueryParameter("pageSource");
    if (TextUtils.isEmpty(pageSource)) {
      pageSource = "ShareOutSide";
    }
    // Cancelling the earlier lookup first means only the latest link's response can open a chat
    // page.
    if (agentSubscription != null && !agentSubscription.isUnsubscribed()) {
      agentSubscription.unsubscribe();
      agentSubscription = null;
    }
    final String finalPageSource = pageSource;
    // Schedulers.immediate keeps subscription on the calling thread, and observeOn delivers both
    // result and error on the main thread, where toasts and activity launches run.
    agentSubscription = BusinessApiService.getInstance().apis
            .getAgentListByAgentId(agentId)
            .subscribeOn(Schedulers.immediate())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> handleAgentResponse(activity, finalPageSource, response),
                    throwable -> handleAgentError(activity, throwable));
  }

  /**
   * Only the first agent in the list is used, and null data at any level gives the retry toast.
   * Offline is checked before reviewing, so an agent that is both shows only the offline message.
   */
  public static void handleAgentResponse(Activity activity, String pageSource, BaseResponse<AgentListResponse> response) {
    if (response == null || response.data == null || response.data.agentList == null ||
            response.data.agentList.isEmpty()) {
      LogUtil.reportLoganWithTag("AppLinksManager", "openChatPage, 获取机器人信息失败, 返回数据为空");
      ToastUtil.show(activity, "请稍后重试");
      return;
    }
    AgentInfo agent = response.data.agentList.get(0);
    if (agent.isOffline()) {
      LogUtil.reportLoganWithTag("AppLinksManager", "openChatPage, 机器人已下线, 不自动跳转了");
      ToastUtil.show(activity, "Ta因为不听话被关小黑屋啦");
    } else if (agent.isReviewing()) {
      LogUtil.reportLoganWithTag("AppLinksManager", "openChatPage, 机器人正在审核中, 不自动跳转了");
      ToastUtil.show(activity, "仔仔审核中，请稍后再试");
    } else {
      ChatPageActivity.open(activity, agent, pageSource);
    }
  }

  /**
   * Logs the throwable's message and shows the same retry toast used for empty data.
   */
  public static void handleAgentError(Activity activity, Throwable throwable) {
    LogUtil.reportLoganWithTag("AppLinksManager", "openChatPage, 获取机器人信息失败, "
            + "throwable " + throwable.getLocalizedMessage());
    ToastUtil.show(activity, "请稍后重试");
  }

  /**
   * When refreshBanStatus equals "true" in any letter case, the user state refresh starts before
   * the tab switch.
   */
  public final void openHomeTab(@NonNull HomeActivity activity, @NonNull Uri uri) {
    String refreshBanStatus = uri.getQueryParameter("refreshBanStatus");
    if (String.valueOf(true).equalsIgnoreCase(refreshBanStatus)) {
      UserViolationManager.getInstance().refreshUserState();
    }
    String tabName = uri.getQueryParameter("tab");
    if (tabName == null) {
      tabName = "";
    }
    // The tab name maps to an index, then to the id given to performTabClick. For example,
    // "feedStream" gives index 2 and id 5, and "userCenter" gives 1 and 3. A missing or unknown
    // tab keeps -1 and falls to the default id 2, the same id as "discover".
    int index = -1;
    switch (tabName) {
      case "chatList":
        index = 0;
        break;
      case "userCenter":
        index = 1;
        break;
      case "feedStream":
        index = 2;
        break;
      case "discover":
        index = 3;
        break;
    }
    int tabID;
    switch (index) {
      case 0:
        tabID = 1;
        break;
      case 1:
        tabID = 3;
        break;
      case 2:
        tabID = 5;
        break;
      case 3:
        tabID = 2;
        break;
      default:
        tabID = 2;
        break;
    }
    activity.performTabClick(tabID);
  }

  /**
   * Rebuilds the link as an https URI with path "game" on the same host, copying each query
   * parameter except conversationId. For example, "?id=7&conversationId=9" keeps only id=7.
   * getQueryParameter returns the first value, so a repeated name carries only that value.
   */
  public final void openMiniGamePage(Activity activity, Uri uri) {
    try {
      Uri.Builder builder = new Uri.Builder();
      builder.scheme("https")
              .authority("www.applink.example")
              .path("game");
      // 移除 conversationId 参数
      Set<String> queryParameterNames = uri.getQueryParameterNames();
      if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
        for (String parameterName : queryParameterNames) {
          if (!"conversationId".equals(parameterName)) {
            String pvalue = uri.getQueryParameter(parameterName);
            builder.appendQueryParameter(parameterName, pvalue);
          }
        }
      }
      String webUrl = builder.build().toString();
      LikeKNBWebViewActivity.open(activity, webUrl);
    } catch (Exception e) {
      // Any exception while building or opening is only logged, so the user sees no toast.
      LogUtil.reportLoganWithTag("AppLinksManager", "openMiniGamePage失败, error = " + e);
    }
  }

  /**
   * 判断是否需要在 onCreate 中拦截当前 HomeActivity
   * 当 Intent 带有 AppLinks 数据，或已有存活的 HomeActivity 实例时拦截
   */
  public boolean shouldStopActivityOnCreate(HomeActivity activity) {
    // 带有 skipAppLinkCheck 标记时不拦截，仅记录实例
    if (activity != null && activity.getIntent() != null && activity
            .getIntent().getBooleanExtra("skipAppLinkCheck", false)) {
      // With the skip flag set, this activity replaces any stored one as link handler and creation
      // continues.
      if (homeActivityRef != null) {
        homeActivityRef.clear();
      }
      homeActivityRef = new WeakReference<>(activity);
      return false;
    }

    // A launch carrying a link is always stopped. The link goes to the living stored instance
    // through launchHome, or, when none is alive, openHomeFromIntent is scheduled after 50 ms.
    if (hasAppLinkData(activity)) {
      if (homeActivityRef != null && homeActivityRef.get() != null) { // 复用旧实例处理新的链接
        LogUtil.reportLoganWithTag("AppLinksManager", "HomeActivity " +
                activity.hashCode() + " shouldStopActivityOnCreate, 复用旧有实例...");
        HomeActivity.launchHome(homeActivityRef.get(), activity.getIntent().getData());
      } else {
        LogUtil.reportLoganWithTag("AppLinksManager", "HomeActivity " +
                activity.hashCode() + " shouldStopActivityOnCreate, 创建新实例...");
        UIHandlerUtils.runOnUiThreadDelayed(() -> {
          openHomeFromIntent(activity);
        }, 50L);
      }
      return true;
    } else if (homeActivityRef != null && homeActivityRef.get() != null) {
      HomeActivity.launchHome(activity, null);
      return true;
    } else {
      // With no link and no living instance, this activity becomes the stored handler and may
      // continue.
      if (homeActivityRef != null) {
        homeActivityRef.clear();
      }
      homeActivityRef = new WeakReference<>(activity);
    }
    return false;
  }

  public static void openHomeFromIntent(HomeActivity activity) {
    // Launches from the application context with the stopped activity's link URI and true as the
    // last argument.
    HomeActivity.launchHomeWithSkipCheck(MainApplication.getInstance(),
            activity.getIntent().getData(), true);
  }

  public void releaseHomeActivity(HomeActivity homeActivity) {
    // Returns early unless the given activity is the one currently stored, so releasing a stale
    // instance leaves a newer one and its lookup untouched.
    if (homeActivity == null
            || homeActivityRef == null
            || homeActivityRef.get() == null) {
      return;
    }

    // activity 匹配上再清理
    if (homeActivity.equals(homeActivityRef.get())) {
      // Cancels a pending lookup so its callback no longer reaches the released activity.
      if (agentSubscription != null && !agentSubscription.isUnsubscribed()) {
        agentSubscription.unsubscribe();
      }
      agentSubscription = null;
      if (homeActivityRef != null) {
        homeActivityRef.clear();
      }
      homeActivityRef = null;
    }
  }
}
