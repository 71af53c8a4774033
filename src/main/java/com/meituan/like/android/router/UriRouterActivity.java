/*
 * Turns the URI an intent carries into in-app navigation. onCreate and onNewIntent both call
 * dispatchIntent. It reads the URI, reports push clicks, and either passes the URI to dispatchUri
 * or hands it to HomeActivity when the app is not ready or the path is /main. dispatchUri chooses
 * a handler by path; the chat and plot-card handlers may start a network request whose
 * Subscription is kept in a field, cancelled before a new request and again in onDestroy. Handlers
 * call the finishRouting hook once they have navigated or given up, so subclasses can close
 * themselves there.
 */
package com.meituan.like.android.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dianping.base.push.pushservice.PushChannelManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentenia.android.toast.KLToast;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.PermissionCallbackMain;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.network.interceptor.ApiExceptionWithData;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.agent.AgentListResponse;
import com.meituan.like.android.common.network.modules.plotcard.PlotCardDetail;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.push.PushManager;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.like.android.common.utils.JumpUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.MrnRouterUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.PermissionDescriptionView;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.chatviewpager.SwipeChatPageActivity;
import com.meituan.like.android.im.voicecall.VoiceCallActivity;
import com.meituan.like.android.init.AppLifecycleListener;
import com.meituan.like.android.webview.WebCommonActivity;
import com.meituan.msi.MsiStorage;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 自定义外链URI链路核心路由页面
 */
public abstract class UriRouterActivity extends BaseActivity {
  private static final String TAG = "BaseRouterActivity";
  /** 查询agentId/agentInfo/pubId请求 */
  public Subscription agentSubscription;
  /** 查询剧情卡详情请求 */
  public Subscription plotCardSubscription;

  /**
   * URI 分发入口，子类可覆盖
   *
   * @param uri 启动页面传入的uri数据
   */
  public void dispatchUri(Uri uri, boolean isNewIntent) {
    // A null path becomes "" so the String switch does not throw NullPointerException; any path
    // other than the five cases falls through with no navigation and no finishRouting call.
    String path = uri.getPath();
    if (path == null) {
      path = "";
    }
    switch (path) {
      case "/chat":
        openChatPage(this, uri);
        break;
      case "/call":
        openVoiceCall(this, uri);
        break;

      case "/browser":
        // Browser and web pages open synchronously, so routing finishes at once; the chat, call
        // and plotCard handlers call finishRouting themselves, sometimes only after an
        // asynchronous request.
        WebCommonActivity.openWithUri(this, uri);
        finishRouting();
        break;
      case "/web":
        LikeKNBWebViewActivity.open(this, uri);
        finishRouting();
        break;
      case "/plotCard" :
        openPlotCardDetail(this, uri);
        break;
    }
  }

  public final boolean isMainUri(Uri uri) {
    String mainPath = "/main";
    // Case-insensitive, so "/MAIN" also matches; a null path gives false because
    // equalsIgnoreCase(null) is false.
    return mainPath.equalsIgnoreCase(uri.getPath());
  }

  /**
   * Resolves the agent in priority order: a JSON "agent" parameter opens a chat page directly,
   * otherwise "agentId" or else "pubId" starts a server lookup whose result goes to
   * handleAgentResponse. For example "?agentId=a1&pubId=p2" queries by a1 only.
   */
  public final void openChatPage(Activity activity, Uri uri) {
    if (uri == null) {
      finishRouting();
      return;
    }
    String agentInfoJson = uri.getQueryParameter("agent");
    String agentId = uri.getQueryParameter("agentId");
    String pubIds = uri.getQueryParameter("pubId");
    String pageSource = uri.getQueryParameter("pageSource");
    String feedItemId = uri.getQueryParameter("feedItemId");
    String notifySwitch = uri.getQueryParameter("notifyOpenFromContent");
    int pageIndex = 0;
    // A missing parameter makes parseInt(null) throw NumberFormatException, which is caught, so
    // absent or non-numeric values such as "abc" give 0.
    try {
      String pageIndexStr = uri.getQueryParameter("pageIndex");
      pageIndex = Integer.parseInt(pageIndexStr);
    } catch (Exception e) {
      pageIndex = 0;
    }

    int jumpType = 1;
    // Defaults to 1 when absent or non-numeric; only the value 0 turns into true for the
    // SwipeChatPageActivity flag below.
    try {
      String jumpTypeStr = uri.getQueryParameter("jumpType");
      jumpType = Integer.parseInt(jumpTypeStr);
    } catch (Exception e) {
      jumpType = 1;
    }

    String sessionId = uri.getQueryParameter("sessionId");
    // 是否打开滑动聊天页的开关
    String enableSwipeDown = uri.getQueryParameter("enableSwipeDown");
    String  tabCode = uri.getQueryParameter("tabCode");
    String utmMedium = uri.getQueryParameter("utm_medium");
    // Only the exact lowercase string "true" counts; "TRUE" or an absent parameter gives false.
    boolean fromCollectNotify = "true".equals(notifySwitch);
    if (TextUtils.isEmpty(pageSource)) {
      pageSource = "ShareOutSide";
    }
    // With none of the three identifiers there is nothing to open or look up, so routing ends with
    // only a log entry.
    if (TextUtils.isEmpty(agentInfoJson)
        && TextUtils.isEmpty(agentId)
        && TextUtils.isEmpty(pubIds)) {
      LogUtil.reportLoganWithTag(TAG,
              getClass().getSimpleName() + " 跳转至聊天页失败, 传入的agentInfo/agentId/pubId都为空");
      finishRouting();
      return;
    }
    if (!TextUtils.isEmpty(agentInfoJson)) {
      AgentInfo agentInfo;
      try {
        // A parse failure is caught and treated like a missing agent; Gson also returns null for
        // the JSON literal "null", which takes the same path.
        agentInfo = new Gson().fromJson(agentInfoJson, AgentInfo.class);
      } catch (Exception e) {
        agentInfo = null;
        LogUtil.reportLoganWithTag(TAG,
                getClass().getSimpleName() + " openChatPage, agentInfo解析异常");
      }
      if (agentInfo != null) {
        // Rewrites this activity's own intent data through appendAgentId, so the stored URI loses
        // the "agent" JSON parameter and carries the agentId instead.
        getIntent().setData(appendAgentId(uri, agentInfo.agentId));
        // 兜底：默认打开非滑动聊天页
        if ("true".equals(enableSwipeDown) && AppConfigManager.isSwipeChatPageEnable()) {
          // 获取列表并跳转到滑动聊天页面
          String agentList = MsiStorage.getString("WOW_AGENTS");
          if (!TextUtils.isEmpty(agentList)) {
            List<AgentInfo> agentInfos = new Gson().fromJson(agentList, new TypeToken<List<AgentInfo>>() {}.getType());
            if (agentInfos != null && !agentInfos.isEmpty()) {
              // position stays 0 when the agent is not in the cached list or its agentId is empty,
              // so the swipe page then starts at the first cached agent; with cached agents [a, b,
              // c] and agentId b, the loop stops at position 1.
              int position = 0;
              for (int i = 0; i < agentInfos.size(); i++) {
                if (!TextUtils.isEmpty(agentInfo.agentId) && agentInfo.agentId.equals(agentInfos.get(i).agentId)) {
                  position = i;
                  break;
                }
              }
              SwipeChatPageActivity.launch(activity,
                      agentInfos,
                      position,
                      pageSource,
                      0,
                      jumpType == 0,
                      sessionId,
                      tabCode,
                      pageIndex
              );
            } else {
              // 字符串解析结果为空，降级
              LogUtil.reportLoganWithTag(TAG,
                      "缓存中解析的Agent信息列表为空, 降级打开非滑动聊天页");
              ChatPageActivity.startChatPageDefaultStatus(activity, agentInfo, pageSource, feedItemId, fromCollectNotify, utmMedium);
            }
          } else {
            // 字符串为空，降级
            LogUtil.reportLoganWithTag(TAG,
                    "缓存中未查询到Agent信息列表, 降级打开非滑动聊天页");
            ChatPageActivity.startChatPageDefaultStatus(activity, agentInfo, pageSource, feedItemId, fromCollectNotify, utmMedium);
          }
        } else {
          ChatPageActivity.startChatPageDefaultStatus(activity, agentInfo, pageSource, feedItemId, fromCollectNotify, utmMedium);
        }
        // Every branch of the parsed-agent case ends here, so no network lookup happens once the
        // JSON has been parsed.
        finishRouting();
        return;
      } else if (TextUtils.isEmpty(agentId) && TextUtils.isEmpty(pubIds)) {
        LogUtil.reportLoganWithTag(TAG,
                getClass().getSimpleName() + " openChatPage, agentInfo解析异常且agentId/pubId都为空, 不执行跳转");
        finishRouting();
        return;
      }
    }
    LogUtil.reportLoganWithTag(TAG,
            getClass().getSimpleName() + " openChatPage, agentId = " + agentId + ", pubId = " + pubIds);
    // 通过agentId/pubId查询agent信息
    if (agentSubscription != null && !agentSubscription.isUnsubscribed()) {
      agentSubscription.unsubscribe();
      agentSubscription = null;
    }
    boolean needOpenChatPage = true;
    // A teenager-mode agent with a cached AgentInfo opens at once; the lookup below still runs,
    // but needOpenChatPage=false stops it from opening a second page, while its response can still
    // show the offline or reviewing toasts and refresh the cache.
    if (TeenagerModeHelper.isTeenagerModeAgent(agentId)) {
      // 青少年模式机器人打开本地缓存的机器人信息
      AgentInfo localAgentInfo = TeenagerModeHelper.getLocalTeenagerModeAgentInfo();
      if (localAgentInfo != null) {
        ChatPageActivity.open(activity, localAgentInfo, pageSource);
        needOpenChatPage = false;
      }
    }
    // 需要考虑 agentInfo 和 agentId 都没有的情况
    Observable<BaseResponse<AgentListResponse>> listObservable;
    // agentId takes priority over pubId when both are present.
    if (!TextUtils.isEmpty(agentId)) {
      listObservable = BusinessApiService.getInstance().apis.getAgentListByAgentId(agentId);
    } else if (!TextUtils.isEmpty(pubIds)) {
      listObservable = BusinessApiService.getInstance().apis.getAgentListByIds(pubIds);
    } else {
      LogUtil.reportLoganWithTag(TAG,
              getClass().getSimpleName() + " openChatPage, agentInfo解析异常且agentId/pubId都为空, 不执行跳转");
      finishRouting();
      return;
    }
    // Lambdas may capture only effectively final locals, and needOpenChatPage and pageSource are
    // reassigned above, so they are copied here.
    boolean finalNeedOpenChatPage = needOpenChatPage;
    String finalPageSource = pageSource;
    // Schedulers.immediate() subscribes on the calling thread, and observeOn moves both callbacks
    // to the main thread, where the toasts and activity starts run.
    agentSubscription = listObservable.subscribeOn(Schedulers.immediate())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            apiResult -> {
              handleAgentResponse(
                  activity, finalNeedOpenChatPage, finalPageSource, feedItemId, fromCollectNotify, utmMedium, apiResult);
            },
            throwable -> {
              handleAgentError(activity, throwable);
            });
  }

  private void handleAgentResponse(
      Activity activity,
      boolean needOpenChatPage,
      String finalPageSource,
      String finalFeedItemId,
      boolean fromCollectNotify,
      String utmMedium,
      BaseResponse<AgentListResponse> response) {
    // Null data or an empty list shows the retry toast; otherwise only the first agent in the list
    // is used.
    if (response != null
        && response.data != null
        && response.data.agentList != null
        && !response.data.agentList.isEmpty()) {
      AgentInfo agentInfo = response.data.agentList.get(0);
      // Offline is checked before reviewing; in both cases no page opens, yet the agent is still
      // written to the cache below.
      if (agentInfo.isOffline()) {
        LogUtil.reportLoganWithTag(TAG,
                getClass().getSimpleName() + " openChatPage, 机器人已下线, 不自动跳转了");
        KLToast.show(activity, "Ta因为不听话被关小黑屋啦");
      } else if (agentInfo.isReviewing()) {
        LogUtil.reportLoganWithTag(TAG,
                getClass().getSimpleName() + " openChatPage, 机器人正在审核中, 不自动跳转了");
        KLToast.show(activity, "仔仔审核中，请稍后再试");
      } else if (needOpenChatPage) {
        ChatPageActivity.startChatPageDefaultStatus(
            activity, agentInfo, finalPageSource, finalFeedItemId, fromCollectNotify, utmMedium);
      }
      // 记录当前聊天页的机器人信息到本地，供青少年模式使用
      TeenagerModeHelper.cacheTeenagerModeAgentInfo(agentInfo);
    } else {
      LogUtil.reportLoganWithTag(TAG,
              getClass().getSimpleName() + " openChatPage, 获取机器人信息失败, 返回数据为空");
      KLToast.show(activity, "请稍后重试");
    }
    // Runs once whatever branch was taken, so routing ends whether or not a page was opened.
    finishRouting();
  }

  private void handleAgentError(Activity activity, Throwable throwable) {
    String error = "请稍后重试";
    // Any failure, network or otherwise, gets the same generic retry toast; only the log keeps the
    // throwable's message.
    LogUtil.reportLoganWithTag(TAG,
            getClass().getSimpleName() + " openChatPage, 获取机器人信息失败, throwable " + throwable.getLocalizedMessage());
    KLToast.show(activity, error);
    finishRouting();
  }

  public final void openPlotCardDetail(Activity activity, Uri uri) {
    // plotId is the only parameter read; if it is missing or empty, routing ends with a log entry
    // and no toast.
    String plotId = uri.getQueryParameter("plotId");
    if (!TextUtils.isEmpty(plotId)) {
      // As with agentSubscription, an earlier request is cancelled so a late response cannot open
      // a stale detail page.
      if (plotCardSubscription != null && !plotCardSubscription.isUnsubscribed()) {
        plotCardSubscription.unsubscribe();
        plotCardSubscription = null;
      }
      plotCardSubscription = BusinessApiService.getInstance().apis.getPlotCardDetail(plotId)
              .subscribeOn(Schedulers.immediate())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                      apiResult -> {
                        handlePlotCardResponse(activity, apiResult);
                      },
                      throwable -> {
                        handlePlotCardError(activity, throwable);
                      });
    } else {
      LogUtil.reportLoganWithTag(TAG,
              "gotoPlotCardDetail失败, 传入的plotId为空");
      finishRouting();
    }
  }

  private void handlePlotCardResponse(Activity activity, BaseResponse<PlotCardDetail> response) {
    // A null response or null data shows the failure toast; otherwise MrnRouterUtil opens the
    // detail page with the returned data.
    if (response == null || response.data == null) {
      LogUtil.reportLoganWithTag(TAG,
              "gotoPlotCardDetail失败, 获取剧情卡详情为空");
      KLToast.show(activity, "获取剧情卡详情失败");
    } else {
      // 跳转到剧情卡详情页
      MrnRouterUtil.gotoPlotCardDetail(activity, response.data);
    }
    finishRouting();
  }

  private void handlePlotCardError(Activity activity, Throwable throwable) {
    // Only an ApiExceptionWithData whose JSON body has status 401 gets the specific toast and an
    // early return; every other error, including a body without "status" (optInt gives 0), falls
    // through to the generic failure toast.
    if (throwable instanceof ApiExceptionWithData) {
      JSONObject jsonObject = ((ApiExceptionWithData) throwable).getData();
      if (jsonObject != null) {
        try {
          int status = jsonObject.optInt("status");
          // 剧情卡被删除
          if (status == 401) {
            KLToast.show(activity, "此剧情卡已被删除");
            finishRouting();
            return;
          }
        } catch (Exception e) {
          LogUtil.reportLoganWithTag(TAG,
                  "gotoPlotCardDetail失败, 获取jsonObject status异常");
        }
      }
    }

    LogUtil.reportLoganWithTag(TAG,
            "gotoPlotCardDetail失败, 获取剧情详情异常, throwable = " + throwable.getMessage());
    KLToast.show(activity, "获取剧情卡详情失败");
    finishRouting();
  }

  public final void openVoiceCall(Activity activity, Uri uri) {
    if (uri == null) {
      finishRouting();
      return;
    }
    // agentId may be null and is passed on as it is; routing finishes only inside the callback
    // chain that starts in JumpUtils.getAgentInfo.
    String agentId = uri.getQueryParameter("agentId");
    String callSource = uri.getQueryParameter("callSource");
    JumpUtils.getAgentInfo(
        agentId,
        "VoiceCall",
        agentInfo -> {
          checkMicrophonePermissionAndCall(activity, callSource, agentInfo);
        });
  }

  private void checkMicrophonePermissionAndCall(Activity activity, String callSource, AgentInfo agentInfo) {
    // A null agent ends the call attempt with a toast, before any permission work.
    if (agentInfo == null) {
      KLToast.show(activity, "通话意外中断");
      finishRouting();
      return;
    }
    if (agentInfo.isOffline()) {
      LogUtil.reportLoganWithTag(TAG,
              getClass().getSimpleName() + " openVoiceCall, 机器人已下线, 不自动跳转了");
      KLToast.show(activity, "Ta因为不听话被关小黑屋啦");
      finishRouting();
    } else {
      String permissionType = "Microphone";
      String description = "Wow";
      IPermissionGuard guard = Privacy.createPermissionGuard();
      int checkResult = guard.checkPermission(activity, permissionType, description);
      // Only a positive check result counts as granted; zero or a negative value leads to the
      // permission request below.
      boolean permissionGranted = checkResult > 0;
      if (permissionGranted) {
        VoiceCallActivity.open(activity, agentInfo, "", callSource);
        finishRouting();
      } else {
        String bid = "PRIVACY_TOKEN_PLACEHOLDER";
        // The decor view is cast to FrameLayout so a PermissionDescriptionView can be laid over
        // the screen while the system prompt shows; onMicrophonePermissionResult removes it.
        FrameLayout contentView = (FrameLayout) activity.getWindow().getDecorView();
        PermissionDescriptionView descriptionLayout = new PermissionDescriptionView(activity);
        contentView.addView(descriptionLayout);
        guard.requestPermission(
            activity,
            permissionType,
            bid,
            new PermissionCallbackMain() {
              @Override
              public void onAuthority(final String s, final int i) {
                onMicrophonePermissionResult(activity, agentInfo, callSource, contentView, descriptionLayout, s, i);
              }
            });
      }
    }
  }

  private void onMicrophonePermissionResult(
      Activity activity, AgentInfo agentInfo, String callSource, FrameLayout contentView, PermissionDescriptionView descriptionLayout, String s, int i) {
    // A non-positive result means denied, so a rationale dialog replaces the call; in both cases
    // the overlay is removed and routing finishes.
    if (i <= 0) {
      ViewUtils.showPermRationaleDlg(activity, R.string.xm_sdk_perm_microphone);
    } else {
      VoiceCallActivity.open(activity, agentInfo, "", callSource);
    }
    contentView.removeView(descriptionLayout);
    finishRouting();
  }

  /** agentInfo传入时，跳转前需要先在uri中将 agentId 补上 */
  public final Uri appendAgentId(Uri originUri, String agentId) {
    // Rebuilds the query without the "agent" key and keeps every other key with its first value,
    // since getQueryParameter returns only the first. Example: "?agent={...}&x=1" with agentId a1
    // becomes "?x=1&agentId=a1"; if agentId is already present, the original value is kept and the
    // argument is ignored.
    Uri.Builder modifiedUriBuilder = originUri.buildUpon().clearQuery();
    boolean hasCarriedAgentId = false;
    for (String queryKey : originUri.getQueryParameterNames()) {
      if (queryKey.equals("agentId")) {
        hasCarriedAgentId = true;
      }
      // 剔除query中的agent参数
      if (!queryKey.equals("agent")) {
        modifiedUriBuilder.appendQueryParameter(queryKey, originUri.getQueryParameter(queryKey));
      }
    }
    // 如果uri中没有携带agentId参数，那么需要补上
    if (!hasCarriedAgentId && !TextUtils.isEmpty(agentId)) {
      modifiedUriBuilder.appendQueryParameter("agentId", agentId);
    }
    return modifiedUriBuilder.build();
  }

  /**
   * URI跳转，重置页面栈，有需要的业务可以继承
   *
   * @param uri 消息uri
   */
  public void launchHomeWithUri(Uri uri, final boolean isNewIntent) {
    Intent launchIntent = new Intent();
    launchIntent.setAction(Intent.ACTION_MAIN);
    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    // NEW_TASK with CLEAR_TOP brings HomeActivity forward and clears activities above it in its
    // task, which resets the page stack.
    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    launchIntent.setClass(this, HomeActivity.class);
    // Stored under the same "incoming_uri" extra that dispatchIntent reads first, so the URI
    // reaches HomeActivity.
    launchIntent.putExtra("incoming_uri", uri);
    launchIntent.setPackage(getPackageName());
    startActivity(launchIntent);
  }

  /** 路由结束回调，子类可覆盖 */
  public void finishRouting() {}

  public final void dispatchIntent(Intent intent, boolean isNewIntent) {
    // A finishing or destroyed activity does nothing here, and finishRouting is not called either.
    if (!isFinishing() && !isDestroyed()) {
      // The "incoming_uri" extra takes precedence over the intent's data URI.
      Uri uri = intent.getParcelableExtra("incoming_uri");
      if (uri == null) {
        uri = intent.getData();
      }
      // 上报消息点击
      try {
        final String pushMessageOriginal = intent.getStringExtra("pushOriginalMessage");
        if (!TextUtils.isEmpty(pushMessageOriginal)) {
          PushChannelManager.notifyMsgClicked(this, pushMessageOriginal);
        }
      } catch (Exception e) {
        LogUtil.reportLoganWithTag(TAG,
                getClass().getSimpleName() + " notifyMsgClicked error, error = " + e.getMessage());
      }
      // If AppLinksManager handles the URI and returns true, control goes to the else branch,
      // which logs "uri = null" and only finishes routing.
      if (uri != null && !AppLinksManager.getInstance().handle(uri)) {
        LogUtil.reportLoganWithTag(TAG,
                getClass().getSimpleName() + " startDispatcher, uri = " + uri);
        // 上报系统通知点击
        Uri appendUri = PushManager.getInstance().reportSystemNotificationClickIfNeed(uri);
        // Direct dispatch needs app initialization done and a HomeActivity in the stack;
        // otherwise, or for the /main path, the URI is handed to HomeActivity.
        if (AppLifecycleListener.isInitialized()
            && AppLifecycle.getInstance().isHasHomeActivity()
            && !isMainUri(appendUri)) {
          dispatchUri(appendUri, isNewIntent);
        } else {
          launchHomeWithUri(appendUri, isNewIntent);
          finishRouting();
        }
      } else {
        LogUtil.reportLoganWithTag(TAG,
                getClass().getSimpleName() + " startDispatcher, uri = null");
        finishRouting();
      }
    } else {
      LogUtil.reportLoganWithTag(TAG,
              getClass().getSimpleName() + " startDispatcher, Activity is isFinishing");
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onCreate passes isNewIntent=false; onNewIntent passes true for the same dispatch path.
    dispatchIntent(getIntent(), false);
  }

  @Override
  public void onDestroy() {
    // Unsubscribing before super.onDestroy stops pending callbacks from showing toasts or starting
    // activities after the activity is gone.
    if (this.agentSubscription != null && !this.agentSubscription.isUnsubscribed()) {
      this.agentSubscription.unsubscribe();
      this.agentSubscription = null;
    }
    if (this.plotCardSubscription != null && !this.plotCardSubscription.isUnsubscribed()) {
      this.plotCardSubscription.unsubscribe();
      this.plotCardSubscription = null;
    }
    super.onDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A new intent for a running instance is routed again through the same path as in onCreate.
    dispatchIntent(intent, true);
  }

}
