/*
 * Backs the chat session's RecyclerView. It holds the ordered list of UIMessage items, reports
 * each item's view type from the message, creates views and holders through the two factories, and
 * binds each kind of view to its data. The constructor can register a playback callback with
 * ExoPlayerManager; the callback finds the message by uniqueId, updates its playing flag and
 * duration, and refreshes that row. Sender names and avatars are cached per sender uid in
 * vCardInfoMap, filled locally for the current user and the current agent and fetched
 * asynchronously for anyone else. Subclasses change behaviour by overriding
 * isNeedExoPlayStateCallback and isShowVCard.
 */
package com.sankuai.xm.imui.session.adapter.recycleview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.meituan.like.android.im.manager.exo.PlaybackCallback;
import com.sankuai.xm.im.ResultCallback;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.adapter.HeaderFooterRecyclerAdapter;
import com.sankuai.xm.imui.common.processors.EmotionManager;
import com.sankuai.xm.imui.common.processors.IEmotionProcessor;
import com.sankuai.xm.imui.common.processors.MarkUpParser;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.message.AgentMsgItemView;
import com.sankuai.xm.imui.session.view.message.HintMsgItemView;
import com.sankuai.xm.imui.session.view.message.LoadingMsgItemView;
import com.sankuai.xm.imui.session.view.message.UnknownMsgItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SessionMessageRecycleAdapter extends HeaderFooterRecyclerAdapter {

    private static final String TAG = "SessionMessageRecycleAd";
    /**
     * Read when a view is created (the Banban text choice), when rows are bound (agent card, hint
     * list, unknown conversion) and during vCard lookup. Reassigning this public field does not
     * re-create views that already exist.
     */
    public AgentInfo agentInfo;
    /**
     * Filled lazily from EmotionManager the first time a view is created while it is null. After
     * that, one processor instance is shared by the parser of every later view.
     */
    public IEmotionProcessor emotionProcessor;
    public final SessionContext sessionContext;
    /**
     * Held weakly, so the adapter does not keep the listener alive. onCreateInnerViewHolder calls
     * weakListener.get(), so setAgentItemExpandCallback must run before any AgentMsgItemView is
     * created.
     */
    private WeakReference<AgentMsgItemView.OnExpandStatusChangeListener> weakListener;

    /**
     * Handed to each view when it is created, so changing it affects only views created
     * afterwards.
     */
    public float itemZoomRatio = 1;
    //会话消息列表数据
    public List<UIMessage> sessionMsgListData = new ArrayList<>();
    /**
     * Keyed by sender uid. A key mapped to null means a remote lookup has been started and not yet
     * succeeded. containsKey, not get, decides whether to request again, so a null entry also
     * blocks a repeat request.
     */
    public final Map<Long, com.sankuai.xm.im.vcard.entity.VCardInfo> vCardInfoMap = new HashMap<>();

    /**
     * ExoPlayerManager calls this with a state, a duration and the uniqueId of the message whose
     * audio it refers to. State 0 sets the playing flag and stores the duration; any other state
     * clears the flag, and state 3 also shows a playback-failure toast. Example: (0, 30000, "u1"),
     * with u1 found at index 5, marks that message playing with duration 30000 and redraws row 5.
     */
    private PlaybackCallback stateCallback = (state, duration, uniqueId) -> {
        Pair<UIMessage, Integer> uiMessagePair = getUIMessagePair(uniqueId);
        // getUIMessagePair returns (null, -1) when the uuid is empty or not found. This early
        // return also keeps that -1 index away from notifyItemChanged.
        if (uiMessagePair.first == null) {
            LogUtil.reportLoganWithTag(TAG, "IExoPlayStateCallback: uiMessagePair.first == null，uniqueID=" + uniqueId);
            return;
        }
        boolean isPlayingMusic = false;
        if (state == 0){
            isPlayingMusic = true;
        }
        if (isPlayingMusic) {
            uiMessagePair.first.setPlayingMusic(true);
            uiMessagePair.first.setMusicDuration(duration);
        } else {
            uiMessagePair.first.setPlayingMusic(false);
        }
        notifyItemChanged(uiMessagePair.second);
        if (state == 3){
            com.rentenia.android.toast.ToastUtils.showToast(MainApplication.getInstance(), "播放失败啦，再试试吧~");
        }
        LogUtil.logDebug("IExoPlayStateCallback: " + uiMessagePair.second + " isPlayingMusic: " + isPlayingMusic);
    };

    public SessionMessageRecycleAdapter(AgentInfo agentInfo, SessionContext sessionContext, IEmotionProcessor emotionProcessor) {
        this.agentInfo = agentInfo;
        this.sessionContext = sessionContext;
        this.emotionProcessor = emotionProcessor;

        // This overridable hook is called from the constructor. A subclass override therefore runs
        // before that subclass's own field initialisers.
        if(isNeedExoPlayStateCallback()) {
            ExoPlayerManager.getInstance().setCallback(stateCallback);
        }
    }

    public boolean isNeedExoPlayStateCallback() {
        return true;
    }

    /**
     * Clears only this adapter's field. The callback object already passed to
     * ExoPlayerManager.setCallback is a separate reference, and this method does not touch it.
     */
    public void onDestroy(){
        stateCallback = null;
    }

    public boolean isShowVCard() {
        return false;
    }

    public List<UIMessage> getDataList() {
        return sessionMsgListData;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSessionMsgListData(List<UIMessage> sessionMsgData) {
        sessionMsgListData.clear();
        if (sessionMsgData != null && !sessionMsgData.isEmpty()) {
            sessionMsgListData.addAll(sessionMsgData);
        }
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSessionMsgListDataSource(List<UIMessage> sessionMsgsDataSource) {

        if(null != sessionMsgsDataSource) {
            this.sessionMsgListData = sessionMsgsDataSource;
        }else{
            this.sessionMsgListData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for a negative or too-large position instead of throwing.
     */
    public UIMessage getItemData(int position) {
        UIMessage data = null;
        if (position >= 0 && sessionMsgListData.size() > position) {
            data = sessionMsgListData.get(position);
        }
        return data;
    }

    public void setAgentItemExpandCallback(AgentMsgItemView.OnExpandStatusChangeListener listener){
        weakListener = new WeakReference<>(listener);
    }

    public UIMessage getLastUIMessage() {
        if (sessionMsgListData.isEmpty()) {
            return null;
        }
        return sessionMsgListData.get(sessionMsgListData.size() - 1);
    }

    /**
     * Fills vCardInfoMap at most once per sender uid. The current user's card comes from the
     * PassportUserInfo profile. A sender whose message chat id equals the agent's pubId gets the
     * agent's name and avatar. Any other sender triggers getVCardByMessage.
     */
    public void getVCardInfoFromUIMessage(UIMessage uiMessage) {

        if (uiMessage != null && uiMessage.getRawMsg() != null) {
            long fromUid = uiMessage.getRawMsg().getFromUid();
            long chatId = uiMessage.getRawMsg().getChatId();
            if (vCardInfoMap.containsKey(fromUid)) { //只请求一次，vCardInfoMap有这个key值的话就不再请求，null也只请求一次。
                return;
            }
            if (fromUid == IMUIManager.getInstance().getCurrentUid()) {
                com.sankuai.xm.im.vcard.entity.VCardInfo vCardEntity = new com.sankuai.xm.im.vcard.entity.VCardInfo();
                vCardEntity.name = com.meituan.passport.PassportUserInfo.getUserName();
                vCardEntity.avatarUrl = com.meituan.passport.PassportUserInfo.getAvatarUrl();
                vCardInfoMap.put(fromUid, vCardEntity);
            } else {
                boolean isCurrentAgent = agentInfo != null && (agentInfo.pubId.equals(String.valueOf(chatId))); //判断卡片的uid 和 当前的聊天窗ChatId一致
                if (isCurrentAgent) { //则获取当前session的vCard信息
                    com.sankuai.xm.im.vcard.entity.VCardInfo vCardEntity = new com.sankuai.xm.im.vcard.entity.VCardInfo();
                    vCardEntity.name = agentInfo.name;
                    vCardEntity.avatarUrl = agentInfo.avatarUrl;
                    vCardInfoMap.put(fromUid, vCardEntity);
                } else {
                    // The null placeholder goes in before the request starts, so repeated binds of
                    // the same sender while the request is pending do not send duplicate requests.
                    vCardInfoMap.put(fromUid, null);
                    IMUIManager.getInstance().getVCardByMessage(uiMessage.getRawMsg(), new ResultCallback<com.sankuai.xm.im.vcard.entity.VCardInfo>() {
                        @Override
                        public void onResult(com.sankuai.xm.im.vcard.entity.VCardInfo vCardEntity) {
                            if (vCardEntity == null) {
                                vCardInfoMap.remove(fromUid); //为了可以下次接着查，这里移除key值
                            } else {
                                vCardInfoMap.put(fromUid, vCardEntity);
                                // The map is written wherever the callback runs, but the full
                                // refresh is posted to the main handler because RecyclerView
                                // notifications must run on the UI thread.
                                UIHandlerUtils.getMainHandler().post(this::notifyAdapterChanged);

                            }
                        }

                        @SuppressLint("NotifyDataSetChanged")
                        private void notifyAdapterChanged() {
                            notifyDataSetChanged();
                        }
                    });
                }

            }
        }
    }

    /**
     * Redraws only the first row whose message view type is 0, the type MessageItemViewFactory
     * builds as AgentMsgItemView. On rebind, that row picks up the current agentInfo through
     * bindAgentInfo.
     */
    public void refreshAgentCard(){
        //刷新Agent卡片
        if(agentInfo!=null && sessionMsgListData!=null && !sessionMsgListData.isEmpty()) {
            for (int i = 0; i < sessionMsgListData.size(); i++) {
                if(sessionMsgListData.get(i).getMsgViewType() == 0) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }


    /**
     * Searches from the end of the list, so with duplicate uuids the highest index wins. The
     * returned pair is never null; a miss is signalled by (null, -1).
     */
    public Pair<UIMessage, Integer> getUIMessagePair(String msgUuid) {
        if (sessionMsgListData.isEmpty() || TextUtils.isEmpty(msgUuid)) {
            return new Pair<>(null, -1);
        }

        for (int i = sessionMsgListData.size() - 1; i >= 0; i--) {
            UIMessage message = sessionMsgListData.get(i);
            if (message != null && TextUtils.equals(message.getMsgUuid(), msgUuid)) {
                return new Pair<>(message, i);
            }
        }
        return new Pair<>(null, -1);
    }

    /**
     * 获取消息在列表中的Index
     */
    public int getUIMessageIndex(String msgUuid) {
        if (sessionMsgListData.isEmpty() || TextUtils.isEmpty(msgUuid)) {
            return -1;
        }

        // Uses the same backward search and the same -1 result as getUIMessagePair, but returns
        // only the index.
        for (int i = sessionMsgListData.size() - 1; i >= 0; i--) {
            UIMessage message = sessionMsgListData.get(i);
            if (message != null && TextUtils.equals(message.getMsgUuid(), msgUuid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getInnerItemCount() {
        return sessionMsgListData.size();
    }

    @Override
    public int getInnerViewType(int position) {

        // Unlike getItemData, this indexes the list directly, so the position must be within
        // sessionMsgListData.
        UIMessage mUIMessage = sessionMsgListData.get(position);

        int viewType = 100;
        if (mUIMessage == null || mUIMessage.getRawMsg() == null) {
            return viewType;
        }
        viewType = mUIMessage.getMsgViewType();
        return viewType;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateInnerViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The view is set up before its holder is built. An IMBaseMsgItemView gets the zoom ratio,
        // the session context and a parser. Otherwise, an AgentMsgItemView gets whatever listener
        // the weak reference still holds.
        View view = MessageItemViewFactory.create(context, viewType, itemZoomRatio, agentInfo);
        if (view instanceof IMBaseMsgItemView) {
            IMBaseMsgItemView messageView = (IMBaseMsgItemView) view;
            messageView.setItemZoomRatio(itemZoomRatio);
            messageView.setSessionContext(sessionContext);
            // Each view gets its own MarkUpParser, but every parser is given the same
            // emotionProcessor instance.
            MarkUpParser parser = new MarkUpParser();
            if (emotionProcessor == null) {
                emotionProcessor = EmotionManager.getInstance().getEmotionProcessor(view.getContext());
            }
            parser.addProcessor(emotionProcessor);
            messageView.setMarkupParser(parser);
        }
        else if (view instanceof AgentMsgItemView) {
            ((AgentMsgItemView) view).setExpandStatusChangeListener(weakListener.get());

        }
        return MessageViewHolderFactory.create(view, viewType);

    }

    @Override
    public void onBindInnerViewHolder(@NotNull ItemViewHolder holder, int position) {
        // Binding dispatches on the class of holder.itemView, not on the holder class or view
        // type. Only an IMBaseMsgItemView receives updateData; agent, loading and hint views each
        // get their own bind call.
        UIMessage mUIMessage = sessionMsgListData.get(position);
        if (mUIMessage == null || mUIMessage.getRawMsg() == null) {
            return;
        }

        if (holder.itemView instanceof UnknownMsgItemView) { //如果遇到自定义的消息类型，一律使用UnknownItem来显示消息卡片。
            mUIMessage = transformUnknownMsg(mUIMessage);
        }
        // A transformed message is used only for this bind. The list keeps the original UIMessage,
        // so every rebind converts it again.
        if (holder.itemView instanceof IMBaseMsgItemView) {
            ((IMBaseMsgItemView) holder.itemView).updateData(mUIMessage, position);
            // The lookup may have just stored null or started a request. The view shows whatever
            // the map holds now, and a later successful fetch redraws every row through
            // notifyDataSetChanged.
            if (isShowVCard()) {
                getVCardInfoFromUIMessage(mUIMessage);
                ((IMBaseMsgItemView) holder.itemView).updateVCardInfo(vCardInfoMap.get(mUIMessage.getRawMsg().getFromUid()));
            }
        }else if (holder.itemView instanceof AgentMsgItemView){
            ((AgentMsgItemView) holder.itemView).bindAgentInfo(agentInfo);
        } else if (holder.itemView instanceof LoadingMsgItemView) {
            ((LoadingMsgItemView) holder.itemView).bindMessage(mUIMessage);
        } else if (holder.itemView instanceof HintMsgItemView) {
            ((HintMsgItemView) holder.itemView).bindHints(sessionContext, agentInfo != null ? agentInfo.hint : new ArrayList<>(), mUIMessage);
        }
    }

    /**
     * A message whose raw message is already an UNKnownMessage is returned unchanged. Otherwise
     * the raw message is copied into a new UNKnownMessage and wrapped in a new UIMessage, with the
     * Banban flag taken from agentInfo.
     */
    public UIMessage transformUnknownMsg(UIMessage mUIMessage) {
        if (!(mUIMessage.getRawMsg() instanceof UNKnownMessage)) {
            UNKnownMessage mUNKnownMessage = new UNKnownMessage();
            mUNKnownMessage.copyFrom(mUIMessage.getRawMsg());
            mUIMessage = IMUIMsgUtils.createUIMessage(mUNKnownMessage, agentInfo != null && agentInfo.isBanBanAgent());
        }
        return mUIMessage;
    }

    /**
     * The ratio is read in onCreateInnerViewHolder, so only views created after this call use the
     * new value.
     */
    public void setItemZoomRatio(float itemZoomRatio) {
        this.itemZoomRatio = itemZoomRatio;
    }
}
