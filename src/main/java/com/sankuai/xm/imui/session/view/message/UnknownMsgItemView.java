/*
 * Shows a message type the client cannot render: the message's fallback text, or a bundled tip
 * when it has none. The text goes into a link-aware text view whose maximum width is screen width
 * minus 100dp, scaled by itemZoomRatio. Clicks on the content are disabled.
 */
package com.sankuai.xm.imui.session.view.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.im.message.bean.UnknownMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 未知消息项视图
 * <p>
 * 用于展示未知类型消息的视图，继承自IMBaseMsgItemView
 * </p>
 */
public class UnknownMsgItemView extends IMBaseMsgItemView<UnknownMessage> {

    /**
     * 文本展示View
     */
    public LinkTextView textView;

    /**
     * 构造函数，用于代码创建视图实例
     *
     * @param context 上下文环境
     */
    public UnknownMsgItemView(Context context, float itemZoomRatio) {
        super(context, itemZoomRatio);
    }

    /**
     * 构造函数，用于XML布局解析创建视图实例
     *
     * @param context 上下文环境
     * @param attrs   属性集合
     */
    public UnknownMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数，用于XML布局解析创建视图实例并指定样式
     *
     * @param context      上下文环境
     * @param attrs        属性集合
     * @param defStyleAttr 默认样式属性
     */
    public UnknownMsgItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取消息内容布局的资源ID
     *
     * @return 布局资源ID
     */
    @Override
    public int getContentLayoutId() {
        return R.layout.xm_sdk_chat_unknown_msg;
    }

    /**
     * 初始化内容视图
     *
     * @param view 当前的视图
     */
    @Override
    public void initContentView(View view) {
        // 初始化文本视图
        textView = view.findViewById(R.id.im_msg_default_text);
        // On a 1080px screen at 3x density, (1080 - 300) x 0.9 gives a maximum width of 702px.
        int maxWidth = (int) ((ViewUtils.getScreenWidth(getContext()) - ViewUtils.dp2px(getContext(), 100)) * itemZoomRatio);
        textView.setMaxWidth(maxWidth);
        // The link listener is attached once here. The text style is reapplied on every bind.
        setLinkTextViewListener(textView);
    }

    /**
     * 不允许未知消息点击
     *
     * @return true：可点击， false：不可点击
     */
    @Override
    public boolean isEnableClick() {
        // Returning false turns off click handling for this item.
        return false;
    }

    /**
     * 更新内容数据
     *
     * @param uiMessage 消息数据
     */
    @Override
    public void updateContentData(UIMessage<UnknownMessage> uiMessage) {
        // 初始化文本样式
        initLinkTextViewStyle(textView);

        // 设置消息文本内容
        setMarkupParserText(textView, getMessageText(uiMessage));
    }

    /**
     * 获取消息文本内容
     *
     * @param uiMessage UI消息对象
     * @return 文本内容
     */
    public final String getMessageText(UIMessage<UnknownMessage> uiMessage) {
        // A null or empty fallback text falls through to the resource string.
        String text = uiMessage.getRawMsg().getFallbackText();
        if (!TextUtils.isEmpty(text)) {
            return text;
        } else {
            // The bundled tip is the text used when the message carries no fallback of its own.
            return getContext().getString(R.string.xm_sdk_msg_unknown_tips);
        }
    }
}
