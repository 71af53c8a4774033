/*
 * Hosts the chat session for one agent as a single page of a view pager. newInstance packs the
 * agent, page source and entry type into arguments. onCreate reads them back and starts a network
 * refresh of the agent. onCreateView inflates the layout and binds the SessionPage, and
 * onViewCreated applies the current visibility hint. From then on setUserVisible is the only gate:
 * showing runs startPage then resumePage, and hiding runs pausePage then stopPage, each forwarding
 * to the SessionPage lifecycle and sending analytics. The pending agent request lives in
 * agentSubscription until onDestroy drops it.
 */
package com.meituan.like.android.im.chatviewpager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.dianping.codelog.CodeLogger;
import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.monitor.WowMetricMonitor;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.agent.AgentListResponse;
import com.meituan.like.android.common.network.modules.exposure.ReqAgentExposure;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.SessionPage;
import com.meituan.like.android.im.manager.tts.TtsPlayManager;
import com.meituan.passport.UserCenter;
import com.meituan.passport.LoginState;
import com.sankuai.xm.imui.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ChatViewPagerFragment extends BaseFragment {

    /**
     * Created with the fragment, so it is never null, but initSession only runs once the view is
     * built in attachSessionView.
     */
    public final SessionPage sessionPage = new SessionPage();

    /**
     * Null when no arguments were set. updateAgentInfo changes this object in place rather than
     * replacing it, so the reference passed to initSession is the one that receives the refreshed
     * fields.
     */
    public AgentInfo agentInfo;

    public String pageSource;

    /**
     * Holds the agent refresh request so onDestroy can cancel it; it stays set after the request
     * completes.
     */
    public Subscription agentSubscription;

    /**
     * Set once and never reset, so the browse report goes out at most once per fragment instance,
     * however often the page is shown and hidden.
     */
    public boolean browseReported;

    /**
     * Starts false, so a first setUserVisible(false) does nothing and a first setUserVisible(true)
     * runs the start and resume path.
     */
    public boolean visible;

    public int entryType;

    /**
     * The three keys must match the ones onCreate reads.
     */
    public static ChatViewPagerFragment newInstance(AgentInfo agentInfo,
                                                    String pageSource,
                                                    int entryType) {
        ChatViewPagerFragment fragment = new ChatViewPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("agentInfo", agentInfo);
        bundle.putString("pageSource", pageSource);
        bundle.putInt("entryType", entryType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null without an agent; otherwise the agent id plus the session's current message
     * ids.
     */
    public Map<String, Object> buildAgentParams() {
        if (agentInfo == null) {
            return null;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("agentId", agentInfo.agentId);
        args.put("msgIds", sessionPage.getMessageIds());
        return args;
    }

    public final void attachSessionView(View root) {
        // Must run after onCreate has filled agentInfo, pageSource and entryType, because those
        // fields are handed straight to initSession.
        sessionPage.initSession(getActivity(), root, agentInfo, pageSource, null, false, null, entryType, true);
    }

    public void pausePage() {
        // The disappear event is sent before the session pauses, mirroring resumePage, which
        // reports the page view after the session resumes.
        reportPageDisappear();
        logPageEvent("onPagerPause, sessionPage onPause");
        sessionPage.onActivityPause();
    }

    public void resumePage() {
        // The window flag is updated on every resume, so each page sets its own secure state when
        // it becomes visible.
        updateSecureWindow();
        sessionPage.onActivityResume();
        reportPageView();
        logPageEvent("onPagerResume, sessionPage onResume");
    }

    public void startPage() {
        // The browse report only fires on the first start, while the RTC check runs on every
        // start. Any TTS playback left over from another page is then stopped before the session
        // starts.
        reportAgentBrowse();
        reportRtcOff();
        TtsPlayManager.getInstance().stopPlay("ChatViewPagerFragment onPagerStart");
        sessionPage.onActivityStart();
        logPageEvent("onPagerStart, sessionPage onStart");
    }

    /**
     * Sets FLAG_SECURE on the host activity window when an unapproved agent's page is shown, and
     * clears it for an approved one. This blocks screenshots and screen recording for that page
     * only, whatever order the pager hides and shows its pages in.
     */
    private void updateSecureWindow() {
        // Skips when the fragment is detached or has no agent, leaving the window flags unchanged.
        if (agentInfo == null || getActivity() == null || getActivity().getWindow() == null) {
            return;
        }
        if (!agentInfo.isApproved()) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void stopPage() {
        logPageEvent("onPagerStop, sessionPage onStop");
        sessionPage.onActivityStop();
    }

    public SessionPage getSessionPage() {
        return sessionPage;
    }

    /**
     * Repeated calls with the same value are ignored. For example, true followed by true runs
     * startPage and resumePage only once, which keeps the start/resume and pause/stop pairs
     * balanced.
     */
    public void setUserVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }

        this.visible = visible;
        if (visible) {
            startPage();
            resumePage();
        } else {
            pausePage();
            stopPage();
        }
    }

    public final void logPageEvent(String event) {
        // Falls back to a fixed label so log lines stay readable when no agent is loaded.
        String name = agentInfo != null ? agentInfo.name : "未知agent";
        LogUtil.reportLoganWithTag("ChatViewPagerFragment", "(" + name + "), " + event);
    }


    /**
     * Skips silently when already reported, when there is no agentId, when LoginState.isLoggedIn() is false, or
     * when the fragment is detached.
     */
    public final void reportAgentBrowse() {
        if (browseReported || agentInfo == null
                || TextUtils.isEmpty(agentInfo.agentId)
                || !LoginState.isLoggedIn()
                || getContext() == null) {
            return;
        }

        // The flag is set before the request goes out, so a failed request is not retried on later
        // starts.
        browseReported = true;
        // There is no observeOn here, so the callbacks run on whichever thread the API delivers
        // on; both of them only log.
        BusinessApiService.getInstance()
                .apis
                .agentBrowse(new ReqAgentExposure(agentInfo.agentId))
                .subscribe(
                        this::onBrowseReported,
                        this::onBrowseError);
    }

    private void onBrowseReported(BaseResponse response) {
        // The guard in reportAgentBrowse confirmed agentInfo was present when the request was
        // sent.
        LogUtil.reportLoganWithTag("ChatViewPagerFragment", "Agent浏览上报成功 " + agentInfo.agentId);

    }

    private void onBrowseError(Throwable throwable) {
        LogUtil.reportLoganWithTag("ChatViewPagerFragment", "Agent浏览上报异常 " + agentInfo.agentId, throwable);
    }

    public void reportPageView() {
        // Without an agent the event carries an empty id and type "0"; task_id is always empty.
        HashMap<String, Object> valLab = new HashMap<>(2);
        String agentId = "";
        String agentType = "0";
        if (agentInfo != null) {
            agentId = agentInfo.agentId;
            agentType = agentInfo.agentType;
        }
        valLab.put("agent_id", agentId);
        valLab.put("agent_type", agentType);
        valLab.put("page_source", pageSource);
        valLab.put("task_id", "");

        // Uses the same page id as reportPageDisappear so that view and disappear events pair up.
        StatisticsUtils.pageViewEvent(this, "c_smartassistant_w5ho3tjk", StatisticsUtils.createValLab(valLab));
    }

    public void reportPageDisappear() {
        StatisticsUtils.pageDisappearEvent(this, "c_smartassistant_w5ho3tjk");
    }

    /**
     * Does nothing when the id is empty or the fragment is detached. Results are delivered on the
     * main thread because updateAgentInfo refreshes the session UI.
     */
    public final void fetchAgentInfo(String agentId) {
        Context context = getContext();
        if (TextUtils.isEmpty(agentId) || context == null) {
            return;
        }

        agentSubscription = BusinessApiService
                .getInstance()
                .apis
                .getAgentListByAgentId(agentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        res -> {
                            updateAgentInfo(agentId, res);
                        },
                        throwable -> {
                            onAgentFetchError(throwable);
                        });
    }

    /**
     * Only logs the error; the agent data from the arguments stays in use.
     */
    public static void onAgentFetchError(Throwable throwable) {
        LogUtil.reportLoganWithTag("ChatViewPagerFragment", " updateAgentInfo, 获取机器人信息失败, throwable " + throwable.getLocalizedMessage());
    }

    /**
     * Only the first entry of the list is used, and only if its id matches the request. For
     * example, asking for "a1" and receiving "a2" leaves everything unchanged.
     */
    private void updateAgentInfo(String agentId, BaseResponse response) {
        if (response == null
                || response.data == null
                || ((AgentListResponse) response.data).agentList == null
                || ((AgentListResponse) response.data).agentList.isEmpty()) {
            LogUtil.reportLoganWithTag("ChatViewPagerFragment", "updateAgentInfo, 获取机器人信息失败, 返回数据为空");
            return;
        }
        AgentInfo resAgentInfo = ((AgentListResponse) response.data).agentList.get(0);
        if (agentId.equals(resAgentInfo.agentId)) {
            agentInfo.updateAgentInfo(resAgentInfo);
            sessionPage.refreshAgentInfo();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // entryType becomes 0 when the key is missing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            agentInfo = bundle.getParcelable("agentInfo");
            pageSource = bundle.getString("pageSource");
            entryType = bundle.getInt("entryType");
        }
        if (agentInfo != null) {
            // The refresh starts on every onCreate, including a recreation with saved state.
            fetchAgentInfo(agentInfo.agentId);
        }
        logPageEvent("onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chat_view_pager, container, false);
        attachSessionView(root);
        logPageEvent("onCreateView");
        return root;
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps updateAgentInfo from touching a destroyed fragment's session.
        if (agentSubscription != null && !agentSubscription.isUnsubscribed()) {
            agentSubscription.unsubscribe();
            agentSubscription = null;
        }
        sessionPage.onActivityDestroy();
        logPageEvent("onDestroy, sessionPage onDestroy");
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial visibility is applied only now, because startPage and resumePage need the
        // session that onCreateView initialized.
        setUserVisible(getUserVisibleHint());
    }

    public final void reportRtcOff() {
        // Reports only for agents of type "0" that do not use RTC, and only while the config
        // switch is on.
        if (agentInfo == null || !"0".equals(agentInfo.agentType) || agentInfo.isUseRtc || !AppConfigManager.isAgentRtcOffReportEnable()) {
            return;
        }
        // Counts one occurrence each time a qualifying page starts.
        WowMetricMonitor.getInstance().report("AgentRtcOff", 1f);
        JSONObject params = new JSONObject();
        try {
            params.put("agentId", agentInfo.agentId);
            params.put("agentName", agentInfo.name);
            params.put("userId", UserCenter.getInstance().getUserId());
        } catch (JSONException ignored) {
        }
        // The release flag decides between a remote code-log report and a local debug log.
        if (LogUtil.ENABLE_RAPTOR_REPORT) {
            CodeLogger.report(
                    ChatPageActivity.class,
                    "AgentRtcOff",
                    params.toString());
        } else {
            LogUtil.logDebug("checkAgentRtcStatus: " + params);
        }
    }
}
