package com.sankuai.xm.imui.common.panel.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.sankuai.xm.imui.common.panel.ISendPanelView;
import com.sankuai.xm.imui.common.panel.plugin.api.IBasePlugin;
import com.sankuai.xm.imui.session.SessionContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 输入面板扩展: 面板上的一个入口 (默认是一个图标), 被点击时打开 (onOpen), 再次点击时收起 (onClose)。
 * 打开与收起分别以事件 65536 与 131072 通知面板。
 */
public abstract class Plugin extends FrameLayout implements IBasePlugin {
    /** 扩展已打开 */
    private static final int EVENT_OPENED = 65536;
    /** 扩展已收起 */
    private static final int EVENT_CLOSED = 131072;

    public ISendPanelView sendPanelView;
    public SessionContext sessionContext;
    public ImageView pluginIconView;

    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    private View pluginView;
    private View optionView;
    private boolean opened;
    private boolean forbidden = false;
    private boolean pluginFocusable = true;
    private boolean pluginClickClosable = true;
    private boolean useKeyboardHeight;
    private int defaultIconRes;
    private int defaultIconSize;

    public Plugin(Context context) {
        this(context, null);
    }

    public Plugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Plugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*******************************************************
     *** 初始化
     *******************************************************/

    @Override
    public void init(ISendPanelView sendPanelView, SessionContext context) {
        this.sendPanelView = sendPanelView;
        this.sessionContext = context;
        if (pluginView == null) {
            pluginView = onCreateInitView(LayoutInflater.from(getContext()), this);
            if (pluginView != null) {
                if (pluginView.getParent() == null) {
                    addView(pluginView);
                }
                initPluginView(pluginView);
            }
        }
    }

    /**
     * 创建扩展入口的界面, 默认是扩展图标
     */
    public View onCreateInitView(LayoutInflater inflater, ViewGroup parent) {
        pluginIconView = new ImageView(getContext());
        int size = defaultIconSize > 0 ? defaultIconSize : pluginIconSize();
        int side = size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT;
        pluginIconView.setLayoutParams(new LayoutParams(side, side, Gravity.CENTER));
        int icon = defaultIconRes != 0 ? defaultIconRes : getPluginIcon();
        if (icon != 0) {
            pluginIconView.setImageResource(icon);
        }
        pluginIconView.setContentDescription(getPluginName());
        return pluginIconView;
    }

    /**
     * 入口界面创建后调用, 默认点击入口即 onClicked
     */
    public void initPluginView(View view) {
        if (!hasOnClickListeners()) {
            setOnClickListener(v -> onClicked());
        }
    }

    /**
     * 扩展面板区域的界面
     */
    public View onCreateOptionView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    public View getOptionView() {
        if (optionView == null) {
            ViewGroup container = sendPanelView != null ? sendPanelView.getOptionViewContainer() : null;
            optionView = onCreateOptionView(LayoutInflater.from(getContext()), container);
        }
        return optionView;
    }

    public int optionViewHeight() {
        return 0;
    }

    /*******************************************************
     *** 属性
     *******************************************************/

    @DrawableRes
    public int getPluginIcon() {
        return 0;
    }

    public CharSequence getPluginName() {
        return null;
    }

    /**
     * 图标边长 (px), 0 或负数为图片原始大小
     */
    public int pluginIconSize() {
        return 0;
    }

    public boolean isShowPluginName() {
        return false;
    }

    public boolean openStatusResumeInput() {
        return false;
    }

    public void setPluginDefaultIconRes(@DrawableRes int res) {
        defaultIconRes = res;
        if (pluginIconView != null && res != 0) {
            pluginIconView.setImageResource(res);
        }
    }

    public void setPluginDefaultIconSize(int size) {
        defaultIconSize = size;
        if (pluginIconView != null && size > 0) {
            ViewGroup.LayoutParams params = pluginIconView.getLayoutParams();
            if (params != null) {
                params.width = size;
                params.height = size;
                pluginIconView.setLayoutParams(params);
            }
        }
    }

    @Override
    public boolean isDefaultFocused() {
        return false;
    }

    @Override
    public boolean isUseKeyboardHeight() {
        return useKeyboardHeight;
    }

    public void setUseKeyboardHeight(boolean useKeyboardHeight) {
        this.useKeyboardHeight = useKeyboardHeight;
    }

    @Override
    public boolean isPluginFocusable() {
        return pluginFocusable;
    }

    public void setPluginFocusable(boolean focusable) {
        this.pluginFocusable = focusable;
    }

    @Override
    public boolean isPluginClickClosable() {
        return pluginClickClosable;
    }

    public void setPluginClickClosable(boolean closable) {
        this.pluginClickClosable = closable;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public void onForbiddenChanged(boolean isForbidden) {
    }

    public ISendPanelView getSendPanel() {
        return sendPanelView;
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /*******************************************************
     *** 打开与收起
     *******************************************************/

    @Override
    public boolean isOpen() {
        return opened;
    }

    /**
     * 点击扩展入口: 已打开且可点击收起时收起, 否则打开
     */
    public void onClicked() {
        if (forbidden) {
            return;
        }
        if (opened && pluginClickClosable) {
            close();
        } else {
            open();
        }
    }

    @Override
    public void open() {
        if (forbidden) {
            return;
        }
        if (pluginFocusable && !opened) {
            opened = true;
            dispatchEvent(EVENT_OPENED);
        }
        onOpen();
    }

    @Override
    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        onClose();
        dispatchEvent(EVENT_CLOSED);
    }

    public void onOpen() {
    }

    public void onClose() {
    }

    /*******************************************************
     *** 事件
     *******************************************************/

    @Override
    public void setEventListener(EventListener listener) {
        eventListeners.clear();
        addEventListener(listener);
    }

    @Override
    public void addEventListener(EventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    @Override
    public void removeEventListener(EventListener listener) {
        eventListeners.remove(listener);
    }

    public boolean dispatchEvent(int event) {
        return dispatchEvent(event, null);
    }

    /**
     * @return 是否有监听器消费了事件
     */
    public boolean dispatchEvent(int event, String message) {
        boolean consumed = false;
        for (EventListener listener : eventListeners) {
            consumed |= listener.onPluginEvent(this, event, message);
        }
        return consumed;
    }

    /*******************************************************
     *** 页面
     *******************************************************/

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onLifecycleResume() {
    }

    public void onLifecyclePause() {
    }
}
