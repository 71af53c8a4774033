/*
 * Builds the chat list shown on screen. It fetches every IM session once, then turns them into
 * display sessions fifty at a time, and each page is built only after the agent details for its
 * chat ids come back from the backend. Pinned types live in a static map shared by all instances
 * and are merged in after each page: pinned chats missing from the list are added, "top" ones sort
 * first, "bottom" ones last, and the rest by sort timestamp, newest first. Most IM and network
 * callbacks post their results to a main-thread handler before they touch the lists. Callers start
 * with loadOriginalSessions and then page with loadNextPage; live changes arrive through
 * addOrUpdateSessions and removeSession.
 */
package com.meituan.like.android.home.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.monitor.WowMetricMonitor;
import com.meituan.like.android.common.network.apis.LikeApis;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.agent.AgentListResponse;
import com.meituan.like.android.common.network.modules.sessionlist.ConversationInfo;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.home.chat.interfaces.AgentListCallback;
import com.meituan.like.android.home.chat.interfaces.ChatStateListener;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.imui.session.entity.UISession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ChatListViewModel {

    /**
     * Every IM session in the order the IM client returned them. A page is a 50-entry slice of
     * this list that starts at pageIndex * 50.
     */
    public final List<SessionEntry> originalSessions = new ArrayList<>();

    // 最终展示数据
    public final List<UISession> sessionList = new ArrayList<>();

    /**
     * The IM and network callbacks post here, so the lists and paging counters are changed on the
     * main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Count of pages already turned into UISessions, so pageIndex * 50 is the first
     * originalSessions index not yet shown. For example, after two pages that index is 100.
     */
    public int pageIndex = 0;
    /**
     * Allows only one page request at a time. It is set before the request and cleared by its
     * completion, error or response handler.
     */
    public boolean isRequesting = false;
    /**
     * Set once the IM list has returned, even an empty one. Together with originalSessions it
     * decides whether loadOriginalSessions skips the IM call, and whether the pinned-only path
     * applies.
     */
    public boolean originalLoaded = false;
    /**
     * Recomputed after each page as pageIndex * 50 < originalSessions.size(). While it is true,
     * mergePinnedAndSort leaves out bottom-pinned chats.
     */
    public boolean hasMorePages = true;

    /**
     * Pub ids added outside the page path, by live updates or the pinned merge. A page skips these
     * ids so the same chat is not listed twice.
     */
    public final Set<String> knownPubIds = new HashSet<>();
    /**
     * Agent details cache keyed by pub id, filled only by cacheAgentInfos. A later entry with the
     * same pub id replaces the earlier one.
     */
    public final Map<String, AgentInfo> agentInfoMap = new HashMap<>();
    // 已被删除的会话无需请求agent信息
    public final Set<String> removedPubIds = new HashSet<>();

    /**
     * Taken once from the service singleton when the view model is constructed.
     */
    public final LikeApis apis;

    public ChatListViewModel() {
        apis = BusinessApiService.getInstance().apis;
    }

    /**
     * 获取当前展示的会话列表
     * @return 当前展示的会话列表
     */
    public List<UISession> getSessions() {
        return sessionList;
    }

    /**
     * 检查是否还有更多数据可以加载
     * @return 如果还有更多数据可以加载，则返回true
     */
    public boolean canLoadMore() {
        return hasMorePages;
    }

    /**
     * When sessions are already loaded and non-empty, no IM call is made; the first page is
     * rebuilt only if the display list is empty. In every other case, including a loaded but empty
     * list, the IM list is fetched again.
     */
    public void loadOriginalSessions(final ChatStateListener listener) {
        if (originalLoaded && !originalSessions.isEmpty()) {
            // 会话数据已加载过 && 分页数据首次加载后，UI未拉取
            if (sessionList.isEmpty()) {
                updatePaginationAgentInfo(0, listener);
            }
            return;
        }
        LogUtil.reportLoganWithTag(TAG, "getOriginalSessionList start");
        // Cleared before the fetch so that a reload does not append to the old entries.
        originalSessions.clear();
        IMClient.getInstance().getSessionList(new IMClient.ResultCallback<List<SessionEntry>>() {
            @Override
            public void onResult(final List<SessionEntry> content) {
                if (content == null) {
                    LogUtil.reportLoganWithTag(TAG, "getOriginalSessionList content==null");
                } else {
                    LogUtil.reportLoganWithTag(TAG, "getOriginalSessionList content.size=" + content.size());
                }

                // Hands the result to the main thread before any list or flag is touched.
                mainHandler.post(() -> handleLoaded(content, listener));
            }

            private void handleLoaded(List<SessionEntry> content, ChatStateListener listener) {
                // Set even for a null or empty result, so onPinnedDataLoaded can tell "loaded with
                // nothing" apart from "still loading".
                originalLoaded = true;

                if (!CollectionUtils.isEmpty(content)) {
                    originalSessions.addAll(content);

                    // 加载第一页Agent信息（50条）
                    updatePaginationAgentInfo(0, listener);
                } else {
                    // With no sessions there is nothing to page. If pinned types exist, the list
                    // is built from them alone, and edit mode is reported only once the pinned
                    // data has been fetched; otherwise the listener is asked to retry.
                    hasMorePages = false;
                    if (!pinnedTypes.isEmpty()) {
                        // 原始会话列表为空，但是置顶列表有数据
                        mergePinnedAndSort(sessionList, listener);
                        if (pinnedDataReady && listener != null) {
                            listener.onEditModeChanged(true);
                        }
                    } else {
                        if (listener != null) {
                            listener.onRetry();
                        }
                    }
                }
            }
        });
    }

    /**
     * The ready flag is static, so a fetch already completed by any instance makes this return at
     * once. Otherwise ChatListService is given this view model and a callback that runs
     * onPinnedDataLoaded.
     */
    public void waitForPinnedData(final ChatStateListener listener) {
        if (pinnedDataReady) {
            return;
        }
        ChatListService.getInstance().getPinnedData(ChatListViewModel.this, () -> onPinnedDataLoaded(listener));
    }

    /**
     * Fetches agent details again for the chat id of every shown session, then assigns them from
     * the returned map. A session whose id is missing from the map gets a null agent.
     */
    public void refreshAgentInfo(final ChatStateListener callback) {
        if (CollectionUtils.isEmpty(sessionList)) {
            return;
        }
        List<String> pubIdsList = new ArrayList<>();
        for (int i = 0; i < sessionList.size(); i++) {
            UISession session = sessionList.get(i);
            if (session != null && session.getIMMessage() != null) {
                String pubId = String.valueOf(session.getIMMessage().getChatId());
                if (!TextUtils.isEmpty(pubId)) {
                    pubIdsList.add(pubId);
                }
            }
        }
        // The batch call delivers onSuccess on the main thread, and the handling is posted once
        // more to the main handler.
        fetchAgentInfoBatch(pubIdsList, new AgentListCallback() {
            @Override
            public void onSuccess(final Map<String, AgentInfo> agentMap) {
                mainHandler.post(() -> handleInfos(agentMap, callback));
            }

            private void handleInfos(Map<String, AgentInfo> agentMap, ChatStateListener callback) {
                // An empty result leaves the sessions unchanged and does not notify the listener.
                if (agentMap == null || agentMap.isEmpty()) {
                    return;
                }
                // 更新UISession的Agent信息
                for (int i = 0; i < sessionList.size(); i++) {
                    UISession session = sessionList.get(i);
                    if (session != null && session.getIMMessage() != null) {
                        String pubId = String.valueOf(session.getIMMessage().getChatId());
                        // The map is the whole cache, so agents cached earlier by pages or live
                        // updates are found here too.
                        session.setAgentInfo(agentMap.get(pubId));
                    }
                }

                if (callback != null) {
                    callback.onEditModeChanged(true);
                }
            }

            @Override
            public void fail() {
                WowMetricMonitor.getInstance()
                        .report("BizErrorChatListPageEmpty", 1.0f);
                // On failure a metric and a log entry are reported; the sessions and the callback
                // are left untouched.
                LogUtil.reportRaptor(ChatFragment.class, "PageError", "更新对话Session的Agent信息失败");
            }
        });
    }

    /**
     * 用逗号拼接非空的pubId
     */
    public static String joinPubIds(List<String> list) {
        // Empty or null ids are skipped. For example, ["a", "", "b"] gives "a,b", and a null or
        // empty list gives an empty result.
        StringBuilder builder = new StringBuilder();
        if (!CollectionUtils.isEmpty(list)) {
            for (String pubId : list) {
                if (!TextUtils.isEmpty(pubId)) {
                    builder.append(pubId);
                    builder.append(",");
                }
            }
            // Removes the trailing separator left by the last appended id.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    /**
     * 批量请求Agent信息接口
     */
    public void fetchAgentInfoBatch(List<String> pubIds, final AgentListCallback callback) {
        // An empty input fails at once and synchronously on the caller's thread, without any
        // request.
        if (pubIds == null || pubIds.isEmpty()) {
            if (callback != null) {
                callback.fail();
            }
            return;
        }

        final LikeApis apis = BusinessApiService.getInstance().apis;
        // 分批（每批100个）
        Observable.from(partitionList(pubIds, 100))
                .flatMap(subList -> fetchAgentInfos(apis, subList))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BaseResponse<AgentListResponse>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request errors are already replaced by empty responses, so this path
                        // handles failures outside those replacements.
                        LogUtil.reportLoganWithTag(TAG, "批量获取Agent信息失败", e);
                        if (callback != null) {
                            callback.fail();
                        }
                    }

                    @Override
                    public void onNext(List<BaseResponse<AgentListResponse>> responseList) {
                        if (CollectionUtils.isEmpty(responseList)) {
                            LogUtil.reportLoganWithTag(TAG, "批量获取Agent信息失败, 返回结果为空");
                            if (callback != null) {
                                callback.fail();
                            }
                            return;
                        }

                        // 合并所有BaseResponse的agentList
                        List<AgentInfo> mergedAgentList = new ArrayList<>();
                        for (BaseResponse<AgentListResponse> response : responseList) {
                            if (response != null && response.data != null
                                    && response.data.agentList != null) {
                                mergedAgentList.addAll(response.data.agentList);
                            }
                        }

                        // Reached when every group failed or returned no agents.
                        if (CollectionUtils.isEmpty(mergedAgentList)) {
                            LogUtil.reportLoganWithTag(TAG, "合并Agent信息之后为空");
                            if (callback != null) {
                                callback.fail();
                            }
                            return;
                        }

                        cacheAgentInfos(mergedAgentList);
                        if (callback != null) {
                            // The callback receives the whole cache map, not only the agents from
                            // this batch.
                            callback.onSuccess(agentInfoMap);
                        }
                    }
                });
    }

    /**
     * 将列表分割为多个子列表
     */
    public static <T> List<List<T>> partitionList(List<T> list, int size) {
        // Each chunk is copied out of the subList view, so later changes to the source list do not
        // affect it. For example, 250 items with size 100 give [0,100), [100,200) and [200,250).
        // size must be greater than zero for the loop to advance.
        List<List<T>> partitions = new ArrayList<>();
        if (!CollectionUtils.isEmpty(list)) {
            int listSize = list.size();
            for (int i = 0; i < listSize; i += size) {
                partitions.add(new ArrayList<>(list.subList(i, Math.min(i + size, listSize))));
            }
        }
        return partitions;
    }

    private Observable<BaseResponse<AgentListResponse>> fetchAgentInfos(LikeApis apis, List<String> subList) {
        // All ids in the group are sent as one comma-joined argument.
        Observable<BaseResponse<AgentListResponse>> observable = apis.getAgentListByIds(joinPubIds(subList));
        return observable.onErrorReturn(e -> emptyResponse(e));
    }

    /**
     * The throwable is ignored. The result has an empty agentList, so the merge step in
     * fetchAgentInfoBatch adds nothing for this group.
     */
    private BaseResponse<AgentListResponse> emptyResponse(Throwable e) {
        BaseResponse<AgentListResponse> response = new BaseResponse<>();
        AgentListResponse data = new AgentListResponse();
        data.agentList = new ArrayList<>();
        data.sessionId = "";
        response.data = data;
        return response;
    }

    /**
     * Maps pub id to "top" or "bottom". Being static, it is shared by every instance and persists
     * until resetPinnedState.
     */
    public static final Map<String, String> pinnedTypes = new HashMap<>();
    public static boolean pinnedDataReady = false; // 我的置顶数据是否拉取

    /**
     * Adds only entries whose pub id and type are both non-empty. Existing keys are overwritten
     * and nothing is removed.
     */
    public void buildPinnedMap(List<ConversationInfo> infos) {
        if (CollectionUtils.isEmpty(infos)) {
            return;
        }
        for (ConversationInfo info : infos) {
            if (info != null && !TextUtils.isEmpty(info.pubId) && !TextUtils.isEmpty(info.pinnedType)) {
                pinnedTypes.put(info.pubId, info.pinnedType);
                LogUtil.reportLoganWithTag(TAG, "置顶数据，buildPinnedMap:" + info.pubId + " " + info.pinnedType);
            }
        }
    }

    /**
     * Uses the map passed in, not necessarily the static one. Sessions absent from it keep their
     * current type, and then the whole list is sorted again.
     */
    public void applyPinnedTypes(Map<String, String> pinnedTypes) {
        for (UISession session : sessionList) {
            if (pinnedTypes.containsKey(session.getPubId())) {
                String type = pinnedTypes.get(session.getPubId());
                session.setPinnedType(type);
            }
        }
        sortSessions(sessionList);
    }

    public static void resetPinnedState() {
        pinnedTypes.clear();
        pinnedDataReady = false;
    }

    /**
     * Only the static map changes. Shown sessions pick up the new type on the next
     * mergePinnedAndSort or applyPinnedTypes. Unknown types are ignored, and a "cancel" or
     * "delete" for an id that is not pinned does nothing.
     */
    public static void updatePinnedType(String pubId, String pinnedType) {
        if (TextUtils.isEmpty(pubId) || TextUtils.isEmpty(pinnedType)) {
            return;
        }

        switch (pinnedType) {
            case "top":
                pinnedTypes.put(pubId, "top");
                break;
            case "bottom":
                pinnedTypes.put(pubId, "bottom");
                break;
            case "cancel":
            case "delete":
                pinnedTypes.remove(pubId);
                break;
            default:
                // 其他类型不处理
                break;
        }
    }

    /**
     * Returns the index that was removed, or -1 if there was no match, a null session or an empty
     * list. The pub id goes into removedPubIds so that later pages do not rebuild the chat.
     * Removal happens after the loop, so the list is not changed while it is being iterated.
     */
    public int removeSession(UISession session) {
        int position = -1;
        if (session == null) {
            return position;
        }
        if (CollectionUtils.isEmpty(sessionList)) {
            return position;
        }

        boolean remove = false;
        int index = 0;
        for (UISession next : sessionList) {
            if (isSameId(session.getPubId(), next.getPubId())) {
                remove = true;
                // 记录已被删除的会话
                removedPubIds.add(session.getPubId());
                break;
            }
            index++;
        }
        if (remove) {
            sessionList.remove(index);
            position = index;
        }
        LogUtil.reportLoganWithTag(TAG, "removeSession RenderSize=" + sessionList.size());
        return position;
    }

    /**
     * An empty or null first id never matches. A null second id compares unequal.
     */
    public static boolean isSameId(String pubId, String pubId2) {
        if (TextUtils.isEmpty(pubId)) {
            return false;
        }
        return pubId.equals(pubId2);
    }

    private static final String TAG = "ChatListViewModel";
    private static final String PINNED_TOP = "top";
    private static final String PINNED_BOTTOM = "bottom";

    // 分页加载会话的Agent信息
    public final void updatePaginationAgentInfo(final int curIndex, final ChatStateListener listener) {
        // Page curIndex covers originalSessions from curIndex * 50 up to min(that + 50, size). For
        // example, curIndex 2 with 120 sessions covers indexes 100 to 119. All chat ids in the
        // page go out in one request.
        LogUtil.reportLoganWithTag(TAG, "updateNextPaginationSessionAgentInfo curIndex=" + curIndex + " isRequesting=" + isRequesting);
        // Another page request is still running, so this call is dropped rather than queued.
        if (isRequesting) {
            return;
        }
        isRequesting = true;

        StringBuilder pubIds = new StringBuilder();
        int start = curIndex * 50;
        int end = Math.min(start + 50, originalSessions.size());

        // 收集pubIds
        for (int i = start; i < end; i++) {
            SessionEntry session = originalSessions.get(i);
            if (session != null && session.getIMMessage() != null) {
                String pubId = String.valueOf(session.getIMMessage().getChatId());
                if (!TextUtils.isEmpty(pubId)) {
                    pubIds.append(pubId).append(",");
                }
            }
        }
        // 移除最后一个逗号
        if (pubIds.length() > 0) {
            pubIds.deleteCharAt(pubIds.length() - 1);
        }

        apis.getAgentListByIds(pubIds.toString()).subscribe(new Observer<BaseResponse<AgentListResponse>>() {
            @Override
            public void onCompleted() {
                // The flag is cleared on completion as well, through the same handler, so it ends
                // up false even when onNext posted nothing useful.
                mainHandler.post(() -> isRequesting = false);
            }

            @Override
            public void onError(Throwable e) {
                // pageIndex is not advanced here, so the next loadNextPage asks for the same page
                // again.
                isRequesting = false;
                if (listener != null) {
                    listener.onEditModeChanged(false);
                }
                LogUtil.reportLoganWithTag(TAG, "updateSessionAgentInfo onError: " + e);
            }

            @Override
            public void onNext(BaseResponse<AgentListResponse> response) {
                mainHandler.post(() -> handleResponse(response, start, end, listener));
            }

            private void handleResponse(BaseResponse<AgentListResponse> response, int start, int end, ChatStateListener listener) {
                isRequesting = false;
                // With no agents returned, no sessions are built and pageIndex stays the same, so
                // this page is requested again later.
                if (response == null || response.data == null
                        || CollectionUtils.isEmpty(response.data.agentList)) {
                    if (listener != null) {
                        listener.onEditModeChanged(false);
                    }
                    return;
                }

                // 缓存Agent信息
                cacheAgentInfos(response.data.agentList);

                // 为当前页会话填充Agent信息，避免重复
                for (int i = start; i < end; i++) {
                    SessionEntry originalSession = originalSessions.get(i);
                    if (originalSession != null && originalSession.getIMMessage() != null) {
                        String pubId = String.valueOf(originalSession.getIMMessage().getChatId());
                        if (!TextUtils.isEmpty(pubId) &&
                                !knownPubIds.contains(pubId) && !removedPubIds.contains(pubId)) {
                            // The agent comes from the cache and can be null when the backend
                            // returned nothing for this pub id.
                            UISession newUISession = new UISession(originalSession, agentInfoMap.get(pubId));
                            sessionList.add(newUISession);
                        }
                    }
                }

                pageIndex++;
                // pageIndex is always advanced by one, whatever curIndex was. For example, with
                // 120 sessions: after the second page 100 < 120, so more pages remain; after the
                // third, 150 < 120 is false.
                hasMorePages = pageIndex * 50 < originalSessions.size();
                // 合并置顶数据并重新排序
                mergePinnedAndSort(sessionList, listener);
                // 通知加载是否还有更多数据
                if (listener != null) {
                    listener.onLoadingChanged(hasMorePages);
                    listener.onEditModeChanged(true);
                }
                LogUtil.reportLoganWithTag(TAG, "updatePaginationSessionAgentInfo RenderSize=" + sessionList.size());
            }
        });
    }

    // 上拉加载下一页
    public void loadNextPage(final ChatStateListener listener) {
        // Dropped while a page request is in flight, so a fast repeated scroll does not fire
        // duplicate requests.
        if (isRequesting) {
            return;
        }

        // 检查是否还有更多数据
        int totalSessions = originalSessions.size();
        // Every page is consumed. For example, pageIndex 3 with 120 sessions gives 150 >= 120, and
        // loading is reported as finished.
        if (pageIndex * 50 >= totalSessions) {
            if (listener != null) {
                listener.onLoadingChanged(false);
            }
            LogUtil.reportLoganWithTag(TAG, "getNextPageAgentInfo currentIndex=" + pageIndex + " SessionSize=" + totalSessions);
            return;
        }
        updatePaginationAgentInfo(pageIndex, listener);
    }

    // 批量添加/更新会话列表
    public List<UISession> addOrUpdateSessions(List<SessionEntry> sessions) {
        // Returns only the newly created sessions; an entry that updates a shown session is not
        // included.
        if (CollectionUtils.isEmpty(sessions)) {
            return new ArrayList<>();
        }

        List<UISession> newSessionList = new ArrayList<>();

        for (SessionEntry session : sessions) {
            if (session == null) {
                continue;
            }
            boolean notFound = true;
            SessionId id = session.getSessionId();

            for (UISession uiSession : sessionList) {
                // A shown session is matched when its pub id equals the entry's chat id as a
                // string. It is then updated in place through copyFrom and keeps its agent and
                // pinned type.
                if (isSameId(uiSession.getPubId(), String.valueOf(id.getChatId()))) {
                    notFound = false;
                    long timestamp = uiSession.getTimeStamp();
                    String before = uiSession.getSummary();
                    uiSession.copyFrom(session);
                    LogUtil.reportLoganWithTag(TAG, "addOrUpdateSessionList update before【"
                            + timestamp + " " + before + "】 after【" + uiSession.getTimeStamp() + " " + uiSession.getSummary() + "】");
                    break;
                }
            }
            if (notFound) {
                // A new session takes its agent from the cache, which can be null, and its pub id
                // goes into knownPubIds so that a later page does not add the same chat again.
                UISession newUISession = new UISession();
                newUISession.copyFrom(session);
                if (newUISession.getPubId() != null) {
                    newUISession.setAgentInfo(getAgentInfo(newUISession.getPubId()));
                }
                newSessionList.add(newUISession);
                // It is put at the front, but its final position comes from the sort that follows
                // the loop.
                sessionList.add(0, newUISession);

                knownPubIds.add(newUISession.getPubId());

                LogUtil.reportLoganWithTag(TAG, "addOrUpdateSessionList newUISession " + newUISession.getTimeStamp() + " " + newUISession.getSummary());
            }
        }

        sortSessions(sessionList);

        LogUtil.reportLoganWithTag(TAG, "addOrUpdateSessionList RenderSize=" + sessionList.size());
        return newSessionList;
    }

    public void cacheAgentInfos(List<AgentInfo> agentInfoList) {
        // Agents with no pub id are skipped because they could not be looked up later.
        if (CollectionUtils.isEmpty(agentInfoList)) {
            return;
        }

        for (AgentInfo agent : agentInfoList) {
            if (agent != null && !TextUtils.isEmpty(agent.pubId)) {
                agentInfoMap.put(agent.pubId, agent);
            }
        }
    }

    public AgentInfo getAgentInfo(String pubId) {
        // Returns null when the pub id has not been cached.
        return agentInfoMap.get(pubId);
    }

    private void onPinnedDataLoaded(ChatStateListener listener) {
        // The flag is set before any merge runs, so the empty-list path in loadOriginalSessions
        // can see it.
        pinnedDataReady = true;
        Map<String, String> mapping = pinnedTypes;
        LogUtil.reportLoganWithTag(TAG, "getPinnedData isEmpty=" + mapping.isEmpty());
        // With no pinned entries, nothing more happens here.
        if (!mapping.isEmpty()) {
            // 我的置顶数据，拉取成功
            if (!sessionList.isEmpty()) {
                // 只有分页数据拉取成功，才执行
                mainHandler.post(() -> mergeAndNotify(listener));
            } else {
                // 会话列表数据刚好为空
                if (originalLoaded && originalSessions.isEmpty()) {
                    // If the list is empty only because the IM load has not finished, nothing is
                    // merged here; the first page's handler runs mergePinnedAndSort instead.
                    mainHandler.post(() -> mergeAndNotifyOnEmpty(listener));
                }
            }
        }
    }

    /**
     * Merges pinned data into the shown list and then reports edit mode as on.
     */
    private void mergeAndNotify(ChatStateListener listener) {
        mergePinnedAndSort(sessionList, listener);
        if (listener != null) {
            listener.onEditModeChanged(true);
        }
    }

    /**
     * Used when the IM list came back empty, so the merge builds the list from pinned entries
     * alone.
     */
    private void mergeAndNotifyOnEmpty(ChatStateListener listener) {
        mergePinnedAndSort(sessionList, listener);
        if (listener != null) {
            listener.onEditModeChanged(true);
        }
    }

    /**
     * Works on the list that is passed in; callers here pass sessionList. The notification for
     * missing agents happens only when a listener is given.
     */
    public final void mergePinnedAndSort(List<UISession> sessionList, final ChatStateListener listener) {
        if (sessionList == null) {
            return;
        }
        LogUtil.reportLoganWithTag(TAG, "mergePinnedAndSortUISessionList currentIndex=" + pageIndex);
        // 当前列表中已有的pubId
        Set<String> sessionPubIds = new HashSet<>();
        for (UISession session : sessionList) {
            if (session != null) {
                sessionPubIds.add(session.getPubId());
            }
        }

        // 未展示的原始会话，按pubId索引
        int startIndex = pageIndex * 50;
        Map<String, SessionEntry> sessionEntryMap = new HashMap<>();
        for (int i = startIndex; i < originalSessions.size(); i++) {
            SessionEntry session = originalSessions.get(i);
            if (session != null && session.getIMMessage() != null) {
                sessionEntryMap.put(String.valueOf(session.getIMMessage().getChatId()), session);
            }
        }
        // 缺少Agent信息的补充会话
        List<UISession> needLoadAgentInfoSessions = new ArrayList<>();

        // 通过遍历pinnedTypes，确保所有置顶会话都在列表中
        for (Map.Entry<String, String> entry : pinnedTypes.entrySet()) {
            String pubId = entry.getKey();
            // 还有更多分页时，不加载置顶在底部的会话
            if (hasMorePages && PINNED_BOTTOM.equals(entry.getValue())) {
                continue;
            }
            boolean found = sessionPubIds.contains(pubId);

            if (!found) {
                // 基于pinnedTypes构建UISession补:1、出现在置顶数据里，但是不在当前列表里的首页
                //			2、使用分页数据到达尾部时,补充pinnedBottom展示的会话
                UISession newUISession = new UISession();

                // 尝试从sessionEntryMap获取调用copyFrom
                if (sessionEntryMap.containsKey(pubId)) {
                    SessionEntry sessionEntry = sessionEntryMap.get(pubId);
                    newUISession.copyFrom(sessionEntry);
                }

                // 设置置顶信息
                newUISession.setPubId(pubId);
                newUISession.setPinnedType(pinnedTypes.get(pubId));
                AgentInfo agent = agentInfoMap.get(pubId);
                // 直接查询agent信息
                newUISession.setAgentInfo(agent);
                sessionList.add(newUISession);
                if (agent == null) {
                    needLoadAgentInfoSessions.add(newUISession);
                }
            }
            // Every pinned id handled here, whether shown already or added now, is recorded so
            // that a later page does not list it a second time.
            knownPubIds.add(pubId);
        }
        // 遍历allSessions,更新置顶类型(与agent信息的替换不同,置顶信息需要先遍历所有数据，设置好置顶信息后再排序)
        for (UISession session : sessionList) {
            if (pinnedTypes.containsKey(session.getPubId())) {
                session.setPinnedType(pinnedTypes.get(session.getPubId()));
            }
        }
        // Sorting happens only after the types have been applied to every session, because the
        // comparator reads them.
        sortSessions(sessionList);

        // 排序完成后，再统一请求缺少的Agent信息
        if (!needLoadAgentInfoSessions.isEmpty() && listener != null) {
            // Only the sessions added above that lack a cached agent are requested, in a single
            // call.
            updateAgentInfoForSessions(needLoadAgentInfoSessions, listener);
        }
    }

    public final void sortSessions(List<UISession> sessions) {
        // "top" sessions come first and "bottom" ones last; sessions within the same group compare
        // by sort timestamp, newest first. For example, A top with timestamp 1, B unpinned with 9
        // and C bottom with 5 sort as A, B, C.
        sessions.sort((s1, s2) -> {
            String pt1 = s1.getPinnedType();
            String pt2 = s2.getPinnedType();
            if (PINNED_TOP.equals(pt1) && !PINNED_TOP.equals(pt2)) {
                return -1;
            } else if (!PINNED_TOP.equals(pt1) && PINNED_TOP.equals(pt2)) {
                return 1;
            }
            if (PINNED_BOTTOM.equals(pt1) && !PINNED_BOTTOM.equals(pt2)) {
                return 1;
            } else if (!PINNED_BOTTOM.equals(pt1) && PINNED_BOTTOM.equals(pt2)) {
                return -1;
            }
            // 指定日期降序
            return Long.compare(s2.getSortTimeStamp(), s1.getSortTimeStamp());
        });
    }


    // 更新新会话的Agent信息
    public void updateAgentInfoForSessions(final List<UISession> sessionList, final ChatStateListener listener) {
        if (CollectionUtils.isEmpty(sessionList)) {
            return;
        }
        StringBuilder pubIds = new StringBuilder();
        // 收集pubIds
        for (int i = 0; i < sessionList.size(); i++) {
            UISession session = sessionList.get(i);
            if (session != null) {
                String pubId = session.getPubId();
                if (!TextUtils.isEmpty(pubId)) {
                    pubIds.append(pubId).append(",");
                }
            }
        }
        // 移除最后一个逗号
        if (pubIds.length() > 0) {
            pubIds.deleteCharAt(pubIds.length() - 1);
        }

        LogUtil.reportLoganWithTag(TAG, "updateSessionChangeAgentInfo pubIds = " + pubIds);
        apis.getAgentListByIds(pubIds.toString()).subscribe(new Observer<BaseResponse<AgentListResponse>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failure is only logged: the sessions keep a null agent and the listener is not
                // called.
                LogUtil.reportLoganWithTag(TAG, "updateSessionChangeAgentInfo onError: " + e);
            }

            @Override
            public void onNext(BaseResponse<AgentListResponse> response) {
                mainHandler.post(() -> handleResponse(response, sessionList, listener));
            }

            private void handleResponse(BaseResponse<AgentListResponse> response, List<UISession> list, ChatStateListener listener) {
                if (response == null || response.data == null
                        || CollectionUtils.isEmpty(response.data.agentList)) {
                    return;
                }

                // 缓存Agent信息
                cacheAgentInfos(response.data.agentList);

                // 为这些会话填充Agent信息
                for (int i = 0; i < list.size(); i++) {
                    UISession session = list.get(i);
                    if (session != null) {
                        // Each session is set from the cache after the merge, so a pub id the
                        // response left out stays null unless it was cached earlier.
                        session.setAgentInfo(agentInfoMap.get(session.getPubId()));
                    }
                }

                if (listener != null) {
                    listener.onEditModeChanged(true);
                }
            }
        });
    }
}
