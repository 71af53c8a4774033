/*
 * Custom RelativeLayout for the chat-page title bar. Both constructors inflate the bar layout into
 * this view. onFinishInflate looks up the children and wires their clicks to the listener fields,
 * and setters fill the name, the unread badge and the back icon. The SessionTitleBarApi methods
 * store the session context and agent info, and the two guide toggles change no view.
 */
package com.meituan.like.android.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.StatusBarUtil;
import com.sankuai.xm.imui.session.SessionContext;

/**
 * Title bar of the Banban chat page: back, agent name, unread count, calendar and more. It has no sharing or
 * volume guides, so toggling them shows nothing.
 */
public class BanBanTitleBarView extends RelativeLayout implements SessionTitleBarApi {

    /**
     * These are read at click time, so listeners can be set before or after inflation. An unset
     * listener makes the click do nothing.
     */
    public View.OnClickListener backClickListener, calendarClickListener, moreActionClickListener;
    public ImageView backIcon, calendarIcon, moreIcon;
    public TextView nameText, unreadMsgCountText;
    /**
     * Only stored; nothing in this view reads it.
     */
    public SessionContext sessionContext;
    public AgentInfo agentInfo;

    public BanBanTitleBarView(Context c, AttributeSet attrs) {
        super(c, attrs);
        initView(c);
    }

    public BanBanTitleBarView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        initView(c);
    }

    /**
     * Inflates with attachToRoot true, so the layout's children become children of this view. The
     * width matches the parent and the height wraps.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_banban_title_bar, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        StatusBarUtil.setStatusBarSpace(this);

        backIcon = findViewById(R.id.iv_back_title);
        nameText = findViewById(R.id.tv_name_title);
        calendarIcon = findViewById(R.id.iv_calendar_title);
        moreIcon = findViewById(R.id.iv_more_title);
        unreadMsgCountText = findViewById(R.id.tv_unread_msg_count);

        backIcon.setOnClickListener(v -> {
            if (null != backClickListener) {
                backClickListener.onClick(v);
            }
        });
        calendarIcon.setOnClickListener(v -> {
            if (null != calendarClickListener) {
                calendarClickListener.onClick(v);
            }
        });
        moreIcon.setOnClickListener(v -> {
            if (null != moreActionClickListener) {
                moreActionClickListener.onClick(v);
            }
        });
    }

    /**
     * A null or empty count hides the badge instead of showing an empty one.
     */
    public void setUnReadMsgCount(String unReadMsgCount) {
        // Checked because the badge is found only in onFinishInflate.
        if (null != unreadMsgCountText) {
            if (TextUtils.isEmpty(unReadMsgCount)) {
                unreadMsgCountText.setVisibility(View.GONE);
            } else {
                unreadMsgCountText.setVisibility(View.VISIBLE);
                unreadMsgCountText.setText(unReadMsgCount);
            }
        }
    }

    @Override
    public void setSessionContext(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    @Override
    public void setAgentInfo(AgentInfo agentInfo) {
        this.agentInfo = agentInfo;
        // A null agent or an empty name keeps the current title text, while agentInfo is still
        // replaced.
        if (null != agentInfo && !TextUtils.isEmpty(agentInfo.name)) {
            nameText.setText(agentInfo.name);
        }
    }

    public void setBackVisible(boolean visible) {
        // backIcon is not null-checked, so onFinishInflate must have run first.
        backIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setBackIconClose(boolean isClose) {
        backIcon.setImageResource(isClose ? R.drawable.ic_close : R.drawable.icon_back);
    }

    @Override
    public boolean toggleSharingGuide(boolean isShow) {
        // Returns false for a show request and true for a hide request, without touching any view.
        return !isShow;
    }

    @Override
    public boolean toggleVolumeSwitchGuide(boolean isShow) {
        return !isShow;
    }

    public void setBackClickListener(OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setCalendarClickListener(OnClickListener calendarClickListener) {
        this.calendarClickListener = calendarClickListener;
    }

    public void setMoreActionClickListener(OnClickListener moreActionClickListener) {
        this.moreActionClickListener = moreActionClickListener;
    }
}
