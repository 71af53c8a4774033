/*
 * Routes an incoming deep link to the screen it names. onCreate and onNewIntent both call
 * dispatchIntent. It takes the URI from the "incoming_uri" extra or the intent data, reports a
 * push click if there is one, and then does one of two things. It forwards the link to
 * HomeActivity, or, when the app is already in the foreground with a home screen, it switches on
 * the URI path to a web, chat, voice call, mini-program or RN page. Routes signal completion
 * through the overridable onDispatchFinished hook, either right away or after an agent lookup or a
 * microphone permission result. agentSubscription holds the single pending chat agent lookup.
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
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.mrn.WowMrnActivity;
import com.meituan.like.android.common.msc.WowMSCActivity;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.agent.AgentListResponse;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.push.PushManager;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.like.android.common.utils.JumpUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.PermissionDescriptionView;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.chatviewpager.SwipeChatPageActivity;
import com.meituan.like.android.im.voicecall.VoiceCallActivity;
import com.meituan.like.android.init.AppForegroundChecker;
import com.meituan.like.android.webview.WebCommonActivity;
import com.meituan.msi.MsiStorage;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseRouterActivity extends BaseActivity {
    /**
     * Pending network lookup started by openChatPage. It is unsubscribed before a newer lookup
     * replaces it and again in onDestroy, so a response for an older link, or one arriving after
     * destroy, never reaches handleAgentResponse.
     */
    public Subscription agentSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first launch dispatches with isNewIntent false, while onNewIntent passes true for a
        // reused instance; subclasses overriding dispatchByPath or openHomeActivity receive this
        // flag.
        dispatchIntent(getIntent(), false);
    }

    @Override
    public void onDestroy() {
        if (agentSubscription != null && !agentSubscription.isUnsubscribed()) {
            agentSubscription.unsubscribe();
            agentSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchIntent(intent, true);
    }

    public final void dispatchIntent(Intent intent, boolean isNewIntent) {
        // A finishing or destroyed activity should not start new screens, so dispatch stops here
        // without calling onDispatchFinished.
        if (isFinishing() || isDestroyed()) {
            LogUtil.reportLoganWithTag("BaseRouterActivity",
                    getClass().getSimpleName() + " startDispatcher, Activity is isFinishing");
            return;
        }
        // The "incoming_uri" extra takes priority over the intent data. openHomeActivity stores
        // the link under the same key, so a forwarded link keeps its target.
        Uri uri = intent.getParcelableExtra("incoming_uri");
        if (uri == null) {
            uri = intent.getData();
        }
        // Push click reporting is wrapped so that any failure is only logged and never blocks
        // routing.
        try {
            String pushOriginalMessage = intent.getStringExtra("pushOriginalMessage");
            if (!TextUtils.isEmpty(pushOriginalMessage)) {
                PushChannelManager.notifyMsgClicked(this, pushOriginalMessage);
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("BaseRouterActivity",
                    getClass().getSimpleName() + " notifyMsgClicked error, error = " + e.getMessage());
        }
        // A missing link and a link AppLinkManager recognises both end dispatch with nothing
        // opened; the log text reads "uri = null" in both cases.
        if (uri == null || AppLinkManager.getInstance().isAppLinkUri(uri)) {
            LogUtil.reportLoganWithTag("BaseRouterActivity",
                    getClass().getSimpleName() + " startDispatcher, uri = null");
            onDispatchFinished();
            return;
        }
        LogUtil.reportLoganWithTag("BaseRouterActivity",
                getClass().getSimpleName() + " startDispatcher, uri = " + uri);
        // The reporter may hand back a different URI, and all later routing uses the returned one.
        uri = PushManager.getInstance().reportSystemNotificationClickIfNeed(uri);
        // Direct path routing needs the app in the foreground and a home activity already alive,
        // and the path must not be "/main". In every other case the link goes to HomeActivity. For
        // example, "/chat" arriving while backgrounded opens home with the URI attached instead of
        // the chat page.
        if (AppForegroundChecker.isAppForeground() && AppLifecycle.getInstance().isHasHomeActivity()) {
            if (!isMainPath(uri)) {
                dispatchByPath(uri, isNewIntent);
                return;
            }
        }
        openHomeActivity(uri, isNewIntent);
        onDispatchFinished();
    }

    /**
     * The match ignores case, so "/MAIN" also counts. A null path makes equalsIgnoreCase return
     * false.
     */
    public final boolean isMainPath(Uri uri) {
        return "/main".equalsIgnoreCase(uri.getPath());
    }

    public void dispatchByPath(Uri uri, boolean isNewIntent) {
        String path = uri.getPath();
        // A URI without a path is mapped to "" because a string switch throws on null; "" then
        // falls to the default branch.
        if (path == null) {
            path = "";
        }
        switch (path) {
            case "/web":
                LikeKNBWebViewActivity.open(this, uri);
                onDispatchFinished();
                break;
            case "/browser":
                WebCommonActivity.launch(this, uri);
                onDispatchFinished();
                break;
            // The chat and call routes call onDispatchFinished themselves, possibly later after a
            // lookup or permission request, so no call is made here.
            case "/chat":
                openChatPage(this, uri);
                break;
            case "/call":
                openVoiceCallPage(this, uri);
                break;
            // The app's mini-program pages (MSCHelper's links): the container reads appId and
            // targetPath from the link.
            case "/msc":
                startActivity(new Intent(this, WowMSCActivity.class).setData(uri));
                onDispatchFinished();
                break;
            // The app's RN pages (MrnRouterUtil's links): the container reads mrn_component and its params from the link.
            case "/mrn":
                startActivity(new Intent(this, WowMrnActivity.class).setData(uri));
                onDispatchFinished();
                break;
            // Unknown paths end the dispatch as the cold path does: home, then onDispatchFinished. Home is
            // opened without the URI, which would come back here.
            default:
                HomeActivity.launch(this);
                onDispatchFinished();
                break;
        }
    }

    /**
     * Completion hook for every dispatch outcome, including failures and early exits. It is empty
     * by default, and subclasses override it to react once routing is done.
     */
    public void onDispatchFinished() {

    }

    /**
     * 跳转至聊天页，通过agent/agentId/pubId获取agentInfo
     */
    public final void openChatPage(final Activity activity, Uri uri) {
        if (uri == null) {
            onDispatchFinished();
            return;
        }
        // Reads the link parameters. Numeric ones fall back to defaults when missing or malformed,
        // because parsing null or text throws and the exception is swallowed: pageIndex 0,
        // jumpType 1, initialMsgId -1.
        final String agentStr = uri.getQueryParameter("agent");
        final String agentId = uri.getQueryParameter("agentId");
        final String pubId = uri.getQueryParameter("pubId");
        final String enterAgentType = uri.getQueryParameter("pageSource");
        final String feedItemId = uri.getQueryParameter("feedItemId");
        final String notifyOpenFromContentStr = uri.getQueryParameter("notifyOpenFromContent");
        final String pageIndexStr = uri.getQueryParameter("pageIndex");
        int pageIndex = 0;
        try {
            pageIndex = Integer.parseInt(pageIndexStr);
        } catch (Exception ignored) {
        }
        final String jumpTypeStr = uri.getQueryParameter("jumpType");
        int jumpType = 1;
        try {
            jumpType = Integer.parseInt(jumpTypeStr);
        } catch (Exception ignored) {
        }
        final String sessionId = uri.getQueryParameter("sessionId");
        final String enableSwipeDownStr = uri.getQueryParameter("enableSwipeDown");
        final String tabCode = uri.getQueryParameter("tabCode");
        final String utmMedium = uri.getQueryParameter("utm_medium");
        // 是否是点击push进入
        boolean notifyOpenFromContent = "true".equals(notifyOpenFromContentStr);
        final boolean focusControlCardShow = notifyOpenFromContent;
        final String initialMsgIdStr = uri.getQueryParameter("initialMsgId");
        long initialMsgId = -1L;
        try {
            initialMsgId = Long.parseLong(initialMsgIdStr);
        } catch (Exception ignored) {
        }
        // 兜底
        final String finalEnterAgentType = TextUtils.isEmpty(enterAgentType) ? "ShareOutSide" : enterAgentType;
        // At least one of agent, agentId or pubId must be present, or no chat page can be
        // resolved.
        if (TextUtils.isEmpty(agentStr) && TextUtils.isEmpty(agentId) && TextUtils.isEmpty(pubId)) {
            LogUtil.reportLoganWithTag("BaseRouterActivity", getClass().getSimpleName() + " 跳转至聊天页失败, 传入的agentInfo/agentId/pubId都为空");
            onDispatchFinished();
            return;
        }
        // An embedded agent JSON is tried first. If it parses, the chat opens without any network
        // call.
        if (!TextUtils.isEmpty(agentStr)) {
            AgentInfo agentInfo = null;
            try {
                agentInfo = new Gson().fromJson(agentStr, AgentInfo.class);
            } catch (Exception e) {
                LogUtil.reportLoganWithTag("BaseRouterActivity", getClass().getSimpleName() + " openChatPage, agentInfo解析异常");
            }
            if (agentInfo != null) {
                // Rewrites this activity's own intent data, so getIntent() afterwards carries
                // agentId instead of the bulky "agent" JSON; see buildUriWithAgentId.
                getIntent().setData(buildUriWithAgentId(uri, agentInfo.agentId));
                if (agentInfo.isBanBanAgent()) {
                    ChatPageActivity.launch(activity, agentInfo, finalEnterAgentType, feedItemId, focusControlCardShow, utmMedium, 0, initialMsgId);
                } else {
                    boolean enableSwipeDown = "true".equals(enableSwipeDownStr);
                    // The swipeable chat page needs both the link's enableSwipeDown flag and the
                    // remote config switch. Otherwise the single chat page opens.
                    if (enableSwipeDown && AppConfigManager.isSwipeChatPageEnable()) {
                        // 获取缓存中的Agent信息列表
                        String agentInfoStr = MsiStorage.getString("WOW_AGENTS");
                        if (!TextUtils.isEmpty(agentInfoStr)) {
                            List<AgentInfo> agentInfoList = new Gson().fromJson(agentInfoStr, new TypeToken<List<AgentInfo>>() {
                            }.getType());
                            List<AgentInfo> tempAgentInfoList = new ArrayList<>();
                            if (agentInfoList != null && !agentInfoList.isEmpty()) {
                                // 过滤已下线/BanBan类型Agent
                                for (AgentInfo tempAgentInfo : agentInfoList) {
                                    if (tempAgentInfo != null && !tempAgentInfo.isOffline() && !tempAgentInfo.isBanBanAgent()) {
                                        tempAgentInfoList.add(tempAgentInfo);
                                    }
                                }
                            }
                            if (!tempAgentInfoList.isEmpty()) {
                                // 默认显示第一个Agent
                                int currentIndex = 0;
                                for (int i = 0; i < tempAgentInfoList.size(); i++) {
                                    if (!TextUtils.isEmpty(agentInfo.agentId) && agentInfo.agentId.equals(tempAgentInfoList.get(i).agentId)) {
                                        currentIndex = i;
                                        break;
                                    }
                                }
                                // Only jumpType 0 turns this flag on; the default of 1 and any
                                // other number leave it off.
                                SwipeChatPageActivity.launch(activity, tempAgentInfoList, currentIndex, finalEnterAgentType, 0, jumpType == 0, sessionId, tabCode, pageIndex);
                            } else {
                                LogUtil.reportLoganWithTag("BaseRouterActivity", "缓存中解析的Agent信息列表为空, 降级打开非滑动聊天页");
                                ChatPageActivity.launch(activity, agentInfo, finalEnterAgentType, feedItemId, focusControlCardShow, utmMedium, 0, initialMsgId);
                            }
                        } else {
                            LogUtil.reportLoganWithTag("BaseRouterActivity", "缓存中未查询到Agent信息列表, 降级打开非滑动聊天页");
                            ChatPageActivity.launch(activity, agentInfo, finalEnterAgentType, feedItemId, focusControlCardShow, utmMedium, 0, initialMsgId);
                        }
                    } else {
                        ChatPageActivity.launch(activity, agentInfo, finalEnterAgentType, feedItemId, focusControlCardShow, utmMedium, 0, initialMsgId);
                    }
                }
                onDispatchFinished();
                return;
            }
            // When the JSON failed to parse, the code falls through to a network lookup, provided
            // agentId or pubId is present.
            if (TextUtils.isEmpty(agentId) && TextUtils.isEmpty(pubId)) {
                LogUtil.reportLoganWithTag("BaseRouterActivity", getClass().getSimpleName() + " openChatPage, agentInfo解析异常且agentId/pubId都为空, 不执行跳转");
                onDispatchFinished();
                return;
            }
        }
        LogUtil.reportLoganWithTag("BaseRouterActivity", getClass().getSimpleName() + " openChatPage, agentId = " + agentId + ", pubId = " + pubId);
        // Cancels any lookup still running from an earlier link before starting this one.
        if (agentSubscription != null && !agentSubscription.isUnsubscribed()) {
            agentSubscription.unsubscribe();
            agentSubscription = null;
        }
        boolean autoJump = true;
        // 青少年模式
        if (TeenagerModeHelper.isTeenagerModeAgent(agentId)) {
            AgentInfo tAgentInfo = TeenagerModeHelper.getLocalTeenagerModeAgentInfo();
            if (tAgentInfo != null) {
                ChatPageActivity.open(activity, tAgentInfo, finalEnterAgentType);
                autoJump = false;
            }
        }
        long finalInitialMsgId = initialMsgId;
        Observable<BaseResponse<AgentListResponse>> agentObserver;
        // agentId takes precedence over pubId when both are given.
        if (!TextUtils.isEmpty(agentId)) {
            agentObserver = BusinessApiService.getInstance().apis.getAgentListByAgentId(agentId);
        } else if (!TextUtils.isEmpty(pubId)) {
            agentObserver = BusinessApiService.getInstance().apis.getAgentListByIds(pubId);
        } else {
            LogUtil.reportLoganWithTag("BaseRouterActivity", getClass().getSimpleName() + " openChatPage, agentInfo解析异常且agentId/pubId都为空, 不执行跳转");
            onDispatchFinished();
            return;
        }
        boolean finalAutoJump = autoJump;
        // The request is subscribed on the calling thread, and its result or error is delivered on
        // the main thread, where toasts and activity starts run.
        agentSubscription = agentObserver.subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> handleAgentResponse(activity, finalAutoJump, finalEnterAgentType, feedItemId, notifyOpenFromContent, utmMedium, finalInitialMsgId, baseResponse),
                        throwable -> handleAgentError(activity, throwable));
    }

    /**
     * Only the first agent in the response is used. An offline or reviewing agent gets a toast
     * instead of a chat page. Whatever its state, that agent is cached for teenager mode before
     * the dispatch finishes. An empty or missing list shows a retry toast and skips the caching.
     */
    private void handleAgentResponse(Activity activity, boolean autoJump, String finalEnterAgentType, String feedItemId,
                                     boolean notifyOpenFromContent, String utmMedium, long initialMsgId,
                                     BaseResponse<AgentListResponse> baseResponse) {
        if (baseResponse == null || baseResponse.data == null || baseResponse.data.agentList == null || baseResponse.data.agentList.isEmpty()) {
            LogUtil.reportLoganWithTag("BaseRouterActivity", getClass().getSimpleName() + " openChatPage, 获取机器人信息失败, 返回数据为空");
            KLToast.showShort(activity, "请稍后重试");
            onDispatchFinished();
            return;
        }
        AgentInfo agentInfo = baseResponse.data.agentList.get(0);
        if (agentInfo.isOffline()) {
            LogUtil.reportLoganWithTag("BaseRouterActivity", getClass().getSimpleName() + " openChatPage, 机器人已下线, 不自动跳转了");
            KLToast.showShort(activity, "Ta因为不听话被关小黑屋啦");
        } else if (agentInfo.isReviewing()) {
            LogUtil.reportLoganWithTag("BaseRouterActivity", getClass().getSimpleName() + " openChatPage, 机器人正在审核中, 不自动跳转了");
            KLToast.showShort(activity, "仔仔审核中，请稍后再试");
        } else {
            if (autoJump) {
                ChatPageActivity.launch(activity, agentInfo, finalEnterAgentType, feedItemId, notifyOpenFromContent, utmMedium, 0, initialMsgId);
            }
        }
        TeenagerModeHelper.cacheTeenagerModeAgentInfo(agentInfo);
        onDispatchFinished();
    }

    private void handleAgentError(Activity activity, Throwable throwable) {
        // Any failure of the lookup ends the dispatch with a retry toast and no page.
        LogUtil.reportLoganWithTag("BaseRouterActivity", getClass().getSimpleName() + " openChatPage, 获取机器人信息失败, throwable " + throwable.getLocalizedMessage());
        KLToast.showShort(activity, "请稍后重试");
        onDispatchFinished();
    }

    /**
     * 跳转至语音通话页
     */
    public final void openVoiceCallPage(final Activity activity, Uri uri) {
        // JumpUtils resolves the agent for the link's agentId and passes it to openVoiceCall,
        // which handles a null result itself; the "callSource" parameter is forwarded as the
        // call's source.
        if (uri == null) {
            onDispatchFinished();
        } else {
            String agentId = uri.getQueryParameter("agentId");
            String from = uri.getQueryParameter("callSource");
            JumpUtils.getAgentInfo(agentId, "VoiceCall", agentInfo -> openVoiceCall(activity, from, agentInfo));
        }
    }

    private void openVoiceCall(Activity activity, String callSource, AgentInfo agentInfo) {
        if (agentInfo == null) {
            KLToast.showShort(activity, "通话意外中断");
            onDispatchFinished();
            return;
        }
        if (agentInfo.isOffline()) {
            LogUtil.reportLoganWithTag("BaseRouterActivity", getClass().getSimpleName() + " openVoiceCall, 机器人已下线, 不自动跳转了");
            KLToast.showShort(activity, "Ta因为不听话被关小黑屋啦");
            onDispatchFinished();
            return;
        }
        IPermissionGuard guard = Privacy.createPermissionGuard();
        // A result above zero is treated as already granted, and the call opens at once. Otherwise
        // permission is requested and the flow continues in onMicPermissionResult.
        int check = guard.checkPermission(activity, "Microphone", "Wow");
        if (check > 0) {
            VoiceCallActivity.open(activity, agentInfo, "", callSource);
            onDispatchFinished();
        } else {
            // 申请权限期间在页面上展示权限说明
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            PermissionDescriptionView permissionDescriptionView = new PermissionDescriptionView(activity);
            decorView.addView(permissionDescriptionView);
            guard.requestPermission(activity, "Microphone", "YOUR_PRIVACY_TOKEN",
                    (String permission, int permissionState) ->
                            onMicPermissionResult(activity, agentInfo, callSource, decorView, permissionDescriptionView, permission, permissionState));
        }
    }

    private void onMicPermissionResult(Activity activity, AgentInfo agentInfo, String callSource, FrameLayout decorView,
                                       PermissionDescriptionView permissionDescriptionView, String permission, int permissionState) {
        // A state of zero or below is treated as a refusal: a rationale dialog explains the
        // microphone need, and no call starts.
        if (permissionState <= 0) {// reject
            ViewUtils.showPermRationaleDlg(activity, R.string.xm_sdk_perm_microphone);
        } else {// allow
            VoiceCallActivity.open(activity, agentInfo, "", callSource);
        }
        decorView.removeView(permissionDescriptionView);
        // Dispatch finishes only after the user answers, so onDispatchFinished is delayed until
        // the permission callback arrives.
        onDispatchFinished();
    }

    public void openHomeActivity(Uri uri, boolean isNewIntent) {
        Intent intent = new Intent();
        // 设置 action 为 MAIN 意味着自己是启动的主页面。
        intent.setAction(Intent.ACTION_MAIN);
        // 设置 category 为 LAUNCHER 指明这个页面显示到系统的应用列表中。
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TOP with NEW_TASK brings an existing home screen to the front and clears the
        // activities above it rather than stacking a new one. The link rides along as
        // "incoming_uri" for the home screen to read. This method does not call
        // onDispatchFinished; dispatchIntent does so after it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, HomeActivity.class);
        intent.putExtra("incoming_uri", uri);
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    public final Uri buildUriWithAgentId(Uri uri, String agentId) {
        // Rebuilds the query without the "agent" parameter, keeping the others and adding agentId
        // only when the link lacks one and a non-empty id is given. For example,
        // "?agent={...}&pageSource=x" with id "42" becomes "?pageSource=x&agentId=42". Because
        // names are iterated once and getQueryParameter returns the first value, a repeated
        // parameter such as "a=1&a=2" keeps only "a=1".
        Uri.Builder builder = uri.buildUpon().clearQuery();
        boolean existAgentId = false;
        for (String paramName : uri.getQueryParameterNames()) {
            if (paramName.equals("agentId")) {
                existAgentId = true;
            }
            if (!paramName.equals("agent")) {
                builder.appendQueryParameter(paramName, uri.getQueryParameter(paramName));
            }
        }
        if (!existAgentId && !TextUtils.isEmpty(agentId)) {
            builder.appendQueryParameter("agentId", agentId);
        }
        return builder.build();
    }
}
