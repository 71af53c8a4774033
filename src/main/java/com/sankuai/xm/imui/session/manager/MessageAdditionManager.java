/*
 * Sends pin and vote requests for a selected UIMessage through the LikeApis handle taken from
 * BusinessApiService when the lazily created singleton is built. Both requests only log their
 * outcome through static success and failure handlers. It also rejects messages older than 30 days
 * by showing a toast.
 */
package com.sankuai.xm.imui.session.manager;

import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.network.apis.LikeApis;
import com.meituan.like.android.common.network.modules.session.ReqMessagePin;
import com.meituan.like.android.common.network.modules.session.ReqMessageVote;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.entity.UIMessage;

public class MessageAdditionManager {

    public final LikeApis likeApis;

    public MessageAdditionManager() {
        likeApis = BusinessApiService.getInstance().apis;
    }

    public static MessageAdditionManager instance;

    public static MessageAdditionManager getInstance() {
        if (instance == null) {
            instance = new MessageAdditionManager();
        }
        return instance;
    }

    /**
     * Returns true after showing the toast when IMUIMsgUtils judges the message older than 30
     * days, false otherwise.
     */
    public boolean checkMessageTimeout(UIMessage selectedUIMessage) {
        if (IMUIMsgUtils.isMessageTimeout(selectedUIMessage, 30)) {
            KLToast.showShort(MainApplication.getAppContext(), "智能体无法记忆超过30天的内容哦");
            return true;
        }
        return false;
    }

    public void pinMessage(String friendUid, String senderUid, UIMessage selectedUIMessage, int position) {
        // The message id is sent as a decimal string along with both uids and the position; the
        // same captured id goes into the success log.
        long msgId = selectedUIMessage.getMsgID();
        likeApis.conversationMessagePin(new ReqMessagePin(friendUid, senderUid, String.valueOf(msgId), position))
                .subscribe(baseResponse -> logPinSuccess(msgId, baseResponse),
                        MessageAdditionManager::logPinFailure);
    }

    public void voteMessage(UIMessage selectedUIMessage, int type) {
        // A null message or null raw message sends nothing; pinMessage makes no such check before
        // reading the id.
        if (selectedUIMessage == null || selectedUIMessage.getRawMsg() == null) {
            return;
        }
        long msgId = selectedUIMessage.getMsgID();

        // The id is sent as a decimal string with the vote type unchanged.
        ReqMessageVote reqMeMessageVote = new ReqMessageVote(String.valueOf(msgId), type);
        likeApis.conversationMessageVote(reqMeMessageVote)
                .subscribe(baseResponse -> logVoteSuccess(type, baseResponse),
                        MessageAdditionManager::logVoteFailure);
    }

    public static String buildPinSuccessText(long msgId) {
        return "消息PIN成功：" + msgId;
    }

    public static void logPinSuccess(long msgId, BaseResponse response) {
        // The text is built inside a supplier, so the string is made only when LogUtil evaluates
        // it.
        LogUtil.logDebug(() -> buildPinSuccessText(msgId));
    }

    public static void logPinFailure(Throwable throwable) {
        LogUtil.reportLoganWithTag("MsgAdditionManager", "消息PIN失败", throwable);
    }

    public static void logVoteSuccess(int type, BaseResponse response) {
        // Vote success is reported with both the type and the response text.
        LogUtil.reportLoganWithTag("MsgAdditionManager", "会话消息点赞，" + type + " " + response);
    }

    public static void logVoteFailure(Throwable throwable) {
        LogUtil.reportLoganWithTag("MsgAdditionManager", "消息Vote失败", throwable);
    }
}
