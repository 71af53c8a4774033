/*
 * Makes the chat-list network calls through the shared LikeApis of a lazily created singleton.
 * Pinned data comes from the visitor top-agent list when logged out. When logged in, it comes from
 * the top-agent list zipped with the user's pinned conversations. Both paths prepend top agents as
 * "top" entries, pass the result to buildPinnedMap and then run the callback. Pin, delete, reset,
 * rollback and resend each build a request, observe on the main thread and route to static
 * handlers that call the optional ServiceCallback and log failures. Pin, delete and reset also
 * update ChatListViewModel's static pinned state.
 */
package com.meituan.like.android.home.chat;

import androidx.core.util.Pair;

import com.meituan.like.android.common.api.Function0;
import com.meituan.like.android.common.api.ServiceCallback;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.network.apis.LikeApis;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.agent.AgentListResponse;
import com.meituan.like.android.common.network.modules.session.ReqResendModel;
import com.meituan.like.android.common.network.modules.session.ReqRollbackModel;
import com.meituan.like.android.common.network.modules.sessionlist.ConversationInfo;
import com.meituan.like.android.common.network.modules.sessionlist.ConversationPinnedListResponse;
import com.meituan.like.android.common.network.modules.sessionlist.ReqConversionDelete;
import com.meituan.like.android.common.network.modules.sessionlist.ReqConversionPinned;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.home.chat.interfaces.ConversationSelectListener;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserSessionHelper;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.IMClient;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 会话列表业务层
 */
public class ChatListService {
    private static final String TAG = "ChatListServiceApi";
    /**
     * Taken once at construction from BusinessApiService, so every call shares it.
     */
    public final LikeApis apis;
    /**
     * Stops pinned fetches from overlapping. It is set before a request starts and cleared in
     * every success and error handler of getPinnedData.
     */
    public boolean pinnedRequestInFlight = false;
    public volatile static ChatListService instance;

    public ChatListService() {
        apis = BusinessApiService.getInstance().apis;
    }

    /**
     * Double-checked locking; instance is volatile, so a thread outside the lock sees a fully
     * built object.
     */
    public static ChatListService getInstance() {
        if (instance == null) {
            synchronized (ChatListService.class) {
                if (instance == null) {
                    instance = new ChatListService();
                }
            }
        }
        return instance;
    }

    /**
     * 获取置顶数据
     */
    public void getPinnedData(ChatListViewModel sessionStore, Function0 callback) {
        // A call made while another is running is dropped along with its callback, so that caller
        // is never notified.
        if (pinnedRequestInFlight) {
            LogUtil.reportLoganWithTag(TAG, "getPinnedData isRequestingPinnedData");
            return;
        }
        pinnedRequestInFlight = true;

        // 游客
        if (!UserSessionHelper.isLoggedIn()) {
            apis.getPinnedTopAgentListVisitor()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            agentListResponse -> onPinnedTopLoaded(sessionStore, callback, agentListResponse),
                            this::onUnloggedPinnedError
                    );
            return;
        }

        // 合并请求
        Observable.zip(
                apis.getPinnedTopAgentList().observeOn(AndroidSchedulers.mainThread()),
                apis.getConversationPinnedList().observeOn(AndroidSchedulers.mainThread()), Pair::new
        ).subscribe(
                pair -> onPinnedDataLoaded(sessionStore, callback, pair),
                this::onPinnedDataError
        );
    }

    private void onPinnedTopLoaded(ChatListViewModel sessionStore, Function0 callback, BaseResponse<AgentListResponse> agentListResponse) {
        pinnedRequestInFlight = false;

        // When data is null, no agent infos are cached and buildPinnedMap receives an empty list.
        AgentListResponse topList = agentListResponse.data;
        List<AgentInfo> topAgentList = null;
        if (topList != null) {
            topAgentList = topList.agentList;
            sessionStore.cacheAgentInfos(topAgentList);
        }

        List<ConversationInfo> conversationInfos = new ArrayList<>();
        if (!CollectionUtils.isEmpty(topAgentList)) {
            // 置顶智能体默认置顶
            for (int i = 0; i < topAgentList.size(); i++) {
                AgentInfo agentInfo = topAgentList.get(i);
                if (agentInfo != null) {
                    conversationInfos.add(0, new ConversationInfo(agentInfo.pubId, "top"));
                }
            }
        }

        // The callback runs only on success, after the pinned map has been rebuilt.
        sessionStore.buildPinnedMap(conversationInfos);
        if (callback != null) {
            callback.call();
        }
    }

    private void onUnloggedPinnedError(Throwable throwable) {
        pinnedRequestInFlight = false;
        LogUtil.reportLoganWithTag(TAG, "未登录获取置顶数据失败 ", throwable);
    }

    private void onPinnedDataLoaded(ChatListViewModel sessionStore, Function0 callback, Pair<BaseResponse<AgentListResponse>,
            BaseResponse<ConversationPinnedListResponse>> pair) {
        pinnedRequestInFlight = false;

        // first data 置顶智能体列表
        AgentListResponse topList = pair.first.data;
        // second data 会话置顶列表
        ConversationPinnedListResponse listResponse = pair.second.data;

        List<AgentInfo> topAgentList = null;
        if (topList != null) {
            topAgentList = topList.agentList;
            sessionStore.cacheAgentInfos(topAgentList);
        }
        // The server's own list gets the top entries prepended; a missing response or list starts
        // empty.
        List<ConversationInfo> conversationInfos = (listResponse != null && listResponse.list != null) ? listResponse.list : new ArrayList<>();
        if (!CollectionUtils.isEmpty(topAgentList)) {
            // 置顶智能体默认置顶
            for (int i = 0; i < topAgentList.size(); i++) {
                AgentInfo agentInfo = topAgentList.get(i);
                if (agentInfo != null) {
                    conversationInfos.add(0, new ConversationInfo(agentInfo.pubId, "top"));
                }
            }
        }

        sessionStore.buildPinnedMap(conversationInfos);
        if (callback != null) {
            callback.call();
        }
    }

    private void onPinnedDataError(Throwable throwable) {
        pinnedRequestInFlight = false;
        LogUtil.reportLoganWithTag(TAG, "获取置顶数据失败 ", throwable);
    }

    /**
     * 置顶 或 取消置顶
     */
    public void pinConversation(String pinnedType, String pubId, ConversationSelectListener conversationListener) {
        // Pin, delete, reset and rollback return silently for logged-out users, and their
        // callbacks are not invoked.
        if (!UserSessionHelper.isLoggedIn()) {
            return;
        }

        ReqConversionPinned reqConversionPinned = new ReqConversionPinned();
        reqConversionPinned.pinnedType = pinnedType;
        reqConversionPinned.pubId = pubId;
        apis.conversationPinned(reqConversionPinned)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        objectBaseResponse -> onPinConversationSuccess(conversationListener, pubId, pinnedType, objectBaseResponse),
                        throwable -> onPinConversationFailed(pinnedType, throwable)
                );
    }

    /**
     * The response body is ignored. The listener gets a new ConversationInfo echoing the requested
     * pubId and pinnedType before the static view-model state is updated.
     */
    private static void onPinConversationSuccess(ConversationSelectListener conversationListener, String pubId, String pinnedType, BaseResponse<Object> objectBaseResponse) {
        if (conversationListener != null) {
            ConversationInfo conversationInfo = new ConversationInfo();
            conversationInfo.pubId = pubId;
            conversationInfo.pinnedType = pinnedType;
            conversationListener.onConversationSelected(conversationInfo);
        }
        ChatListViewModel.updatePinnedType(pubId, pinnedType);
    }

    private static void onPinConversationFailed(String pinnedType, Throwable throwable) {
        LogUtil.reportLoganWithTag(TAG, "会话置顶失败 " + pinnedType, throwable);
    }

    /**
     * 删除会话
     */
    public void deleteConversation(String pubId, ServiceCallback serviceCallback) {
        if (!UserSessionHelper.isLoggedIn()) {
            return;
        }

        ReqConversionDelete reqConversionDelete = new ReqConversionDelete();
        reqConversionDelete.pubId = pubId;
        apis.conversationDelete(reqConversionDelete)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseResponse -> onConversationDeleteSuccess(serviceCallback, pubId, baseResponse),
                        throwable -> onConversationDeleteFailed(serviceCallback, pubId, throwable)
                );
    }

    private static void onConversationDeleteSuccess(ServiceCallback serviceCallback, String pubId, BaseResponse<Object> baseResponse) {
        if (serviceCallback != null) {
            serviceCallback.success();
        }
        // The literal "delete" is written as the pinned type; story delete and reset do the same.
        ChatListViewModel.updatePinnedType(pubId, "delete");
    }

    private static void onConversationDeleteFailed(ServiceCallback serviceCallback, String pubId, Throwable throwable) {
        if (serviceCallback != null) {
            serviceCallback.fail();
        }
        LogUtil.reportLoganWithTag(TAG, "删除会话失败 " + pubId, throwable);
    }

    /**
     * 删除小说
     */
    public void deleteStory(String pubId, ServiceCallback serviceCallback) {
        if (!UserSessionHelper.isLoggedIn()) {
            return;
        }

        ReqConversionDelete reqConversionDelete = new ReqConversionDelete();
        reqConversionDelete.pubId = pubId;
        apis.conversationDeleteStory(reqConversionDelete)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseResponse -> onStoryDeleteSuccess(serviceCallback, pubId, baseResponse),
                        throwable -> onStoryDeleteFailed(serviceCallback, pubId, throwable)
                );
    }

    private static void onStoryDeleteSuccess(ServiceCallback serviceCallback, String pubId, BaseResponse<Object> baseResponse) {
        if (serviceCallback != null) {
            serviceCallback.success();
        }
        ChatListViewModel.updatePinnedType(pubId, "delete");
    }

    private static void onStoryDeleteFailed(ServiceCallback serviceCallback, String pubId, Throwable throwable) {
        if (serviceCallback != null) {
            serviceCallback.fail();
        }
        LogUtil.reportLoganWithTag(TAG, "删除互动小说失败 " + pubId, throwable);
    }

    /**
     * 重置会话
     */
    public void resetConversation(String pubId, String dxUserId, ServiceCallback serviceCallback) {
        if (!UserSessionHelper.isLoggedIn()) {
            return;
        }

        // Reuses the delete request body and adds dxUserId and the logged-in user id as a string.
        ReqConversionDelete reqConversionDelete = new ReqConversionDelete();
        reqConversionDelete.pubId = pubId;
        reqConversionDelete.dxUserId = dxUserId;
        reqConversionDelete.userId = String.valueOf(UserCenter.getInstance().getUserId());
        apis.conversationReset(reqConversionDelete)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseResponse -> onResetSuccess(serviceCallback, pubId, baseResponse),
                        throwable -> onResetSessionError(serviceCallback, pubId, throwable)
                );
    }

    private static void onResetSuccess(ServiceCallback serviceCallback, String pubId, BaseResponse<Object> baseResponse) {
        if (serviceCallback != null) {
            serviceCallback.success();
        }
        ChatListViewModel.updatePinnedType(pubId, "delete");
    }

    private static void onResetSessionError(ServiceCallback serviceCallback, String pubId, Throwable throwable) {
        if (serviceCallback != null) {
            serviceCallback.fail();
        }
        LogUtil.reportLoganWithTag(TAG, "重置会话失败 " + pubId, throwable);
    }

    /**
     * 回滚消息
     */
    public void rollbackMessage(long messageId, String sessionId, List<String> msgIds, List<String> uuids, ServiceCallback serviceCallback) {
        if (!UserSessionHelper.isLoggedIn()) {
            return;
        }

        // The message id is sent as its decimal string, and the device id is the IM client's uid
        // as a string.
        String userId = String.valueOf(UserCenter.getInstance().getUserId());
        String deviceId = String.valueOf(IMClient.getInstance().getUid());
        apis.rollbackMessage(new ReqRollbackModel(String.valueOf(messageId), sessionId, userId, deviceId, msgIds, uuids))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseResponse -> onRollbackSuccess(serviceCallback, baseResponse),
                        throwable -> onRollbackFailed(serviceCallback, messageId, throwable)
                );
    }

    private static void onRollbackSuccess(ServiceCallback serviceCallback, BaseResponse<Object> baseResponse) {
        if (serviceCallback != null) {
            serviceCallback.success();
        }
    }

    private static void onRollbackFailed(ServiceCallback serviceCallback, long messageId, Throwable throwable) {
        if (serviceCallback != null) {
            serviceCallback.fail();
        }
        LogUtil.reportLoganWithTag(TAG, "回溯消息失败 " + messageId, throwable);
    }

    /**
     * 重发消息
     */
    public void resendMessage(long messageId, String sessionId, String msgUuid, ServiceCallback serviceCallback) {
        // Unlike rollback, there is no login check before sending; the request carries the same
        // user and device ids.
        String userId = String.valueOf(UserCenter.getInstance().getUserId());
        String deviceId = String.valueOf(IMClient.getInstance().getUid());
        apis.resendMessage(new ReqResendModel(String.valueOf(messageId), sessionId, userId, deviceId, msgUuid))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseResponse -> onResendSuccess(serviceCallback, baseResponse),
                        throwable -> onResendFailed(serviceCallback, messageId, throwable)
                );
    }

    /**
     * The response body is ignored, and success is reported without arguments.
     */
    private static void onResendSuccess(ServiceCallback serviceCallback, BaseResponse<String> baseResponse) {
        if (serviceCallback != null) {
            serviceCallback.success();
        }
    }

    private static void onResendFailed(ServiceCallback serviceCallback, long messageId, Throwable throwable) {
        if (serviceCallback != null) {
            serviceCallback.fail();
        }
        LogUtil.reportLoganWithTag(TAG, "重新发送会话失败 " + messageId, throwable);
    }
}
