package com.meituan.like.android.home.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.AgentUtils;
import com.meituan.like.android.common.utils.ImageLoader;
import com.meituan.like.android.common.utils.JumpUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.TimeUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.popmenu.CommonPopupWindow;
import com.meituan.like.android.common.view.popmenu.MenuEntity;
import com.meituan.like.android.common.view.popmenu.MessageMenuManager;
import com.meituan.like.android.home.chat.interfaces.SessionEventListener;
import com.meituan.passport.UserSessionHelper;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.im.ResultCallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.vcard.VCardQuery;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.entity.UISession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the session list. A row is rebound to other sessions, so every setter resets each
 * property it changes, and async results check sessionId before they are applied.
 */
public class ChatItemView extends LinearLayout {
    public Context context;
    public LinearLayout parentLayout;
    public ImageView portraitView;
    public TextView nameView;
    public TextView lastMsgView;
    public TextView tagView;

    public ImageView lastMsgImageView;
    public CardView lastMsgImageContainer;
    public TextView messageTimeView;

    public int noImageHeight;
    public int imageHeight;

    public int lastMsgTopMargin;
    public int lastMsgRightMargin;
    public SessionEventListener itemCallback;
    public SessionId sessionId;
    public TextView unreadCountView;
    public int unreadMarginSingle;
    public int unreadMarginMulti;

    public ChatItemView(Context context) {
        this(context, null);
    }

    public ChatItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Both branches set a color so a reused row doesn't keep the pinned background.
     */
    private void setBackground(UISession uiSession) {
        if (parentLayout == null || context == null) {
            return;
        }
        if (uiSession.isTopStick()) {
            parentLayout.setBackgroundColor(context.getResources().getColor(R.color.session_top_bg));
        } else {
            parentLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
    }

    private void setLastMsg(UISession uiSession) {
        String content = uiSession.getSummary();
        // A null or blank summary shows the agent's greeting when there is no local message but
        // agent info exists. Otherwise it shows the reply placeholder. The music prefix is added
        // only to a non-blank summary.
        if (content == null || TextUtils.isEmpty(content.trim())) {
            if (uiSession.getIMMessage() == null && uiSession.getAgentInfo() != null) {//无本地消息，有开场白，优先显示开场白内容
                content = uiSession.getAgentInfo().greetingWords;
            } else {
                content = "[正在回复]...";
            }
        } else if (IMUIMsgUtils.isMusicMessage(uiSession.getIMMessage())){
            content = "[音乐] " + IMUIMsgUtils.getMusicName(uiSession.getIMMessage());
        }
        lastMsgView.setText(content);
    }

    private void setLastMsgImage(UISession uiSession) {
        String url = uiSession.getLastMsgImageUrl();
        // Both branches set visibility, height, max lines and margins, so a reused row never keeps
        // the other layout. Without an image the row is 78dp high, with one line and no right
        // margin. With an image it is 98dp high, with two lines and a 23dp right margin.
        if (TextUtils.isEmpty(url)) {
            lastMsgImageContainer.setVisibility(View.GONE);
            ViewGroup.LayoutParams viewGroupLayoutParams = parentLayout.getLayoutParams();
            viewGroupLayoutParams.height = noImageHeight;
            parentLayout.setLayoutParams(viewGroupLayoutParams);
            lastMsgView.setMaxLines(1);
            // The cast relies on tv_last_msg sitting directly in a ConstraintLayout.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lastMsgView.getLayoutParams();
            layoutParams.setMargins(0, lastMsgTopMargin, 0, 0);
            lastMsgView.setLayoutParams(layoutParams);
        } else {
            lastMsgImageContainer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams viewGroupLayoutParams = parentLayout.getLayoutParams();
            viewGroupLayoutParams.height = imageHeight;
            parentLayout.setLayoutParams(viewGroupLayoutParams);
            new ImageLoader().load(context, url, lastMsgImageView);
            lastMsgView.setMaxLines(2);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lastMsgView.getLayoutParams();
            layoutParams.setMargins(0, lastMsgTopMargin, lastMsgRightMargin, 0);
            lastMsgView.setLayoutParams(layoutParams);
        }
    }

    private void setPortrait(String portraitUrl) {
        new ImageLoader(R.drawable.icon_protrait_default).load(context, portraitUrl, portraitView);
    }

    /**
     * Precedence: offline, then reviewing (private or invisible agents only), then private, then
     * invisible. Any other agent, or no agent info, hides the tag.
     */
    private void setTag(UISession uiSession) {
        if (uiSession.getAgentInfo() != null) {
            tagView.setVisibility(VISIBLE);
            if (uiSession.getAgentInfo().isOffline()) {
                tagView.setText("已下线");
            } else if ((uiSession.getAgentInfo().isPrivateAgent() || uiSession.getAgentInfo().isInvisibilityAgent()) && uiSession.getAgentInfo().isReviewing()) {
                tagView.setText("审核中");
            } else if (uiSession.getAgentInfo().isPrivateAgent()) {
                tagView.setText("私密");
            } else if (uiSession.getAgentInfo().isInvisibilityAgent()) {
                tagView.setText("隐身");
            } else {
                tagView.setVisibility(GONE);
            }
        } else {
            tagView.setVisibility(GONE);
        }
    }

    private void setUnReadMsgCount(UISession uiSession) {
        if (unreadCountView == null) {
            return;
        }
        boolean hasUnReadMessage = uiSession.hasUnReadMessage();
        unreadCountView.setVisibility(hasUnReadMessage ? VISIBLE : GONE);

        if (!hasUnReadMessage) {
            return;
        }

        long unRead = uiSession.getUnRead();
        String showUnRead = String.valueOf(unRead);
        // Counts above 99 collapse, so 7 shows "7" and 150 shows "99+".
        if (unRead > 99) {
            showUnRead = "99+";
        }
        unreadCountView.setText(showUnRead);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) unreadCountView.getLayoutParams();
        // The left margin depends on label length: one character ("7") picks unreadMarginSingle,
        // while two or more ("12", "99+") pick unreadMarginMulti.
        layoutParams.setMargins(
                ViewUtils.dp2px(context, showUnRead.length() == 1 ? unreadMarginSingle : unreadMarginMulti),
                0,
                0,
                unreadMarginSingle
        );
        unreadCountView.setLayoutParams(layoutParams);
    }

    public void bindSession(UISession uiSession) {
        if (uiSession == null) {
            return;
        }
        // Stored before anything else so the vCard callback can tell whether the row still shows
        // this session.
        sessionId = uiSession.getSessionId();

        bindTitleAndAvatar(uiSession);

        setBackground(uiSession);

        setLastMsg(uiSession);

        setTag(uiSession);

        setUnReadMsgCount(uiSession);

        setLastMsgImage(uiSession);

        setLastMsgTime(uiSession);

        // Listeners are replaced on every bind so they act on the session currently shown.
        setOnClickListener(view -> onItemClick(uiSession, view));
        setOnLongClickListener(view -> onItemLongClick(uiSession, view));
    }

    public final void bindTitleAndAvatar(UISession uiSession) {
        AgentInfo agentInfo = uiSession.getAgentInfo();
        // Sources in order: agentInfo, then the vCard cached on the session, then an async query.
        if (agentInfo != null) { //优先使用 agentInfo 设置名字和头像
            nameView.setText(agentInfo.name);
            setPortrait(agentInfo.avatarUrl);
            return;
        }
        //Agent 会话未得到 agentInfo 前，读缓存设置名字和头像
        SessionId sessionId = uiSession.getSessionId();
        VCardInfo vCardInfo = uiSession.getVCardInfo();
        if (vCardInfo != null) {
            nameView.setText(uiSession.getVCardInfo().name);
            setPortrait(uiSession.getVCardInfo().avatarUrl);
            return;
        }
        // Name and avatar are cleared first so a reused row never shows the previous session's
        // until the query returns.
        nameView.setText("");
        setPortrait("");
        // A pinned entry without an IM session has no session id to ask a vCard for; its agent info
        // is requested when it is merged in (mergePinnedAndSort).
        if (sessionId == null) {
            return;
        }
        VCardQuery vCardQuery = VCardQuery.of(sessionId.getChatId(), sessionId.getChannel(), sessionId.getCategory());
        vCardQuery.setSubId(sessionId.getSubId());
        IMUIManager.getInstance().getVCardWithDesensitization(vCardQuery, new ResultCallback<VCardInfo>() {
            @Override
            public void onResult(VCardInfo vCardInfo) {
                // 回调时当前条目可能已复用为其他会话，需校验会话一致
                if (vCardInfo == null || !ActivityUtils.isActivityAlive((Activity) getContext()) || ChatItemView.this.sessionId == null) {
                    return;
                }
                // If the chat id or subId differs, the row was rebound while the query ran. The
                // result is dropped rather than shown on the wrong session.
                if (ChatItemView.this.sessionId.getChatId() != vCardInfo.id || !TextUtils.equals(ChatItemView.this.sessionId.getSubId(), vCardInfo.subId)) {
                    LogUtil.reportLoganWithTag("ChatItemView", "会话Id不一致, 暂不设置头像和名字, vCardInfo.name = " + vCardInfo.name + ", vCardInfo.avatarUrl = " + vCardInfo.avatarUrl);
                    return;
                }
                // Cached on the session so the next bind takes the vCard branch without querying.
                uiSession.setVCardInfo(vCardInfo);
                nameView.setText(vCardInfo.name);
                setPortrait(vCardInfo.avatarUrl);
            }
        });
    }

    private void onItemClick(UISession uiSession, View view) {
        openChat(uiSession);
    }

    private boolean onItemLongClick(UISession uiSession, View view) {
        showPopupMenu(view, uiSession);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public final void openChat(UISession uiSession) {
        if (uiSession == null) {
            return;
        }
        AgentInfo agentInfo = uiSession.getAgentInfo();
        // Without agentInfo the chat is opened through a pubId deep link, and the login check is
        // skipped. An empty pubId is only reported, and a failed jump is logged, not rethrown.
        if (agentInfo == null) {
            String pubId = uiSession.getPubId();
            LogUtil.reportLoganWithTag("ChatItemView", "openChatPage agentInfo == null");
            if (TextUtils.isEmpty(pubId)) {
                LogUtil.reportRaptor(ChatItemView.class, "ChatItemView", "消息列表跳转聊天页失败, 获取Agent信息失败");
            } else {
                try {
                    JumpUtils.jumpAnywhere(context, "wow://www.app.example/chat?pubId=" + pubId);
                } catch (Exception e) {
                    LogUtil.reportLoganWithTag("ChatItemView", "消息列表跳转聊天页失败, error = " + e);
                }
            }
            return;
        }
        if (!UserSessionHelper.isLoggedIn()) {
            UserSessionHelper.startLogin(getContext(), "c_smartassistant_bbn641fx");
            return;
        }
        // Offline interactive-novel agents can't be entered; other offline agents continue.
        if (agentInfo.isOffline() && AgentUtils.isInteractiveNovelAgent(agentInfo)) {//假交互小说下线，默认不可进入会话
            KLToast.showToast(context, "这个故事设定已下线，看看别的吧", 0);
            return;
        }
        if (itemCallback != null) {
            // The session is handed to itemCallback.onSessionClosed. With no callback set, the
            // click does nothing beyond the report below.
            itemCallback.onSessionClosed(uiSession);
        }
        // The click is reported only when the session has unread messages.
        if (uiSession.hasUnReadMessage()) {
            reportChatClick(uiSession);
        }
    }

    private void setLastMsgTime(UISession uiSession) {
        messageTimeView.setText(TimeUtils.getDateForChatListItem(uiSession.getTimeStamp()));
    }

    public final void initView(Context context) {
        this.context = context;
        int width = ViewUtils.getScreenWidth(context);
        inflate(context, R.layout.session_list_item, this);
        parentLayout = findViewById(R.id.parent_layout);
        portraitView = findViewById(R.id.iv_portrait);
        nameView = findViewById(R.id.tv_name);
        lastMsgView = findViewById(R.id.tv_last_msg);
        tagView = findViewById(R.id.tv_tag);
        ViewGroup.LayoutParams viewGroupLayoutParams = parentLayout.getLayoutParams();
        // The row's width is set to the screen width in pixels, which is read once here.
        viewGroupLayoutParams.width = width;
        parentLayout.setLayoutParams(viewGroupLayoutParams);

        unreadCountView = findViewById(R.id.tv_unread_msg_count);

        lastMsgImageView = findViewById(R.id.iv_last_msg_image);
        lastMsgImageContainer = findViewById(R.id.cv_last_msg_image_container);

        messageTimeView = findViewById(R.id.tv_message_time);

        // Heights and margins are converted to pixels once, at construction.
        noImageHeight = ViewUtils.dp2px(context, 78);
        imageHeight = ViewUtils.dp2px(context, 98);

        unreadMarginSingle = ViewUtils.dp2px(context, 36);
        unreadMarginMulti = ViewUtils.dp2px(context, 31.5f);
        lastMsgTopMargin = ViewUtils.dp2px(context, 6f);
        lastMsgRightMargin = ViewUtils.dp2px(context, 23);
    }

    public final void showPopupMenu(View view, UISession uiSession) {
        if (uiSession == null) {
            return;
        }
        // System notification and interactive message sessions get no menu, though the long press
        // is still consumed.
        if (uiSession.getAgentInfo() != null && (uiSession.getAgentInfo().isSystemNotification() || uiSession.getAgentInfo().isInteractiveMessage())) {
            return;
        }
        CommonPopupWindow commonPopupWindow = new CommonPopupWindow(view.getContext(), view);
        List<MenuEntity> itemList = new ArrayList<>();
        MessageMenuManager.getConversationPopupMenuList(uiSession, itemList, itemCallback);
        // An empty menu shows nothing and reports no exposure.
        if (itemList.isEmpty()) {
            return;
        }
        for (int i = 0; i < itemList.size(); i++) {
            MenuEntity menuEntity = itemList.get(i);
            if (menuEntity != null) {
                commonPopupWindow.addItem(menuEntity);
            }
        }
        reportMenuExposure(uiSession, itemList);
        commonPopupWindow.showBottom();
    }

    public final void reportMenuExposure(UISession uiSession, List<MenuEntity> menuEntityList) {
        Map<String, Object> map = new HashMap<>(2);
        if (uiSession != null && uiSession.getAgentInfo() != null) {
            map.put("agent_id", uiSession.getAgentInfo().agentId == null ? "" : uiSession.getAgentInfo().agentId);
        }

        StringBuilder menuTextStringBuilder = new StringBuilder();
        // Menu texts are joined with commas, so "Pin" and "Delete" give "Pin,Delete". agent_id is
        // "" when null, and the key is absent without agent info.
        for (int i = 0; i < menuEntityList.size(); i++) {
            menuTextStringBuilder.append(menuEntityList.get(i).getMenuText());
            if (i < menuEntityList.size() - 1) {
                menuTextStringBuilder.append(",");
            }
        }
        map.put("button_name_list", menuTextStringBuilder.toString());

        StatisticsUtils.viewEvent(this, "b_smartassistant_dh17pzg0_mv", "c_smartassistant_bbn641fx", StatisticsUtils.createValLab(map));
    }

    /**
     * Reported only when both agentInfo and the last IMMessage exist.
     */
    public final void reportChatClick(UISession uiSession) {
        if (uiSession == null) {
            return;
        }
        AgentInfo agentInfo = uiSession.getAgentInfo();
        if (agentInfo == null) {
            return;
        }
        IMMessage iMMessage = uiSession.getIMMessage();
        if (iMMessage == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>(2);
        map.put("agent_id", agentInfo.agentId);
        map.put("message_id", iMMessage.getMsgId());
        StatisticsUtils.clickEvent(this, "b_smartassistant_u0gpb6sr_mc", "c_smartassistant_bbn641fx",
                StatisticsUtils.createValLab(map));
    }


    public void setItemCallback(SessionEventListener listener) {
        itemCallback = listener;
    }
}
