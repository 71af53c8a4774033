/*
 * A widget bound to a SessionContext that builds no view of its own.
 */
package com.sankuai.xm.imui.session.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.imui.common.widget.Widget;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 会话附加挂件的位置; 本应用的会话没有附加内容, 挂件不显示界面
 */
public class SessionExtraWidget extends Widget<UIMessage> {
    public final SessionContext session;

    public SessionExtraWidget(SessionContext session) {
        this.session = session;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        // Returning null gives the widget no view to show.
        return null;
    }
}
