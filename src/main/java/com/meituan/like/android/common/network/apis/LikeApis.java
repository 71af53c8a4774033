/*
 * Declares the app's HTTP endpoints as an annotated interface. Each method names a verb and a
 * path, mostly from ApisConstant. @Query arguments go into the URL and @Body objects become the
 * request body, and each method returns an rx Observable of the response. Most results are wrapped
 * in BaseResponse: typed by payload where one is declared, raw where none is.
 */
package com.meituan.like.android.common.network.apis;

import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.network.modules.action.ReportAppActionRequest;
import com.meituan.like.android.common.network.modules.agent.AgentListResponse;
import com.meituan.like.android.common.network.modules.exposure.ReqAgentExposure;
import com.meituan.like.android.common.network.modules.followagent.ReqFollowAgent;
import com.meituan.like.android.common.network.modules.image.ImageAuditRequest;
import com.meituan.like.android.common.network.modules.image.ImageAuditResponse;
import com.meituan.like.android.common.network.modules.image.ImageUploadTokenResponse;
import com.meituan.like.android.common.network.modules.login.AuthLoginRequest;
import com.meituan.like.android.common.network.modules.login.AuthLoginResponse;
import com.meituan.like.android.common.network.modules.pagestaytime.ReportPageStayTimeRequest;
import com.meituan.like.android.common.network.modules.plotcard.PlotCardDetail;
import com.meituan.like.android.common.network.modules.resend.ResendMode;
import com.meituan.like.android.common.network.modules.resend.ResendParams;
import com.meituan.like.android.common.network.modules.session.PreviousMsgIdResponse;
import com.meituan.like.android.common.network.modules.session.ReqMessagePin;
import com.meituan.like.android.common.network.modules.session.ReqMessageVote;
import com.meituan.like.android.common.network.modules.session.ReqResendModel;
import com.meituan.like.android.common.network.modules.session.ReqRollbackModel;
import com.meituan.like.android.common.network.modules.sessionlist.ConversationPinnedListResponse;
import com.meituan.like.android.common.network.modules.sessionlist.ReqConversionDelete;
import com.meituan.like.android.common.network.modules.sessionlist.ReqConversionPinned;
import com.meituan.like.android.common.network.modules.user.UserBehaviorEvent;
import com.meituan.like.android.common.network.modules.user.UserViolationInfo;
import com.meituan.like.android.common.network.modules.userinterest.InterestListResponse;
import com.meituan.like.android.common.network.modules.userinterest.SubmitUserInterestRequest;
import com.meituan.like.android.common.network.modules.voicecall.VoiceCallRecordsResponse;
import com.meituan.like.android.home.manager.operation.OperationData;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.xm.imui.common.panel.plugin.view.afflatus.AfflatusModel;

import java.util.List;

import rx.Observable;

public interface LikeApis {
    /**
     * 基础Apis
     */

    @POST(ApisConstant.PATH_USER_AUTH_LOGIN)
    Observable<AuthLoginResponse> login(@Body AuthLoginRequest authLoginRequest);

    @GET(ApisConstant.PATH_QUERY_BASE_INFO)
    Observable<BaseResponse<User>> queryUserInfo();

    /**
     * Signed-in variant. The Visitor method below takes the same four query values and differs
     * only in path.
     */
    @GET(ApisConstant.PATH_AGENT_DISCOVER)
    Observable<BaseResponse<AgentListResponse>> getAgentDiscover(@Query("pageIndex") int pageIndex,@Query("pageSize") int pageSize,@Query("sessionId") String sessionId,@Query("tabCode") String tabCode);

    @GET(ApisConstant.PATH_AGENT_DISCOVER_VISITOR)
    Observable<BaseResponse<AgentListResponse>> getAgentDiscoverVisitor(@Query("pageIndex") int pageIndex,@Query("pageSize") int pageSize,@Query("sessionId") String sessionId,@Query("tabCode") String tabCode);

    /**
     * The same ReqAgentExposure body is also posted to the browse path by agentBrowse.
     */
    @POST(ApisConstant.PATH_AGENT_EXPOSURE)
    Observable<BaseResponse> agentExposure(@Body ReqAgentExposure reqAgentExposure);

    @GET(ApisConstant.PATH_GET_AGENT_LIST)
    Observable<BaseResponse<AgentListResponse>> getAgentListByAgentId(@Query("agentId") String pubId);

    @GET(ApisConstant.PATH_GET_AGENT_LIST)
    Observable<BaseResponse<AgentListResponse>> getAgentListByIds(@Query("pubId") String pubId);

    /**
     * Follow and unfollow take the same body; only the path decides the action.
     */
    @POST(ApisConstant.PATH_FRIENDSHIP_FOLLOW)
    Observable<BaseResponse> followAgent(@Body ReqFollowAgent reqFollowAgent);

    @POST(ApisConstant.PATH_FRIENDSHIP_UNFOLLOW)
    Observable<BaseResponse> unfollowAgent(@Body ReqFollowAgent reqFollowAgent);

    /**
     * Delete, reset and deleteStory all post a ReqConversionDelete, so the chosen method alone
     * decides what happens to the conversation.
     */
    @POST(ApisConstant.PATH_CONVERSATION_DELETE)
    Observable<BaseResponse> conversationDelete(@Body ReqConversionDelete reqConversionDelete);

    @POST(ApisConstant.PATH_CONVERSATION_RESET)
    Observable<BaseResponse> conversationReset(@Body ReqConversionDelete reqConversionDelete);

    @POST(ApisConstant.PATH_CONVERSATION_MESSAGE_PIN)
    Observable<BaseResponse> conversationMessagePin(@Body ReqMessagePin messagePin);

    /**
     * The Java parameter name has no effect; the ReqMessageVote object is what gets serialized.
     */
    @POST(ApisConstant.PATH_CONVERSATION_MESSAGE_VOTE)
    Observable<BaseResponse> conversationMessageVote(@Body ReqMessageVote messagePin);

    /**
     * Literal paths like this one bypass ApisConstant, and this one also uses the /api prefix.
     */
    @POST("/api/v1/agent/feature/browse")
    Observable<BaseResponse> agentBrowse(@Body ReqAgentExposure reqAgentExposure);

    /**
     * Asks for a new reply to oldAgentMsgId, identified by userId, dxUserId and agentId.
     * sendGenerateNewReplyMsg posts a ResendParams body to the sibling path.
     */
    @GET("/app/v1/conversation/getGenerateNewReplyMsg")
    Observable<BaseResponse<ResendMode>> getGenerateNewReplyMsg(@Query("userId") String userId, @Query(
            "dxUserId") String dxUserId, @Query("agentId") String agentId, @Query(
            "oldAgentMsgId") String oldAgentMsgId);

    @POST("/app/v1/conversation/sendGenerateNewReplyMsg")
    Observable<BaseResponse> sendGenerateNewReplyMsg(@Body ResendParams resendParams);

    @POST(ApisConstant.PATH_CONVERSATION_DELETE_STORY)
    Observable<BaseResponse> conversationDeleteStory(@Body ReqConversionDelete reqConversionDelete);

    /**
     * resendMessage and rollbackMessage each post their own request model to separate conversation
     * paths.
     */
    @POST("/app/v1/conversation/resendMsg")
    Observable<BaseResponse> resendMessage(@Body ReqResendModel reqResendModel);

    /**
     * Declared with an Object payload, so no specific response model is bound.
     */
    @POST("/app/data/v1/device/action/data/report")
    Observable<BaseResponse<Object>> reportAppEvent(@Body ReportAppActionRequest reportAppActionRequest);

    /**
     * Takes a ReportPageStayTimeRequest despite the parameter name; the type is what gets
     * serialized.
     */
    @POST("/app/v1/data/v1/statistic/page-stay-time")
    Observable<BaseResponse> reportPageStayTime(@Body ReportPageStayTimeRequest reportAppActionRequest);

    /**
     * Returns OperationData from the home operation package and takes no query values.
     */
    @GET("/app/v1/activity/getResource")
    Observable<BaseResponse<OperationData>> queryOperationInfo();

    /**
     * requestId is sent under the query key inspirationalReplyRequestId.
     */
    @GET("/app/v1/agent/inspirational/reply")
    Observable<BaseResponse<AfflatusModel>> inspirationalReply(@Query("userId") String userId,
            @Query("agentId") String agentId, @Query("inspirationalReplyRequestId") String requestId,
            @Query("feedItemId") String feedItemId);

    @POST("/app/v1/event/report")
    Observable<BaseResponse> userBehaviorReport(@Body UserBehaviorEvent userBehaviorEvent);
    /**
     * Same path as ApisConstant.PATH_CONVERSATION_PINNED_LIST, written here as a literal.
     */
    @GET("/app/v1/conversation/getPinnedList")
    Observable<BaseResponse<ConversationPinnedListResponse>> getConversationPinnedList();

    @POST("/app/user/v1/modify/preferences/tags")
    Observable<BaseResponse> submitUserInterest(@Body SubmitUserInterestRequest vo);

    /**
     * Pinning posts ReqConversionPinned to the pinnedOne path; reading the list is the GET above.
     */
    @POST(ApisConstant.PATH_CONVERSATION_PINNED)
    Observable<BaseResponse> conversationPinned(@Body ReqConversionPinned reqConversionPinned);

    /**
     * Both top-list calls take no arguments, and the Visitor variant mirrors the discover guest
     * split.
     */
    @GET(ApisConstant.PATH_GET_PINNED_TOP_LIST)
    Observable<BaseResponse<AgentListResponse>> getPinnedTopAgentList();

    @GET(ApisConstant.PATH_GET_PINNED_TOP_LIST_VISITOR)
    Observable<BaseResponse<AgentListResponse>> getPinnedTopAgentListVisitor();

    /**
     * The payload is a bare String rather than a model.
     */
    @GET("/app/v1/game/babyPredict/createtransaction")
    Observable<BaseResponse<String>> createTransaction(@Query("dxUserId") String dxUserId);

    /**
     * Looks up one plot card by plotId.
     */
    @GET("/app/v1/plot/card/detail")
    Observable<BaseResponse<PlotCardDetail>> getPlotCardDetail(@Query("plotId") String plotId);

    @POST("/app/v1/conversation/rollbackMsg")
    Observable<BaseResponse> rollbackMessage(@Body ReqRollbackModel reqRollbackModel);

    /**
     * Reads interests from /query/interests/list; submitUserInterest writes to a separate
     * preferences path.
     */
    @GET("/app/user/v1/query/interests/list")
    Observable<BaseResponse<InterestListResponse>> queryUserInterestList();

    /**
     * Sends content as a query value on a GET, so it travels URL-encoded in the request line
     * rather than in a body.
     */
    @GET("/app/v1/cdapotuvyl")
    Observable<BaseResponse> cdapotuvyl(@Query("content") String content);

    /**
     * Paged with pageNum and pageSize, unlike the pageIndex key the discover calls use.
     */
    @GET(ApisConstant.PATH_GET_VOICE_CALL_RECORDS)
    Observable<BaseResponse<VoiceCallRecordsResponse>> getVoiceCallRecords(
            @Query("rtcSessionId") String rtcSessionId, @Query("pageNum") int pageNum,
            @Query("pageSize") int pageSize);

    /**
     * Reads ban status through the /api-prefixed constant and returns it as UserViolationInfo.
     */
    @GET(ApisConstant.PATH_GET_USER_BAN_STATUS)
    Observable<BaseResponse<UserViolationInfo>> queryUserViolationInfo();

    /**
     * msgId is a long here, while oldAgentMsgId above is sent as a String.
     */
    @GET("/app/v1/conversation/getPreviousByMsgId")
    Observable<BaseResponse<PreviousMsgIdResponse>> getPreviousByMsgId(@Query("msgId") long msgId, @Query("agentId") String agentId);

    /**
     * Token fetch and image audit are separate calls; the audit returns a list of ImageAuditResult
     * entries.
     */
    @GET("/app/v1/image/upload/token")
    Observable<BaseResponse<ImageUploadTokenResponse>> getUploadImageToken();

    @POST("/app/v1/image/audit")
    Observable<BaseResponse<List<ImageAuditResponse.ImageAuditResult>>> auditUserSendImage(@Body ImageAuditRequest imageAuditRequest);
}
