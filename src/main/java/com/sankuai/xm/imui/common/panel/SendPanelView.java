package com.sankuai.xm.imui.common.panel;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.xm.imui.base.ActivityResultCallBack;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.panel.plugin.api.IBasePlugin;
import com.sankuai.xm.imui.common.panel.plugin.api.IInputPlugin;
import com.sankuai.xm.imui.common.panel.plugin.helper.KeyboardHelper;
import com.sankuai.xm.imui.common.processors.EmotionManager;
import com.sankuai.xm.imui.common.processors.IEmotionProcessor;
import com.sankuai.xm.imui.session.SessionContext;

/**
 * The older send panel of SessionPage: a top container (quoted images), the bar that
 * DefaultSendPanelAdapter builds (input, voice, voice call, add, afflatus, send) and the option
 * area where the open plugin shows its extra view. Plugin events go to the adapter first; the
 * panel then keeps one plugin open at a time and tells the page when the option area opens (2,
 * with its height) or closes (-2).
 */
public class SendPanelView extends LinearLayout implements ISendPanelView, IBasePlugin.EventListener, ActivityResultCallBack {

    private final SparseArray<Plugin> plugins = new SparseArray<>();
    private final DefaultSendPanelAdapter adapter = new DefaultSendPanelAdapter();
    private IEmotionProcessor emotionProcessor;
    private ISendPanelView.EventListener sendPanelEventListener;
    private Plugin currentPlugin;
    private FrameLayout topContainer;
    private FrameLayout optionViewContainer;
    private KeyboardHelper keyboardHelper;
    private SessionContext sessionContext;

    public SendPanelView(Context context) {
        this(context, null);
    }

    public SendPanelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendPanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called once before the panel is used: builds the bar through the adapter and
     * installs every plugin in it.
     */
    public void init(SessionContext sessionContext, KeyboardHelper keyboardHelper) {
        this.sessionContext = sessionContext;
        this.keyboardHelper = keyboardHelper;
        setOrientation(VERTICAL);

        topContainer = new FrameLayout(getContext());
        addView(topContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout barContainer = new FrameLayout(getContext());
        addView(barContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        optionViewContainer = new FrameLayout(getContext());
        optionViewContainer.setVisibility(GONE);
        addView(optionViewContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adapter.createView(getContext(), sessionContext, barContainer);
        installAllPlugins(barContainer);
        adapter.setTopContainer(topContainer);
        resetPlugins();
    }

    private void installAllPlugins(View view) {
        if (view instanceof Plugin) {
            installPlugin((Plugin) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                installAllPlugins(group.getChildAt(i));
            }
        }
    }

    @Override
    public void setEmotionProcessor(IEmotionProcessor processor) {
        this.emotionProcessor = processor;
        EmotionManager.getInstance().setEmotionProcessor(processor);
    }

    @Override
    public IEmotionProcessor getEmotionProcessor() {
        return emotionProcessor;
    }

    @Override
    public void dispatchFunctionEvent(String event, String extra) {
        adapter.onPluginFunctionEvent(null, event, extra);
    }

    /**
     * An event from the page: function events (983040) carry the function name as param.
     */
    public void dispatchEvent(int event, String param) {
        if (event == 983040) {
            dispatchFunctionEvent(param, "");
        }
    }

    @Override
    public void setSendPanelEventListener(ISendPanelView.EventListener listener) {
        this.sendPanelEventListener = listener;
    }

    @Override
    public <T> T getSendPanelPlugin(Class<T> cls) {
        for (int i = 0; i < plugins.size(); i++) {
            Plugin plugin = plugins.valueAt(i);
            if (cls.isInstance(plugin)) {
                return cls.cast(plugin);
            }
        }
        return null;
    }

    @Override
    public ViewGroup getOptionViewContainer() {
        return optionViewContainer;
    }

    @Override
    public void installPlugin(Plugin plugin) {
        if (plugin == null || plugins.indexOfValue(plugin) != -1) {
            return;
        }
        plugins.put(plugins.size(), plugin);
        plugin.setEventListener(this);
        plugin.init(this, sessionContext);
        // Whenever the keyboard hides, an open input plugin closes.
        if (plugin instanceof IInputPlugin && keyboardHelper != null) {
            keyboardHelper.addObserver((o, arg) -> {
                if ((int) arg <= 0 && plugin.isOpen()) {
                    plugin.close();
                }
            });
        }
    }

    @Override
    public boolean onPluginEvent(Plugin plugin, int event, String extra) {
        if (adapter.onPluginEvent(plugin, event, extra)) {
            return true;
        }
        switch (event) {
            case 65536:
                if (currentPlugin != plugin) {
                    Plugin old = currentPlugin;
                    currentPlugin = plugin;
                    if (old != null) {
                        old.close();
                    }
                }
                showOptionView(plugin);
                break;
            case 131072:
                if (currentPlugin == plugin) {
                    currentPlugin = null;
                    hideOptionView();
                }
                break;
            case 393216:
                notifyPanelEvent(ISendPanelView.EventListener.EVENT_REQUEST_AUDIO_FOCUS, null);
                break;
            default:
                break;
        }
        return false;
    }

    private void showOptionView(Plugin plugin) {
        View optionView = plugin.getOptionView();
        if (optionView == null) {
            hideOptionView();
            return;
        }
        optionViewContainer.removeAllViews();
        if (optionView.getParent() instanceof ViewGroup) {
            ((ViewGroup) optionView.getParent()).removeView(optionView);
        }
        int height = plugin.optionViewHeight() > 0 ? plugin.optionViewHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        optionViewContainer.addView(optionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        optionViewContainer.setVisibility(VISIBLE);
        notifyPanelEvent(ISendPanelView.EventListener.EVENT_OPEN_OPTION_VIEW, String.valueOf(Math.max(plugin.optionViewHeight(), 0)));
    }

    private void hideOptionView() {
        if (optionViewContainer != null && optionViewContainer.getVisibility() == VISIBLE) {
            optionViewContainer.removeAllViews();
            optionViewContainer.setVisibility(GONE);
            notifyPanelEvent(ISendPanelView.EventListener.EVENT_CLOSE_OPTION_VIEW, null);
        }
    }

    private void notifyPanelEvent(int event, String extra) {
        if (sendPanelEventListener != null) {
            sendPanelEventListener.onSendPanelEvent(event, extra);
        }
    }

    public void setNotSupportSession(boolean notSupportSession, String tips) {
        adapter.setNotSupportSession(notSupportSession, tips);
    }

    public void showAfflatusGuideTips() {
        adapter.showAfflatusGuideTips();
    }

    @Override
    public void onLifecycleDestroy() {
        adapter.destroy();
    }

    @Override
    public void onLifecyclePause() {
        adapter.onLifecyclePause();
    }

    @Override
    public void onLifecycleResume() {
        adapter.onLifecycleResume();
    }

    @Override
    public void resetPlugins() {
        adapter.setPluginOpen();
    }

    @Override
    public boolean isExtraVisible() {
        return optionViewContainer != null && optionViewContainer.getVisibility() == VISIBLE;
    }

    @Override
    public void closeExtra() {
        if (currentPlugin != null) {
            currentPlugin.close();
        }
        hideOptionView();
    }

    @Override
    public void startActivityForResult(Plugin plugin, @NonNull Intent intent, int requestCode) {
        // The plugin's position goes in the upper bits, its own request code in the low byte.
        int index = 1 + plugins.indexOfValue(plugin);
        if (sessionContext != null && sessionContext.getActivity() != null && index > 0) {
            requestCode = (index << 8) | requestCode;
            intent.putExtra(KEY_REQUEST_CODE, requestCode);
            sessionContext.getActivity().startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < plugins.size()) {
            Plugin plugin = plugins.valueAt(index);
            if (plugin != null) {
                plugin.onActivityResult(requestCode & 0xFF, resultCode, data);
            }
        }
    }
}
