package com.sankuai.xm.imui.session.view.message;

import android.content.Context;
import android.util.AttributeSet;

import com.sankuai.xm.im.message.bean.MessageSendInfo;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;

/**
 * 媒体消息基类
 * <p>
 * 定义了媒体类型消息项的基本规范，子类需要实现具体的媒体内容展示
 * </p>
 *
 * @param <M> 消息实体类型，必须是MessageSendInfo的子类
 */
public abstract class MediaMsgItemView<M extends MessageSendInfo> extends IMBaseMsgItemView<M> {

    /**
     * 构造函数，用于代码创建视图实例
     *
     * @param context 上下文环境
     */
    public MediaMsgItemView(Context context, float itemZoomRatio) {
        // The zoom ratio is passed on unchanged. This class adds no state of its own, so both
        // constructors only delegate.
        super(context, itemZoomRatio);
    }

    /**
     * 构造函数，用于XML布局解析创建视图实例
     *
     * @param context 上下文环境
     * @param attrs   属性集合
     */
    public MediaMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
