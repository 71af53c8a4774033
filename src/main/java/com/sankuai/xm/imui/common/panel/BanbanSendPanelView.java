/*
 * A vertical chat input panel that hosts text, voice, send and image plugins, tracks which plugin
 * is open, and swaps a send button for a voice switch depending on typed text and staged images.
 * init inflates the layouts, restores saved image drafts, wires click listeners and then walks the
 * view tree installing the Plugin views it reaches, so it must run before any method that touches
 * those views. Plugins report to onPluginEvent, which runs per-plugin handlers first and then a
 * shared switch that maintains currentPlugin. Activity results are routed back to plugins by
 * packing the plugin's position into the request code, while pause saves and destroy clears the
 * staged images.
 */
package com.sankuai.xm.imui.common.panel;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.im.manager.InputTypeManager;
import com.sankuai.xm.imui.base.ActivityResultCallBack;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.panel.plugin.api.IBasePlugin;
import com.sankuai.xm.imui.common.panel.plugin.api.IInputPlugin;
import com.sankuai.xm.imui.common.panel.plugin.banban.BanbanImageDraftManager;
import com.sankuai.xm.imui.common.panel.plugin.banban.BanbanImagePlugin;
import com.sankuai.xm.imui.common.panel.plugin.banban.BanbanSendPlugin;
import com.sankuai.xm.imui.common.panel.plugin.banban.BanbanTextInputPlugin;
import com.sankuai.xm.imui.common.panel.plugin.banban.BanbanVoiceInputPlugin;
import com.sankuai.xm.imui.common.panel.plugin.helper.KeyboardHelper;
import com.sankuai.xm.imui.common.panel.plugin.view.imagebasket.BanbanImage;
import com.sankuai.xm.imui.common.panel.plugin.view.imagebasket.ImageBasketView;
import com.sankuai.xm.imui.common.processors.EmotionManager;
import com.sankuai.xm.imui.common.processors.IEmotionProcessor;
import com.sankuai.xm.imui.session.SessionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BanbanSendPanelView extends LinearLayout implements ISendPanelView, IBasePlugin.EventListener, ActivityResultCallBack,
        BanbanTextInputPlugin.OnEnterInputListener, BanbanImagePlugin.OnImagePickListener, ImageBasketView.OnImageActionListener {

    /**
     * Installed plugins keyed by slot index; keys are handed out by generateIndexForPlugin, and a
     * plugin's position here is what startActivityForResult encodes into request codes.
     */
    private final SparseArray<Plugin> plugins = new SparseArray<>();
    private IEmotionProcessor emotionProcessor;
    private ISendPanelView.EventListener snedPanelEventListener;
    /**
     * The plugin most recently reported with event 65536; it is cleared by event 131072 from that
     * same plugin, and keyboard hiding or closeExtra closes it.
     */
    public Plugin currentPlugin;
    private FrameLayout inputBarContainer;
    private KeyboardHelper keyboardHelper;
    private SessionContext sessionContext;
    private BanbanTextInputPlugin textInputPlugin;
    private BanbanVoiceInputPlugin voiceInputPlugin;
    private BanbanSendPlugin sendPlugin;
    private View voiceInputSwitch;
    private BanbanImagePlugin imagePlugin;
    private View inputLayout;
    private View clSendPanel;
    private View flForbidden;
    private ImageBasketView imageBasketView;


    public BanbanSendPanelView(Context context) {
        this(context, null);
    }

    public BanbanSendPanelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BanbanSendPanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the first key in 0..size-1 with no plugin, or size when none is free; with keys
     * 0,1,2 filled it returns 3.
     */
    private int generateIndexForPlugin() {
        int size = plugins.size();
        for (int i = 0; i < size; i++) {
            if (plugins.get(i) == null) {
                return i;
            }
        }
        return size;
    }


    /**
     * Must be called once before any other method here, because resetPlugins and the event
     * handlers dereference the views bound below without null checks.
     */
    public void init(SessionContext sessionContext, @NonNull KeyboardHelper keyboardHelper) {
        this.sessionContext = sessionContext;
        this.keyboardHelper = keyboardHelper;
        setOrientation(VERTICAL);

        View.inflate(getContext(), R.layout.view_banban_send_panel, this);
        inputBarContainer = (FrameLayout) findViewById(R.id.input_bar_container);
        View rootView = View.inflate(getContext(), R.layout.layout_banban_send_panel, inputBarContainer);
        // The inner layout is drawn transparent so the outer panel's own background shows through.
        rootView.setBackgroundColor(getContext().getColor(com.horcrux.svg.R.color.transparent));

        imageBasketView = rootView.findViewById(R.id.image_basket_view);
        imageBasketView.setOnImageActionListener(this);
        // Images saved by onLifecyclePause are restored here, and the basket is hidden when there
        // are none.
        List<BanbanImage> drafts = BanbanImageDraftManager.getInstance().loadDrafts();
        if (drafts != null && !drafts.isEmpty()) {
            imageBasketView.setVisibility(VISIBLE);
            imageBasketView.addImages(drafts);
        } else {
            imageBasketView.setVisibility(GONE);
        }

        flForbidden = rootView.findViewById(R.id.fl_forbidden);
        clSendPanel = rootView.findViewById(R.id.cl_send_panel);

        inputLayout = rootView.findViewById(R.id.input_layout);
        voiceInputPlugin = rootView.findViewById(R.id.voice_plugin);
        textInputPlugin = rootView.findViewById(R.id.input_plugin);
        textInputPlugin.setOnEnterInputListener(this);
        voiceInputSwitch = rootView.findViewById(R.id.iv_voice);
        voiceInputSwitch.setOnClickListener(v -> {
            voiceInputPlugin.open();
            reportSwitchToVoiceOnClick();
        });
        sendPlugin = rootView.findViewById(R.id.send_plugin);
        imagePlugin = rootView.findViewById(R.id.banban_image_plugin);
        imagePlugin.setOnImagePickListener(this);
        // The image button toggles: with staged images a tap discards them all and hides the
        // basket, otherwise it opens the picker; either way the plugin status is then refreshed
        // from the remaining count, which is true when the basket is empty.
        imagePlugin.setOnClickListener(v -> {
            if (imageBasketView != null) {
                if (imageBasketView.getImageCount() > 0) {
                    imageBasketView.clearAllImages();
                    imageBasketView.setVisibility(GONE);
                    imagePlugin.setPluginStatus(imageBasketView.getImageCount() <= 0);
                } else {
                    imagePlugin.open();
                    imagePlugin.setPluginStatus(imageBasketView.getImageCount() <= 0);
                }
            }
        });

        // Installation must follow all findViewById calls, because installPlugin compares each
        // plugin against textInputPlugin to decide whether to attach the keyboard observer.
        recursionInstallAllPlugin(inputBarContainer);

        resetPlugins();
        // Sync the image button with the draft count restored above.
        imagePlugin.setPluginStatus(imageBasketView.getImageCount() <= 0);
    }

    /**
     * Depth-first walk: a Plugin view is installed and not descended into, any other ViewGroup has
     * all its children visited, and plain views are ignored.
     */
    private void recursionInstallAllPlugin(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof Plugin) {
            installPlugin((Plugin) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursionInstallAllPlugin(group.getChildAt(i));
            }
        }
    }

    /**
     * Sends a click statistic for the voice switch; the agent id falls back to an empty string
     * when the session has no agent info, and nothing is sent without a session.
     */
    private void reportSwitchToVoiceOnClick() {
        if (sessionContext == null) {
            return;
        }
        AgentInfo agentInfo = sessionContext.getAgentInfo();
        Map<String, Object> valLab = new HashMap<>(2);
        valLab.put("agent_id", agentInfo == null ? "" : agentInfo.agentId);
        valLab.put("button_name", "1");

        StatisticsUtils.clickEvent(this,
                "b_smartassistant_fnamvos4_mc",
                sessionContext.getPageCid(),
                StatisticsUtils.createValLab(valLab));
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
    public void setEmotionProcessor(IEmotionProcessor emotionProcessor) {
        this.emotionProcessor = emotionProcessor;
        EmotionManager.getInstance().setEmotionProcessor(emotionProcessor);
    }

    @Override
    public IEmotionProcessor getEmotionProcessor() {
        return emotionProcessor;
    }

    @Override
    public void dispatchFunctionEvent(String event, String extra) {
        // Routes an external function event through the same string handler plugins use, with no
        // source plugin.
        onPluginFunctionEvent(null, event, extra);
    }

    @Override
    public ViewGroup getOptionViewContainer() {
        return null;
    }

    @Override
    public void installPlugin(Plugin plugin) {
        if (plugin == null || plugins.indexOfValue(plugin) != -1) {
            return;
        }
        plugins.put(generateIndexForPlugin(), plugin);
        plugin.setEventListener(this);
        plugin.init(this, sessionContext);
        // A default-focused plugin opens itself only when no plugin is current yet; input plugins
        // wait 200 ms before opening.
        if (plugin.isDefaultFocused() && (currentPlugin == null)) {
            if (plugin instanceof IInputPlugin) {
                plugin.postDelayed(plugin::open, 200);
            } else {
                plugin.open();
            }
        }

        if (plugin == textInputPlugin && keyboardHelper != null) {
            // Only the text input plugin registers this observer; the argument is cast to int as
            // the keyboard height, and a height of zero or less closes whichever input plugin is
            // open.
            keyboardHelper.addObserver((o, arg) -> {
                int keyboardHeight = (int) arg;
                if (keyboardHeight <= 0) {
                    if (currentPlugin instanceof IInputPlugin && currentPlugin.isOpen()) {
                        // keyboard hidden: close the open input plugin
                        currentPlugin.close();
                    }
                }
            });
        }
    }

    /**
     * Always returns true, so any event routed here counts as consumed; "after_text_changed" and
     * "try_show_image_guide" are accepted with no effect.
     */
    private boolean onPluginFunctionEvent(Plugin plugin, String event, String param) {
        if ("after_text_changed".equals(event) || "try_show_image_guide".equals(event)) {
            return true;
        }
        if ("ban_type_message_recall".equals(event)) {
            if (textInputPlugin != null && textInputPlugin.isOpen()) {
                // A recall notice for banned content is only passed on while the text input is
                // open; otherwise it is dropped.
                textInputPlugin.setBanTypeReCallMessage(param);
            }
        } else if ("refresh_send_plugin".equals(event)) {
            // 展示，发送按钮
            if (imageBasketView != null && imageBasketView.getImageCount() > 0) {
                // Staged images force the send button visible even with no typed text, hiding the
                // voice switch in its place.
                sendPlugin.setVisibility(View.VISIBLE);
                voiceInputSwitch.setVisibility(View.GONE);
            } else {
                sendPlugin.setVisibility(View.GONE);
                voiceInputSwitch.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    @Override
    public boolean onPluginEvent(Plugin plugin, int event, String extra) {
        // For event 983040 the extra string carries the function event name, and since
        // onPluginFunctionEvent always returns true, that event stops here.
        if (983040 == event) {
            // 插件内消化事件
            if (onPluginFunctionEvent(plugin, extra, "")) {
                return true;
            }
        }

        if (plugin == null) return false;

        // The per-plugin handlers below all return false, so after their view updates the shared
        // switch still runs for the same event.
        if (plugin == textInputPlugin && handleTextInputPluginEvent(plugin, event, extra)) {
            return true;
        }

        if (plugin == voiceInputPlugin && handleVoiceInputPluginEvent(plugin, event, extra)) {
            return true;
        }

        if (plugin == imagePlugin && handleBanbanImagePluginEvent(plugin, event, extra)) {
            return true;
        }

        switch (event) {
            case 65536:
                // Becoming current closes the previously current plugin, so at most one plugin is
                // current; the field is reassigned before close so callbacks from that close see
                // the new current plugin.
                if (currentPlugin != plugin) {
                    Plugin oldCurrentPlugin = currentPlugin;
                    currentPlugin = plugin;
                    if (oldCurrentPlugin != null) {
                        oldCurrentPlugin.close();
                    }
                }
                break;
            case 131072:
                // Only the current plugin can clear currentPlugin, so a stale close from another
                // plugin leaves it unchanged.
                if (currentPlugin == plugin) {
                    currentPlugin = null;
                }
                break;
            case 393216:
                // Event 393216 is forwarded to the panel listener as an audio-focus request, if a
                // listener is set.
                if (snedPanelEventListener != null) {
                    snedPanelEventListener.onSendPanelEvent(ISendPanelView.EventListener.EVENT_REQUEST_AUDIO_FOCUS, null);
                }
                break;
            case 458752:
                textInputPlugin.open();
                break;
        }

        // Returns false for everything not consumed above, including events the switch has
        // handled.
        return false;
    }

    private boolean handleBanbanImagePluginEvent(Plugin plugin, int event, String extra) {
        return false;
    }

    @Override
    public void onLifecycleDestroy() {
        if (imageBasketView != null) {
            imageBasketView.clearAllImages();
        }
    }

    @Override
    public void onLifecyclePause() {
        if (null != voiceInputPlugin) {
            voiceInputPlugin.onLifecyclePause();
        }

        if (imageBasketView != null) {
            // Only images that passed audit are kept as drafts; with no basket an empty list is
            // saved, replacing earlier drafts.
            BanbanImageDraftManager.getInstance().saveDrafts(imageBasketView.getAuditSucceedImages());
        } else {
            BanbanImageDraftManager.getInstance().saveDrafts(new ArrayList<>());
        }
    }

    @Override
    public void onLifecycleResume() {
        if (null != voiceInputPlugin) {
            voiceInputPlugin.onLifecycleResume();
        }
    }

    private boolean handleTextInputPluginEvent(Plugin plugin, int event, String extra) {
        // Event 65536 from the text plugin shows the text input row in place of the voice plugin
        // and enables keyboard handling; event 131072 disables it.
        if (event == 65536) {
            voiceInputPlugin.setVisibility(GONE);
            inputLayout.setVisibility(VISIBLE);
            if (keyboardHelper != null) {
                keyboardHelper.resizeContent();
                keyboardHelper.setEnable(true);
            }
        } else if (event == 131072) {
            if (keyboardHelper != null) {
                keyboardHelper.resizeContent();
                keyboardHelper.setEnable(false);
            }
        }
        if (sendPlugin != null) {
            if (textInputPlugin.getVisibility() == VISIBLE) {
                if (imageBasketView != null && imageBasketView.getImageCount() > 0) {
                    sendPlugin.setVisibility(View.VISIBLE);
                    voiceInputSwitch.setVisibility(GONE);
                } else {
                    // With no staged images, event 1 hides the send button and shows the voice
                    // switch, while event 2, or event 65536 with non-empty text, shows send
                    // instead; && binds tighter than ||, so the text check applies only to 65536.
                    if (event == 1) {
                        sendPlugin.close();
                        sendPlugin.setVisibility(GONE);
                        voiceInputSwitch.setVisibility(VISIBLE);
                    } else if (event == 2 || event == 65536 && !TextUtils.isEmpty(textInputPlugin.getEditText().getText())) {
                        sendPlugin.setVisibility(View.VISIBLE);
                        voiceInputSwitch.setVisibility(View.GONE);
                    }
                }
            }
        }

        return false;
    }

    private boolean handleVoiceInputPluginEvent(Plugin plugin, int event, String extra) {
        // Event 65536 from the voice plugin swaps the layout the other way, hiding the text input
        // row.
        if (event == 65536) {
            voiceInputPlugin.setVisibility(VISIBLE);
            inputLayout.setVisibility(GONE);
        }
        return false;
    }

    @Override
    public void resetPlugins() {
        clSendPanel.setVisibility(VISIBLE);
        flForbidden.setVisibility(GONE);
        // 重置当前插件
        if (InputTypeManager.getInstance().isVoiceInput()) {
            inputLayout.setVisibility(GONE);
            voiceInputPlugin.setVisibility(VISIBLE);
            voiceInputPlugin.open();
        } else {
            inputLayout.setVisibility(VISIBLE);
            voiceInputPlugin.close();
            voiceInputPlugin.setVisibility(GONE);
        }
    }

    @Override
    public boolean isExtraVisible() {
        return false;
    }

    @Override
    public void closeExtra() {
        // With no current plugin this does nothing.
        if (currentPlugin != null) {
            currentPlugin.close();
        }
    }

    @Override
    public void startActivityForResult(Plugin plugin, @NonNull Intent intent, int requestCode) {
        // indexOfValue returns -1 for a plugin that was never installed, making index 0, so the
        // launch is skipped.
        int index = 1 + plugins.indexOfValue(plugin);
        if (sessionContext != null && sessionContext.getActivity() != null && index > 0) {
            // plugin index in the upper bits, the plugin's own request code in the low byte
            requestCode = (index << 8) | requestCode;
            intent.putExtra("requestCode", requestCode);
            sessionContext.getActivity().startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reverses the packing: 773 >> 8 = 3, minus 1 gives position 2, and 773 & 0xFF gives back
        // 5; codes below 256 give index -1 and are ignored.
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < plugins.size()) {
            Plugin plugin = plugins.valueAt(index);
            if (plugin != null) {
                plugin.onActivityResult(requestCode & 0x000000FF, resultCode, data);
            }
        }
    }

    @Override
    public boolean onEnterInput() {
        // The enter key sends only while the send button is visible; returning false leaves the
        // key to the caller.
        if (sendPlugin != null && sendPlugin.getVisibility() == VISIBLE) {
            sendPlugin.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void setSendPanelEventListener(ISendPanelView.EventListener listener) {
        snedPanelEventListener = listener;
    }


    @Override
    public void onAddImageClicked() {
        // The basket's add tile opens the same picker as the image button.
        if (imagePlugin != null) {
            imagePlugin.open();
        }
    }

    @Override
    public void onImageAdd(List<BanbanImage> banbanImages) {
        // Empty or null picks are ignored; otherwise the basket is shown and the image button's
        // status refreshed.
        if (banbanImages != null && !banbanImages.isEmpty() && imageBasketView != null) {
            imageBasketView.setVisibility(VISIBLE);
            imageBasketView.addImages(banbanImages);
            imagePlugin.setPluginStatus(imageBasketView.getImageCount() <= 0);
        }
    }

    @Override
    public void onImageBasketEmpty() {
        // Called when the basket becomes empty, so the basket is hidden and the image button
        // returns to its empty-basket status.
        if (imageBasketView != null) {
            imageBasketView.setVisibility(GONE);
            imagePlugin.setPluginStatus(imageBasketView.getImageCount() <= 0);
        }
    }

    public List<BanbanImage> getUserInputImages() {
        // Returns an empty list rather than null when the basket was never bound.
        if (imageBasketView != null) {
            return imageBasketView.getImages();
        }
        return new ArrayList<>();
    }

    public void clearUserInputImages() {
        if (imageBasketView != null) {
            imageBasketView.clearAllImages();
        }
    }

    public void removeUserInputImages(List<BanbanImage> images) {
        if (imageBasketView != null) {
            imageBasketView.removeImages(images);
        }
    }

    @Override
    public void onImageClicked(int position, BanbanImage image) {

    }
}
