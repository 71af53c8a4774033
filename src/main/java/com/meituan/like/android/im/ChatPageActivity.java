/*
 * Opens and runs the chat screen for one agent. launch picks one of three routes: a waiting screen
 * for logged-in users on rooted devices, an external URL for interactive-novel agents, or this
 * activity with the agent and entry options packed as intent extras. onCreate reads those extras
 * back, finishes on a missing agent or empty pubId, and then builds a presenter whose type depends
 * on the agent and which also sets the content view. From then on, lifecycle, back, result and
 * screenshot callbacks are forwarded to the presenter field, alongside shared TTS, crypto and
 * stay-time singletons.
 */
package com.meituan.like.android.im;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.codelog.CodeLogger;
import com.rentenia.android.toast.ToastUtil;
import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.monitor.PageStayTimeMonitor;
import com.meituan.like.android.common.monitor.WowMetricMonitor;
import com.meituan.like.android.common.msc.MSCHelper;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.exposure.ReqAgentExposure;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.like.android.common.utils.AgentUtils;
import com.meituan.like.android.common.utils.DeviceInfoUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.home.activity.WaitActivity;
import com.meituan.like.android.im.manager.guide.GreetingGuideManager;
import com.meituan.like.android.im.manager.tts.TtsPlayManager;
import com.meituan.like.android.im.manager.tts.TtsConfig;
import com.meituan.like.android.im.view.SessionTitleBarApi;
import com.meituan.like.android.privacy.PrivacyVersionManager;
import com.meituan.passport.LoginStatus;
import com.meituan.passport.UserCenter;
import com.meituan.passport.manager.PassportTokenManager;
import com.sankuai.xm.integration.crypto.CryptoProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPageActivity extends BaseActivity implements GreetingGuideManager.Callback {
    /**
     * These three fields are filled from intent extras in onCreate; any instance that gets past
     * onCreate's checks has a non-null agentInfo with a non-empty pubId.
     */
    public AgentInfo agentInfo;
    public String pageSource;
    public String pushTaskId;
    /**
     * Starts as a plain SessionPage, and createPresenter replaces it in onCreate; when onCreate
     * returns early, this default instance is the one later callbacks reach.
     */
    public ChatPresenter presenter = new SessionPage();

    public static void launch(Activity activity, AgentInfo agentInfo, String pageSource, String feedItemId, boolean shouldShowArticleSelectPanel, String pushTaskId, int entryStatus, long initialMsgId) {
        // The rooted-device gate applies only to logged-in users, who are sent to WaitActivity
        // instead of the chat.
        if (DeviceInfoUtil.isRootDevice() && LoginStatus.isLoggedIn()) {
            WaitActivity.start(activity);
            LogUtil.reportRaptor(WaitActivity.class, "ChatPageActivity", "isRootDevice");
            return;
        }
        if (AgentUtils.isInteractiveNovelAgent(agentInfo)) {
            String interactiveNovelUrl = MSCHelper.buildInteractiveNovelAgentUrl(agentInfo, pageSource);
            // The URL is opened only when it is non-null and contains "agent"; otherwise the
            // failure is reported with the agent id. Either way this activity is not started.
            if (interactiveNovelUrl != null && interactiveNovelUrl.contains("agent")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(interactiveNovelUrl));
                activity.startActivity(intent);
            } else {
                String agentId = agentInfo.agentId;
                LogUtil.reportRaptor(ChatPageActivity.class, "ChatPageActivity", "toInteractiveNovel Fail, agentID: " + agentId);
            }
            return;
        }
        Intent intent = new Intent(activity, ChatPageActivity.class);
        intent.putExtra("AgentInfo", agentInfo);
        intent.putExtra("pageSource", pageSource);
        intent.putExtra("entryStatus", entryStatus);
        // Optional extras are written only when non-empty, so a reader sees null for a missing
        // feedItemId or pushTaskId.
        if (!TextUtils.isEmpty(feedItemId)) {
            intent.putExtra("feedItemId", feedItemId);
        }
        intent.putExtra("notifyOpenFromContent", shouldShowArticleSelectPanel);
        if (!TextUtils.isEmpty(pushTaskId)) {
            intent.putExtra("pushTaskId", pushTaskId);
        }
        // initialMsgId is written only when positive. createPresenter reads a missing value as -1,
        // so launchDefault's 0 and any negative id reach the presenter as -1.
        if (initialMsgId > 0) {
            intent.putExtra("initialMsgId", initialMsgId);
        }
        activity.startActivity(intent);
    }

    /**
     * Reports only for agents of type "0" that do not use RTC, and only when remote config enables
     * it. It sends a metric count of 1 plus a JSON of agent id, name and user id, through
     * CodeLogger when Raptor reporting is on and to the debug log otherwise. A JSONException
     * leaves a partly filled object that is still reported.
     */
    public final void reportAgentRtcOff(AgentInfo agentInfo) {
        if (agentInfo != null && "0".equals(agentInfo.agentType) && !agentInfo.isUseRtc && AppConfigManager.isAgentRtcOffReportEnable()) {
            WowMetricMonitor.getInstance().report("AgentRtcOff", 1.0f);
            JSONObject extJsonObject = new JSONObject();
            try {
                extJsonObject.put("agentId", agentInfo.agentId);
                extJsonObject.put("agentName", agentInfo.name);
                extJsonObject.put("userId", UserCenter.getInstance().getUserId());
            } catch (JSONException e) {
                // ignore
            }
            if (LogUtil.ENABLE_RAPTOR_REPORT) {
                CodeLogger.report(ChatPageActivity.class, "AgentRtcOff", extJsonObject.toString());
            } else {
                LogUtil.logDebug("BotReplyTimeout: " + extJsonObject);
            }
        }
    }

    /**
     * Calls setContentView as well as building the presenter, so views exist only after this
     * returns. BanBan agents get a BanbanSessionPage that supplies its own layout; others get
     * SessionPage on activity_chat_page. Both read entryStatus with a default of 0. Only the
     * BanBan path receives initialMsgId, and only the other path receives feedItemId and
     * notifyOpenFromContent.
     */
    public final ChatPresenter createPresenter(@NonNull AgentInfo agentInfo) {
        if (agentInfo.isBanBanAgent()) {
            Intent intent = getIntent();
            int entryStatus = intent.getIntExtra("entryStatus", 0);
            long initialMsgId = intent.getLongExtra("initialMsgId", -1);
            BanbanSessionPage banbanChatPresenter = new BanbanSessionPage();
            banbanChatPresenter.init(this, agentInfo, pageSource, pushTaskId, entryStatus, initialMsgId);
            setContentView(banbanChatPresenter.getLayoutRes());
            banbanChatPresenter.initViews(findViewById(android.R.id.content));
            return banbanChatPresenter;
        } else {
            setContentView(R.layout.activity_chat_page);
            Intent intent = getIntent();
            int entryStatus = intent.getIntExtra("entryStatus", 0);
            String feedItemId = intent.getStringExtra("feedItemId");
            boolean notifyOpenFromContent = intent.getBooleanExtra("notifyOpenFromContent", false);
            SessionPage sessionPagePresenter = new SessionPage();
            sessionPagePresenter.initSession(this, findViewById(android.R.id.content), agentInfo, pageSource, feedItemId, notifyOpenFromContent, pushTaskId, entryStatus, false);
            return sessionPagePresenter;
        }
    }

    /**
     * Sends the browse report only for logged-in users with a non-empty agent id; both outcome
     * handlers only log.
     */
    public final void browseAgent() {
        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.agentId)) {
            if (LoginStatus.isLoggedIn()) {
                BusinessApiService.getInstance().apis.agentBrowse(new ReqAgentExposure(agentInfo.agentId))
                        .subscribe(ChatPageActivity.this::onBrowseSuccess, ChatPageActivity.this::onBrowseError);
            }
        }
    }

    @Override
    public Map<String, Object> getPageViewCustomData() {
        // Without an agent, this reports an empty id and type "0". A null pushTaskId becomes "",
        // while pageSource is put as it is and may be null.
        Map<String, Object> customData = new HashMap<>(4);
        String agentId = "";
        String agentType = "0";
        if (agentInfo != null) {
            agentId = agentInfo.agentId;
            agentType = agentInfo.agentType;
        }
        customData.put("agent_id", agentId);
        customData.put("agent_type", agentType);
        customData.put("page_source", pageSource);
        String pushTaskId = this.pushTaskId != null ? this.pushTaskId : "";
        customData.put("task_id", pushTaskId);
        return customData;
    }

    @Override
    public Map<String, Object> getUserBehaviorEventData() {
        // Returns null when there is no agent; otherwise it returns the agent id and the
        // presenter's message ids.
        if (agentInfo == null) return null;
        Map<String, Object> customData = new HashMap<>();
        customData.put("agentId", agentInfo.agentId);
        customData.put("msgIds", presenter.getMessageIds());
        return customData;
    }

    @Override
    @CallSuper
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter sees every result first; the extras are then checked for a teenager-mode
        // verification result.
        presenter.handleActivityResult(requestCode, resultCode, data);
        if (data != null && data.getExtras() != null) {
            // When "resultData" is absent, the empty default fails to parse, and the JSONException
            // is logged instead of acting.
            String jsonString = data.getExtras().getString("resultData", "");
            try {
                JSONObject params = new JSONObject(jsonString);
                boolean verifyResult = params.optBoolean("verifyResult", false);
                if (verifyResult) {
                    // A confirmed verification dismisses the anti-addiction dialog. If no dialog
                    // could be dismissed the activity closes; otherwise a toast confirms that
                    // teenager mode is off.
                    boolean success = TeenagerModeHelper.dismissAntiAddictionDialogFragment();
                    if (!success) {
                        finish();
                    } else {
                        ToastUtil.show(this, "青少年模式已关闭");
                    }
                }
            } catch (JSONException e) {
                LogUtil.reportLoganWithTag("ChatPageActivity", "onActivityResult JSONException: " + e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter gets the first chance at back, and true consumes it.
        if (presenter.handleBackPressed()) {
            return;
        }
        // For a teenager-mode agent with the mode switched on, back opens the password page
        // instead of leaving.
        if (agentInfo != null && TeenagerModeHelper.isTeenagerModeAgent(agentInfo.agentId)
                && TeenagerModeHelper.isOpenedTeenagerMode(this)) {
            TeenagerModeHelper.goToInputPasswordPage(this);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system recreated the activity. Instead of restoring, it
        // clears HomeActivity's pending agent, relaunches home and finishes.
        if (savedInstanceState != null) {
            HomeActivity.setPendingAgentInfo(null);
            HomeActivity.relaunch(this);
            finish();
            LogUtil.reportLoganWithTag("ChatPageActivity", "onCreate savedInstanceState != null");
            return;
        }
        Intent intent = getIntent();
        agentInfo = (AgentInfo) intent.getParcelableExtra("AgentInfo");
        pageSource = intent.getStringExtra("pageSource");
        pushTaskId = intent.getStringExtra("pushTaskId");
        if (agentInfo == null) {
            LogUtil.reportLoganWithTag("ChatPageActivity", "AgentInfo == null");
            finish();
            return;
        }
        // An agent without a pubId is reported with its id and the page closes.
        if (TextUtils.isEmpty(agentInfo.pubId)) {
            LogUtil.reportRaptor(ChatPageActivity.class, "ChatPageActivity", "pubId：" + agentInfo.pubId + " id: " + agentInfo.agentId);
            finish();
            return;
        }
        reportAgentRtcOff(agentInfo);
        // The presenter is assigned before the guide manager attaches, because onGuideReset and
        // onLoginSuccess forward straight to it.
        presenter = createPresenter(agentInfo);
        GreetingGuideManager.getInstance().attach(this, this);
        browseAgent();
        // A guest with no stored token gets one prefetched for this entry.
        if (!LoginStatus.isLoggedIn() && TextUtils.isEmpty(PassportTokenManager.getInstance().getToken())) {
            PassportTokenManager.getInstance().prefetchToken("enterChatPage", null);
        }
        if (TeenagerModeHelper.isTeenagerModeAgent(agentInfo.agentId)) {
            TeenagerModeHelper.showAntiAddictionDialog(this);
            // Arriving from password setup adds a toast confirming that teenager mode is on.
            if ("teenager_mode_set_password".equals(pageSource)) {
                ToastUtil.show(this, "青少年模式已开启");
            }
        }
        // Unapproved agents get FLAG_SECURE, which blocks screenshots and screen recording of this
        // window.
        if (getWindow() != null && !agentInfo.isApproved()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        LogUtil.reportLoganWithTag("ChatPageActivity", "getAppVersionOrCurrent " + PrivacyVersionManager.getInstance().getAppVersionOrCurrent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onActivityDestroy();

        // After the presenter is torn down, the shared TTS config is reset, the crypto proxy
        // released and playback stopped.
        TtsConfig.getInstance().reset();
        CryptoProxy.getInstance().release();
        TtsPlayManager.getInstance().stopPlay("ChatPageActivity onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed so the presenter and teenager-mode checks apply,
        // and it is always reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onActivityPause();
        // TTS stops whenever the page leaves the foreground, not only on destroy.
        TtsPlayManager.getInstance().stopPlay("ChatPageActivity onPause");

        PageStayTimeMonitor.getInstance().onChatPageDismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onActivityResume();

        // Records the visible agent as HomeActivity's pending agent; the recreation path in
        // onCreate sets it back to null.
        HomeActivity.setPendingAgentInfo(agentInfo);

        PageStayTimeMonitor.getInstance().onChatPageShow();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onActivityStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onActivityStop();
    }

    private void onBrowseSuccess(BaseResponse response) {
        // Both browse callbacks only log; a failure has no effect on the page.
        LogUtil.reportLoganWithTag("ChatPageActivity", "Agent浏览上报成功 " + agentInfo.agentId);
    }

    private void onBrowseError(Throwable throwable) {
        LogUtil.reportLoganWithTag("ChatPageActivity", "Agent浏览上报异常 " + agentInfo.agentId, throwable);
    }

    @Override
    public boolean enableCrossDayManualReport() {
        return true;
    }

    @Override
    public boolean enableScreenShotSharing() {
        return true;
    }

    @Override
    public void afterOnScreenShot() {
        // Screenshot hooks are enabled above, and both the before and after steps are delegated to
        // the presenter.
        presenter.onScreenShotTaken();
    }

    @Override
    public void preOnScreenShot() {
        presenter.onPreScreenShot();
    }

    @Override
    public SessionTitleBarApi getChatView() {
        return presenter.getChatView();
    }

    @Override
    public AgentInfo getAgentInfoForSharing() {
        return agentInfo;
    }

    @Override
    public String getPageCid() {
        return "c_smartassistant_w5ho3tjk";
    }

    @Override
    public void onGuideReset() {
        presenter.onShowGuide();
    }

    @Override
    public void onLoginSuccess() {
        // TTS is disabled before the presenter learns of the login change.
        TtsConfig.getInstance().setEnabled(false);
        presenter.onLoginChanged();
    }

    public static void launchDefault(Activity activity, AgentInfo agentInfo, String pageSource, String feedItemId, boolean shouldShowArticleSelectPanel, String pushTaskId, int entryStatus) {
        // Passes 0 as initialMsgId, so launch writes no initialMsgId extra.
        launch(activity, agentInfo, pageSource, feedItemId, shouldShowArticleSelectPanel, pushTaskId, entryStatus, 0);
    }

    public static void open(Activity activity, AgentInfo agentInfo, String pageSource) {
        // Opens with no feed item, no article panel, no push task and entryStatus 0.
        launchDefault(activity, agentInfo, pageSource, null, false, null, 0);
    }
}
