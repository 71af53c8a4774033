/*
 * Click and long-click callbacks for one message row, each receiving the root view and the message
 * and returning a boolean.
 */
package com.sankuai.xm.imui.session.adapter.common;

import android.view.View;

import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;

public interface ICommonClickAdapter extends ICommonBaseAdapter {

    /**
     * Only the long-click callback also receives the SessionContext.
     */
    boolean onLongClick(View root, UIMessage msg, SessionContext context);

    boolean onClick(View root, UIMessage msg);
}
