/*
 * Opens a horizontally swipeable set of chat pages, one per agent, and forwards lifecycle, back,
 * activity-result, screenshot and analytics events to the page at currentIndex. launch hands the
 * agent list over through the static agentInfoCache. onCreate copies and empties that cache in
 * readIntentExtras, then initView builds the adapter and the page listener. When the selected page
 * nears the end of the list, fetchNextPage requests the next discovery page and appends filtered
 * agents to the same list the adapter reads. No instance state is kept, so a recreated activity
 * opens the home screen instead.
 */
package com.meituan.like.android.im.chatviewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.rentenia.android.toast.KLToast;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.monitor.PageStayTimeMonitor;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.agent.AgentListResponse;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.DeviceInfoUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.home.activity.WaitActivity;
import com.meituan.like.android.im.SessionPage;
import com.meituan.like.android.im.manager.guide.NewUserGuideManager;
import com.meituan.like.android.im.manager.tts.TtsPlayManager;
import com.meituan.like.android.im.manager.tts.VoicePlayManager;
import com.meituan.like.android.im.view.SessionTitleBarApi;
import com.meituan.like.android.privacy.PrivacyPrefs;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserSessionHelper;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.integration.crypto.CryptoProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 聊天详情页滑动 ViewPager Activity
 * 负责整合 ViewPager 和 ChatViewPagerFragment，实现滑动切换聊天会话
 */
public class SwipeChatPageActivity extends BaseActivity implements NewUserGuideManager.GuideListener {
    private static final String TAG = "SwipeChatPageActivity";

    /**
     * Carries the list from launch to onCreate instead of the intent; readIntentExtras clears it,
     * so it only holds data between those two calls.
     */
    public static List<AgentInfo> agentInfoCache;

    public static void launch(Activity activity, List<AgentInfo> agentInfoList,
                              int initialIndex,
                              String pageSource,
                              int entryType,
                              boolean autoFetchEnable,
                              String sessionId,
                              String tabCode,
                              int discoverPageIndex) {
        // With no activity or no agents, nothing is started and only a log report is made.
        if (activity == null || agentInfoList == null || agentInfoList.isEmpty()) {
            LogUtil.reportLoganWithTag(TAG, "open失败, 参数异常");
            return;
        }
        // On a rooted device with interception enabled, the waiting screen opens instead of the
        // chat pager.
        if (DeviceInfoUtil.isRootDevice() && UserSessionHelper.isRootInterceptEnabled()) {
            // DO NOT start new activity on rooted device.
            WaitActivity.start(activity);
            LogUtil.reportRaptor(WaitActivity.class, TAG, "isRootDevice");
            return;
        }

        Intent intent = new Intent(activity, SwipeChatPageActivity.class);
        // A copy is stored so that later changes to the caller's list do not alter what onCreate
        // reads.
        agentInfoCache = new ArrayList<>(agentInfoList);
        intent.putExtra("initialIndex", initialIndex);
        intent.putExtra("pageSource", pageSource);
        intent.putExtra("entryType", entryType);
        intent.putExtra("autoFetchEnable", autoFetchEnable);
        if (!TextUtils.isEmpty(sessionId)) {
            intent.putExtra("sessionId", sessionId);
        }
        if (!TextUtils.isEmpty(tabCode)) {
            intent.putExtra("tabCode", tabCode);
        }
        // fetchNextPage requests discoverPageIndex + 1, so this should be the index of the page
        // the caller already holds.
        intent.putExtra("discoverPageIndex", discoverPageIndex);
        activity.startActivity(intent);
    }

    public ChatPagerAdapter pagerAdapter;
    /**
     * Every lifecycle, analytics and back-press relay targets only the cached fragment at this
     * position.
     */
    public int currentIndex = 0;
    public List<AgentInfo> agentList;
    public String pageSource;
    public int entryType;
    public boolean autoFetchEnable;

    public String tabCode;
    public String sessionId;
    public int discoverPageIndex;
    /**
     * Blocks overlapping page requests; both the success handler and the failure handler reset it.
     */
    public boolean isFetchingNextPage;
    private Subscription nextPageSubscription;
    /**
     * Together with isFirstResume, this skips the first call so the relay to the current page runs
     * only when the activity comes back, not during creation.
     */
    public boolean isFirstStart = true;

    // 滑动引导浮层相关
    public LinearLayout swipeGuideLayout;
    public ImageView swipeGuideImage;
    public TextView swipeGuideText;
    /**
     * Set when a drag starts on the first or last page and cleared as soon as the pager actually
     * moves. If it is still set when scrolling goes idle, the drag hit an edge and a toast is
     * shown.
     */
    public boolean edgeHintShown = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSaveInstanceState writes nothing, so no pager state can be restored; any non-null
        // bundle sends the user to the home screen instead.
        if (savedInstanceState != null) {
            // 异常重启，直接打开Home页
            HomeActivity.launch(this);
            finish();
            LogUtil.reportLoganWithTag(TAG, "onCreate, savedInstanceState != null");
            return;
        }

        List<AgentInfo> agentInfoList = agentInfoCache;
        // Reached when onCreate runs without a preceding launch, or after the cache was already
        // consumed; there is nothing to show, so the activity closes.
        if (agentInfoList == null || agentInfoList.isEmpty()) {
            LogUtil.reportLoganWithTag(TAG, "onCreate, agentInfoListCache 为空");
            finish();
            return;
        }

        // readIntentExtras must run before initView, because the adapter is built from agentList
        // and currentIndex.
        setContentView(R.layout.activity_chat_view_pager);
        readIntentExtras();
        initView();
        
        NewUserGuideManager.getInstance().startNewUserGuide(this, this);
        LogUtil.reportLoganWithTag(TAG, "getAppVersionOrCurrent " + PrivacyPrefs.getInstance().getAppVersion());
    }

    /**
     * Skipping super means fragment and view state are never written, so the pager's fragments are
     * never restored by the system.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // 禁止 save instance state，防止恢复时 onCreate 的 savedInstanceState != null
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFirstStart) {
            isFirstStart = false;
            return;
        }
        if (pagerAdapter != null) {
            // Only the fragment at currentIndex is started; if that page is not attached, its
            // cache entry is null and nothing happens.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ChatViewPagerFragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null && i == currentIndex) {
                    fragment.startPage();
                    LogUtil.reportLoganWithTag(TAG, "onStart, currentFragment onPagerStart: " + i);
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Mirrors onStart: only the attached current page is stopped, before the base class stops.
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ChatViewPagerFragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null && i == currentIndex) {
                    fragment.stopPage();
                }
            }
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ChatViewPagerFragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null && i == currentIndex) {
                    fragment.pausePage();
                    LogUtil.reportLoganWithTag(TAG, "onResume, currentFragment onPagerPause: " + i);
                }
            }
        }
        // Playback and page-stay timing end whenever the activity leaves the foreground; the
        // timing restarts in onResume through onChatPageShow.
        TtsPlayManager.getInstance().stopPlay("SwipeChatPageActivity onPause");
        Statistics.disablePageIdentify(getPageInfoKey());
        Statistics.disableAutoPD(getPageInfoKey());
        PageStayTimeMonitor.getInstance().onChatPageDismiss();
        super.onPause();
    }

    public boolean isFirstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, unlike the fragment relay below.
        PageStayTimeMonitor.getInstance().onChatPageShow();
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ChatViewPagerFragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null && i == currentIndex) {
                    fragment.resumePage();
                    LogUtil.reportLoganWithTag(TAG, "onResume, currentFragment onPagerResume: " + i);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dropping a pending next-page request stops its callbacks from touching the adapter after
        // destruction.
        if (nextPageSubscription != null) {
            nextPageSubscription.unsubscribe();
            nextPageSubscription = null;
        }
        VoicePlayManager.getInstance().unsubscribe();
        CryptoProxy.getInstance().release();
        TtsPlayManager.getInstance().release("SwipeChatPageActivity onDestroy");
        super.onDestroy();
    }

    public final void readIntentExtras() {
        // agentList is this activity's own list, and onNextPageLoaded grows it. Clearing the cache
        // means a later onCreate without a new launch finishes at once.
        agentList = new ArrayList<>(agentInfoCache);
        agentInfoCache.clear();

        int currentSessionIndex = getIntent().getIntExtra("initialIndex", 0);
        this.currentIndex = currentSessionIndex;
        // An out-of-range start index is reset to 0; for example, index 5 with 3 agents opens the
        // first page.
        if (currentIndex < 0 || currentIndex >= agentList.size()) {
            LogUtil.reportLoganWithTag(TAG, "onCreate, 传入的 currentSessionIndex 不合法, 强制转换为0, currentSessionIndex = " + currentIndex);
            currentIndex = 0;
        }
        pageSource = getIntent().getStringExtra("pageSource");
        entryType = getIntent().getIntExtra("entryType", 0);
        autoFetchEnable = getIntent().getBooleanExtra("autoFetchEnable", false);

        sessionId = getIntent().getStringExtra("sessionId");
        // Defaults to -1 when absent, so the first fetch asks for page 0.
        discoverPageIndex = getIntent().getIntExtra("discoverPageIndex", -1);
        tabCode = getIntent().getStringExtra("tabCode");
    }

    public final boolean isSwipeGuideShown() {
        return CIPStorageUtil.getInstance().getBoolean("swipeChatPageGuideShown", false);
    }

    public final void markSwipeGuideShown() {
        CIPStorageUtil.getInstance().setBoolean("swipeChatPageGuideShown", true);
    }

    /**
     * The guide is offered only in auto-fetch mode, and only until the stored flag is set.
     */
    public boolean shouldShowSwipeGuide() {
        return autoFetchEnable && !isSwipeGuideShown();
    }

    public void showSwipeGuide() {
        // The flag is stored before the layout is shown, so the guide appears at most once even if
        // the layout is missing.
        if (!isSwipeGuideShown()) {
            markSwipeGuideShown();
            if (swipeGuideLayout != null) {
                swipeGuideLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void initView() {
        // 初始化引导浮层
        swipeGuideLayout = findViewById(R.id.ll_swipe_guide);
        swipeGuideImage = findViewById(R.id.iv_swipe_guide);
        swipeGuideText = findViewById(R.id.tv_swipe_guide_text);

        // 初始化 ViewPager
        ChatViewPager viewPager = findViewById(R.id.chat_view_pager);
        // The adapter receives the same agentList that onNextPageLoaded appends to.
        pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager(), agentList, currentIndex, pageSource, entryType);
        viewPager.setAdapter(pagerAdapter);

        // 设置预加载：左右各1个页面
        viewPager.setOffscreenPageLimit(1);

        // 设置页面变化监听器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Edge detection only applies while the current page is the first or the last one.
                if (currentIndex == 0 || currentIndex == pagerAdapter.getCount() - 1) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        if (edgeHintShown) {
                            edgeHintShown = false;
                            String hint = currentIndex == 0 ? "已经到顶了" : "已经到底了";
                            KLToast.showShort(SwipeChatPageActivity.this, hint);
                        }
                    } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        edgeHintShown = true;
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (edgeHintShown && positionOffsetPixels != 0) {
                    edgeHintShown = false;
                }

                // 控制引导浮层的透明度
                if (swipeGuideLayout != null && swipeGuideLayout.getVisibility() == View.VISIBLE) {
                    // The value is 0.5 when the pager is at rest (offset 0) and falls to 0 halfway
                    // between pages. For example, offset 0.15 gives 0.35 and alpha 0.85, offset
                    // 0.3 gives 0.2 and alpha 0.4, and offset 0.5 gives 0, which is transparent.
                    float centerPosition = (float) Math.abs(0.5 - positionOffset);
                    if (centerPosition >= 0.5) {
                        // 位置在左右两个item中间, 完全不透明
                        swipeGuideImage.setAlpha(1f);
                        swipeGuideText.setAlpha(1f);
                    } else if (centerPosition >= 0.3 && centerPosition < 0.5) {
                        // 位置在左右两个item中间和直接拖拽到结束位置之间, 透明度从 0.8 到 1
                        swipeGuideImage.setAlpha((float) centerPosition + 0.5f);
                        swipeGuideText.setAlpha((float) centerPosition + 0.5f);
                    } else if (centerPosition > 0.1 && centerPosition < 0.3) {
                        // 位置在结束位置之间, 透明度从 0 到 0.8
                        swipeGuideImage.setAlpha(computeGuideAlpha((float) centerPosition));
                        swipeGuideText.setAlpha(computeGuideAlpha((float) centerPosition));
                    } else if (centerPosition <= 0.1) {
                        // 位置在结束位置, 完全透明
                        swipeGuideImage.setAlpha(0f);
                        swipeGuideText.setAlpha(0f);
                    }
                }
            }

            private float computeGuideAlpha(float centerPosition) {
                // Maps 0.3 to 0.8 and 0.1 to 0 linearly; for 0.2, dt = (−0.1)/(−0.2) = 0.5, which
                // gives 0.8 + 0.5 × (−0.8) = 0.4.
                float start = 0.8f, end = 0f, dt = (centerPosition - 0.3f) / (0.1f - 0.3f);
                return start + dt * (end - start);
            }

            @Override
            public void onPageSelected(int position) {
                // Updated first so that the click report and all later relays use the new page.
                currentIndex = position;
                reportAgentClick(currentIndex);
                LogUtil.reportLoganWithTag(TAG, "onPageSelected: " + position);

                if (pagerAdapter != null) {
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        ChatViewPagerFragment fragment = pagerAdapter.getFragment(i);
                        if (fragment != null) {
                            // 确保只有当前页面的 visible = true，其他页面都是 false
                            fragment.setUserVisible(i == position);
                        }
                    }
                }

                // 预加载下一页数据
                if (position >= agentList.size() - 3) {
                    fetchNextPage();
                }

                // 第1次切换时隐藏引导
                if (swipeGuideLayout != null && swipeGuideLayout.getVisibility() == View.VISIBLE) {
                    // Any page change hides the guide overlay.
                    swipeGuideLayout.setVisibility(View.GONE);
                }
            }
        });

        // 设置初始位置
        viewPager.setCurrentItem(currentIndex, false);
    }

    /**
     * 信息流进入（可翻页）时，仔仔回复完后自动滑到下一个
     */
    public boolean isAutoSwipeEnabled() {
        return autoFetchEnable;
    }

    public void swipeToNext() {
        ChatViewPager viewPager = findViewById(R.id.chat_view_pager);
        // Does nothing on the last page or before the adapter exists.
        if (viewPager != null && pagerAdapter != null && currentIndex + 1 < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(currentIndex + 1, true);
        }
    }

    public final void fetchNextPage() {
        // Paging needs auto-fetch mode plus a tab code and session id from launch; otherwise the
        // request is skipped and the values are logged.
        if (autoFetchEnable && !TextUtils.isEmpty(tabCode) && !TextUtils.isEmpty(sessionId)) {
            if (!isFetchingNextPage) {
                isFetchingNextPage = true;
                int nextPageIndex = discoverPageIndex + 1;
                // Logged-in and visitor users use different endpoints, with the same page index,
                // page size of 30, session id and tab code.
                Observable observable = UserCenter.getInstance().isLogin()
                        ? BusinessApiService.getInstance().apis.getAgentDiscover(nextPageIndex, 30, sessionId, tabCode)
                        : BusinessApiService.getInstance().apis.getAgentDiscoverVisitor(nextPageIndex, 30, sessionId, tabCode);
                // Results are handled on the main thread because the handlers change agentList and
                // notify the adapter.
                nextPageSubscription = observable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> onNextPageLoaded(nextPageIndex, (BaseResponse) response),
                                error -> onNextPageFailed((Throwable) error));
            }
            return;
        }
        LogUtil.reportLoganWithTag(TAG, "fetchNextPage参数校验失败, autoFetchEnable = " + autoFetchEnable
                + ", tabCode = " + tabCode + ", sessionId = " + sessionId);
    }

    private void onNextPageLoaded(int pageIndex, BaseResponse response) {
        if (response != null && response.data != null) {
            AgentListResponse listResponse = (AgentListResponse) response.data;
            // The session id from the response replaces the stored one for the next request.
            sessionId = listResponse.sessionId;
            List<AgentInfo> newAgents = listResponse.agentList;
            if (newAgents != null && !newAgents.isEmpty()) {
                for (AgentInfo info : newAgents) {
                    // 只追加 agentType 为 "0" 或 "7" 且未下线的 Agent
                    if (info != null && ("0".equals(info.agentType) || "7".equals(info.agentType))
                            && !info.isOffline()) {
                        agentList.add(info);
                    }
                }
                // Called whenever the response had agents, even if the filter kept none of them.
                pagerAdapter.notifyDataSetChanged();
            }
            // The page index advances even if nothing was appended, so the next fetch asks for the
            // following page. After a failure it stays the same, and the same page is asked for
            // again.
            discoverPageIndex = pageIndex;
        } else {
            LogUtil.reportLoganWithTag(TAG, "获取下一页Agent失败, response为空");
        }
        isFetchingNextPage = false;
    }

    private void onNextPageFailed(Throwable error) {
        LogUtil.reportLoganWithTag(TAG, "获取下一页Agent失败, error = " + error);
        isFetchingNextPage = false;
    }

    public final void reportAgentClick(int index) {
        Map<String, Object> params = new HashMap<>(1);
        String agentId = "";
        // An out-of-range index or a null entry reports an empty agent id.
        if (index >= 0 && index < agentList.size()) {
            AgentInfo agentInfo = agentList.get(index);
            if (agentInfo != null) {
                agentId = agentInfo.agentId;
            }
        }
        params.put("agent_id", agentId);
        StatisticsUtils.clickEvent(
                this,
                "b_smartassistant_polhx7o7_mc",
                getPageCid(),
                StatisticsUtils.createValLab(params)
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current page handles the result first; the teenager-mode check below runs
        // regardless.
        SessionPage page = getCurrentChatPage();
        if (page != null) {
            page.handleActivityResult(requestCode, resultCode, data);
        }
        // 青少年模式处理
        if (data != null && data.getExtras() != null) {
            String resultData = data.getExtras().getString("resultData", "");
            // A missing resultData or one that is not a JSON object ends in the JSONException
            // branch, which only reports it.
            try {
                JSONObject resultObject = new JSONObject(resultData);
                boolean verifyResult = resultObject.optBoolean("verifyResult", false);
                if (verifyResult) {
                    // After successful verification, the activity closes unless an anti-addiction
                    // dialog was dismissed, in which case only a toast is shown.
                    if (!TeenagerModeHelper.dismissAntiAddictionDialogFragment()) {
                        finish();
                    } else {
                        KLToast.showShort(this, "青少年模式已关闭");
                    }
                }
            } catch (JSONException e) {
                String message = e.getMessage();
                LogUtil.reportRaptor(
                        SwipeChatPageActivity.class,
                        TAG,
                        "onActivityResult JSONException: " + message
                );
            }
        }
    }

    @Override
    public void onBackPressed() {
        SessionPage page = getCurrentChatPage();
        // The current page may consume back first. Otherwise the first eligible back press shows
        // the guide instead of leaving, and because the flag is then stored, the next one leaves.
        if (page != null && page.handleBackPressed()) {
            return;
        }
        if (shouldShowSwipeGuide()) {
            showSwipeGuide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 获取当前显示的 SessionPage
     */
    public final SessionPage getCurrentChatPage() {
        // Returns null while the adapter is missing or the current page is not attached.
        ChatViewPagerFragment fragment = pagerAdapter != null ? pagerAdapter.getFragment(currentIndex) : null;
        if (fragment != null) {
            return fragment.getSessionPage();
        }
        return null;
    }

    @Override
    public String getPageCid() {
        return "c_smartassistant_mz5kr8oh";
    }

    @Override
    public boolean enableCrossDayManualReport() {
        return true;
    }

    @Override
    public void manualReportPageView() {
        ChatPagerAdapter adapter = pagerAdapter;
        ChatViewPagerFragment fragment = adapter != null ? adapter.getFragment(currentIndex) : null;
        if (fragment != null) {
            fragment.reportPageView();
        }
    }

    @Override
    public void manualReportPageDisappear() {
        ChatPagerAdapter adapter = pagerAdapter;
        ChatViewPagerFragment fragment = adapter != null ? adapter.getFragment(currentIndex) : null;
        if (fragment != null) {
            fragment.reportPageDisappear();
        }
    }

    @Override
    public Map<String, Object> getUserBehaviorEventData() {
        // Despite its name, this holds the current fragment's agent parameters; it stays null if
        // that fragment is not cached.
        Map<String, Object> sessionId = null;
        ChatPagerAdapter adapter = pagerAdapter;
        if (adapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ChatViewPagerFragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null && i == currentIndex) {
                    sessionId = fragment.buildAgentParams();
                }
            }
        }
        return sessionId;
    }

    @Override
    public Map<String, Object> getPageViewCustomData() {
        Map<String, Object> params = new HashMap<>(4);
        String agentId = "";
        // With an out-of-range index or a null entry, the defaults are an empty agent id and type
        // "0".
        String agentType = "0";
        if (agentList != null && currentIndex >= 0 && currentIndex < agentList.size()) {
            AgentInfo agentInfo = agentList.get(currentIndex);
            if(agentInfo != null) {
                agentId = agentInfo.agentId;
                agentType = agentInfo.agentType;
            }
        }
        params.put("agent_id", agentId);
        params.put("agent_type", agentType);
        params.put("page_source", pageSource);
        params.put("task_id", "");
        return params;
    }

    @Override
    public AgentInfo getAgentInfoForSharing() {
        SessionPage page = getCurrentChatPage();
        if (page != null) {
            SessionContext sessionContext = page.getSessionContext();
            if (sessionContext != null) {
                return sessionContext.getAgentInfo();
            }
        }
        return null;
    }

    @Override
    public boolean enableScreenShotSharing() {
        return true;
    }

    @Override
    public void preOnScreenShot() {
        SessionPage page = getCurrentChatPage();
        if (page != null) {
            page.hideScrollToLast();
        }
    }

    @Override
    public void afterOnScreenShot() {
        SessionPage page = getCurrentChatPage();
        if (page != null) {
            page.restoreAfterScreenShot();
        }
    }

    @Override
    public SessionTitleBarApi getVolumeGuideView() {
        return getChatView();
    }

    @Override
    public SessionTitleBarApi getChatView() {
        // Looks up the current page twice; both lookups read currentIndex.
        return getCurrentChatPage() != null ? getCurrentChatPage().getTitleBarApi() : null;
    }

    @Override
    public void onSilentEnter() {
        // Stores the voice switch as off, then hides title-bar progress on every attached page,
        // not only the current one.
        VoicePlayManager.getInstance().saveSwitchState(false);
        ChatPagerAdapter adapter = pagerAdapter;
        if (adapter == null) {
            return;
        }
        SparseArray<ChatViewPagerFragment> fragments = adapter.getFragments();
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        for (int i = 0; i < fragments.size(); i++) {
            ChatViewPagerFragment fragment = fragments.valueAt(i);
            SessionPage page = fragment != null ? fragment.getSessionPage() : null;
            if (page != null) {
                page.hideTitleBarProgress();
            }
        }
    }

    @Override
    public void onAdjusted() {
        // Forwards the guide adjustment only when a current page is attached.
        if (getCurrentChatPage() != null) {
            getCurrentChatPage().onGuideAdjusted();
        }
    }
}
