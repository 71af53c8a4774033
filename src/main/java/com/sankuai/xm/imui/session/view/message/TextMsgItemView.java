/*
 * Renders one chat message's text in a list item: plain or folded text, a reported notice, a
 * loading placeholder, or a character-by-character typewriter reveal for streamed replies. It also
 * builds a bottom action row with share, rewrite, pin, history and resend actions. initContentView
 * must run before renderMessage, which returns early while contentText or loadingImage is still
 * null. renderMessage resets, then re-parses, the message extension into extensionJson, useSearch
 * and msgSlotId; statistics, the history lookup and the rewrite and history dialogs read those
 * values afterwards. Typewriter steps are queued on the main-thread handler and cleared at the
 * start of every render, so a recycled view never keeps typing a previous message.
 */
package com.sankuai.xm.imui.session.view.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.meituan.android.time.SntpClock;
import com.meituan.like.android.R;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.utils.AgentUtils;
import com.meituan.like.android.common.utils.ClickUtils;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.im.manager.tts.TtsMonitor;
import com.meituan.passport.PassportUtil;
import com.sankuai.xm.base.util.StringUtil;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.processors.EmotionManager;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.manager.PinLayoutManager;
import com.sankuai.xm.imui.session.SessionStatistics;
import com.sankuai.xm.imui.session.adapter.common.impl.CommonAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.event.MultiSelectEvent;
import com.sankuai.xm.imui.session.manager.MessageActionManager;
import com.sankuai.xm.imui.session.view.resend.ResendDialogFragment;
import com.sankuai.xm.imui.session.view.resend.RewriteDialogFragment;
import com.sankuai.xm.imui.session.view.spannable.ExpandSpan;

import java.util.Set;

import org.json.JSONObject;

/**
 * 收到文本消息时展示在这里，包含收到的消息、接收后回复的消息
 */
public class TextMsgItemView extends IMBaseMsgItemView<TextMessage> {
    /**
     * Screen width minus 120dp, set in initContentView. The TextView's max width is this value
     * times itemZoomRatio, but countLines and truncateToLines lay out at the unscaled value. When
     * it is not positive, both helpers fall back to fixed results.
     */
    public int contentMaxWidth; //内容最大宽度
    /**
     * Label inside the pin button. It is assigned only when the function bar is built with pinning
     * allowed, and set back to null when that bar is removed, so updateBottomFunctionBar skips it
     * while it is null.
     */
    public TextView pinTextView = null;
    /**
     * Pinned badge shown when updateBottomNoLastFunctionBarView sees a pinned last message. It is
     * created lazily, once, and is nulled on removal so the next show creates it again.
     */
    public View pinNotLastView = null;
    /**
     * Bound to the main looper, so every queued typewriter step runs on the UI thread.
     * renderMessage removes all of its callbacks before drawing anything.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Parsed message extension. It stays null when the extension is empty or fails to parse, and
     * getHistoryMsgFromNewMessage returns null in that case.
     */
    public JSONObject extensionJson = null;
    /**
     * Taken from the extension key isUseSearch, defaulting to false. It gates the search
     * statistics and the loading caption of placeholder messages.
     */
    public boolean useSearch;
    public LinkTextView contentText;
    public TextView loadingText;
    public ImageView loadingImage;
    public View loadingContainer;
    /**
     * 是否启用逐字展示功能
     */
    public boolean typewriterEnabled;

    public TextMsgItemView(Context context, float itemZoomRatio) {
        super(context, itemZoomRatio);
    }

    public TextMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextMsgItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.im_msg_default_item_view;
    }

    /**
     * The message is marked exposed even when useSearch is false, so a later call never sends the
     * search report for that message.
     */
    @Override
    public void reportShowStatistics(UIMessage<?> message) {
        if (!message.isExposed() && message.getRawMsg() != null) {
            message.setExposed(true);
            if (useSearch) {
                // 上报联网搜索的场景
                SessionStatistics.reportSearchMsgShow(this, sessionContext, String.valueOf(message.getRawMsg().getMsgId()));
            }
        }
    }

    /**
     * Each call shows the prefix of addition of length currentStrLength + index + 1 and stores it
     * on the message, so a later render can resume from it. Example: with 3 characters already
     * shown and index 0, the first 4 characters appear. The stream counts as finished only on the
     * step that reaches the end. With addition length 6 and currentStrLength 3, that is index 2,
     * because 6 >= 6.
     */
    private void showStreamText(int currentStrLength, int index, String addition, UIMessage<TextMessage> message, boolean isStreamFinish) {
        if (getContext() == null) {
            // A view with no context drops every pending step instead of updating the text.
            handler.removeCallbacksAndMessages(null);
        } else {
            String currentStr = addition.substring(0, currentStrLength + index + 1);
            contentText.setText(currentStr);
            message.setCurrentStreamSubStr(currentStr);
            boolean streamFinish = isStreamFinish && (currentStrLength + index + 1) >= addition.length();
            message.setStreamFinish(streamFinish);
            if (sessionContext != null) {
                sessionContext.onContentChanged();
                // The message is refreshed only once, on the final character, rather than after
                // every step.
                if (streamFinish) {
                    sessionContext.refreshMessage(message.getMsgUuid(), true);
                }
            }
        }
    }

    @Override
    public void reportClickLinkStatistics() {
        if (uiMessage != null && uiMessage.getRawMsg() != null && useSearch) {
            SessionStatistics.reportSearchLinkClick(this, sessionContext, String.valueOf(uiMessage.getRawMsg().getMsgId()));
        }
    }

    /**
     * Enters multi-select mode with this message already selected. The message is flagged and the
     * event posted before the session switches mode. It does nothing when there is no session
     * context or multi-select is already active.
     */
    private void onShareClick(View v) {
        if (sessionContext != null && !sessionContext.isMultiSelectMode()) {
            uiMessage.setMultiSelected(true);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MultiSelectEvent(true, uiMessage));
            sessionContext.setMultiSelectMode(true);
            sessionContext.notifyAction(6);
            if (sessionContext.getAgentInfo() != null) {
                SessionStatistics.reportFunctionBarClick(this, sessionContext.getAgentInfo().agentId, uiMessage.getMsgID(),
                        "分享", "");
            }
        }
    }

    /**
     * Opens the rewrite dialog when logged in, and otherwise starts login with a fixed source id.
     * The click is reported in both cases.
     */
    private void onRewriteClick(View v) {
        if (PassportUtil.isLogin()) {
            openRewrite();
        } else {
            PassportUtil.login(getContext(), "c_smartassistant_w5ho3tjk");
        }
        if (sessionContext != null && sessionContext.getAgentInfo() != null) {
            SessionStatistics.reportFunctionBarClick(this, sessionContext.getAgentInfo().agentId, uiMessage.getMsgID(),
                    "改写", "");
        }
    }

    /**
     * Toggles the pin flag locally and at once, then defers the server update by 1200 ms through
     * sendPinStatus. Pinning plays the GIF in place of the static icon and restores the icon after
     * the same 1200 ms. Unpinning shows the static icon immediately. A message whose pin is locked
     * by MessageActionManager ignores the click.
     */
    private void onPinClick(ImageView pinImageView, TextView pinTextView, ImageView pinGifImageView, FrameLayout container, View v) {
        if (PassportUtil.isLogin()) {
            if (MessageActionManager.getInstance().isPinLocked(uiMessage)) {
                return;
            }
            // The state before the toggle drives the icon branch, the statistics value ("0" when
            // unpinning, "1" when pinning) and the operation type sent later.
            boolean isPinnedMsg = uiMessage.isPined();
            uiMessage.setPin(!isPinnedMsg);
            if (isPinnedMsg) {
                pinImageView.setVisibility(View.VISIBLE);
                pinTextView.setVisibility(View.GONE);
                pinGifImageView.setVisibility(View.GONE);
            } else {
                pinImageView.setVisibility(View.GONE);
                pinGifImageView.setVisibility(View.VISIBLE);
                pinTextView.postDelayed(() -> {
                    resetPinAnimation(pinTextView, pinImageView, pinGifImageView);
                }, 1200L);
                Glide.with(getContext()).load(R.drawable.pin_default_gif).asGif().into(pinGifImageView);
            }
            LogUtil.reportLoganWithTag("TextMsgItemView", "pinMessage isPin=" + isPinnedMsg);
            container.postDelayed(() -> {
                sendPinStatus(container, isPinnedMsg);
            }, 1200L);
            if (sessionContext != null && sessionContext.getAgentInfo() != null) {
                SessionStatistics.reportFunctionBarClick(this, sessionContext.getAgentInfo().agentId, uiMessage.getMsgID(),
                        "记住", isPinnedMsg ? "0" : "1");
            }
        } else {
            // Without login the message is not toggled; login starts with the session page cid as
            // its source.
            PassportUtil.login(getContext(), sessionContext.getPageCid());
        }
    }

    /**
     * Returns the pin button to its resting look: label and static icon shown, GIF hidden. The GIF
     * is stopped if Glide loaded a GifDrawable that is still running.
     */
    public static void resetPinAnimation(TextView pinTextView, ImageView pinImageView, ImageView pinGifImageView) {
        pinTextView.setVisibility(View.VISIBLE);
        pinImageView.setVisibility(View.VISIBLE);
        pinGifImageView.setVisibility(View.GONE);
        Drawable drawable = pinGifImageView.getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            if (gifDrawable.isRunning()) {
                gifDrawable.stop();
            }
        }
    }

    /**
     * Runs 1200 ms after the click. The tip is shown only if the message is still pinned at that
     * moment. isPinnedMsg is the state before the click, so the operation type is 0 when unpinning
     * and 1 when pinning. Example: a pinned message clicked gives isPinnedMsg true and type 0.
     */
    private void sendPinStatus(FrameLayout pinContainer, boolean isPinnedMsg) {
        if (uiMessage.isPined()) {
            PinLayoutManager.showPinTip(getContext(), pinContainer);
        }
        String moduleId = sessionContext.getAgentInfo().agentId;
        String userId = sessionContext.getAgentInfo().pubId;
        int operatorMsgType = isPinnedMsg ? 0 : 1;
        MessageActionManager.getInstance().updatePin(moduleId, userId, uiMessage, operatorMsgType);
    }

    /**
     * Unpins from the pinned badge without any delay or animation. It refreshes the item first and
     * then sends operation type 0. It is ignored while the pin is locked or multi-select is
     * active.
     */
    private void onUnpinClick(View v) {
        if (MessageActionManager.getInstance().isPinLocked(uiMessage)) {
            return;
        }
        if (sessionContext != null && !sessionContext.isMultiSelectMode()) {
            uiMessage.setPin(false);
            sessionContext.refreshMessage(uiMessage.getMsgUuid(), false);
            String moduleId = sessionContext.getAgentInfo().agentId;
            String userId = sessionContext.getAgentInfo().pubId;
            MessageActionManager.getInstance().updatePin(moduleId, userId, uiMessage, 0);
        }
    }

    /**
     * ClickUtils.isFastDoubleClick filters out a rapid second tap, so one burst of taps sends one
     * retry.
     */
    private void onResendClick(View v) {
        if (!ClickUtils.isFastDoubleClick(v)) {
            sendRetryMessage();
        }
    }

    private void onHistoryClick(String historyMsgList, View v) {
        if (!ClickUtils.isFastDoubleClick(v)) {
            openHistory(historyMsgList);
        }
    }

    /**
     * Builds the action row on every call. Share and resend are always added, rewrite only when
     * AppConfigManager enables it, and pin only when the agent allows pinning. History is added
     * only when the extension holds a non-empty list. The pin controls are offset from the right
     * by the icons placed before them.
     */
    @Override
    public View createBottomFunctionBar() {
        int iconSize = ViewUtils.dp2px(getContext(), 30);
        int rightPadding = ViewUtils.dp2px(getContext(), 6);
        int iconElementSpace = ViewUtils.dp2px(getContext(), 4);
        boolean isRewriteEnable = AppConfigManager.isRewriteEnable();
        FrameLayout container = MsgItemInnerViewFactory.createBottomContainerLayout(getContext());

        //分享
        ImageView ivShare = MsgItemInnerViewFactory.createShareMenuView(getContext(), iconSize, rightPadding);
        container.addView(ivShare);
        ivShare.setOnClickListener(this::onShareClick);
        //改写
        if (isRewriteEnable) {
            ImageView ivRewrite = MsgItemInnerViewFactory.createRewriteMenuView(getContext(), iconSize, iconElementSpace, rightPadding);
            container.addView(ivRewrite);
            ivRewrite.setOnClickListener(this::onRewriteClick);
        }
        //置顶
        if (sessionContext.getAgentInfo() != null && sessionContext.getAgentInfo().isCanPin()) {
            // The offset grows when rewrite is present. With a 30dp icon and 4dp spacing it is
            // 68dp with rewrite and 34dp without, converted to pixels.
            int pinMenuRight = isRewriteEnable ? iconSize * 2 + iconElementSpace * 2 : iconSize + iconElementSpace;
            FrameLayout pinContainer = MsgItemInnerViewFactory.createPinContainerLayout(getContext(), iconSize, iconElementSpace, pinMenuRight);
            container.addView(pinContainer);
            ImageView ivPinGif = MsgItemInnerViewFactory.createPinGifMenuView(getContext(), iconSize, iconElementSpace, pinMenuRight);
            container.addView(ivPinGif);
            ImageView ivPinImage = MsgItemInnerViewFactory.createPinImageMenuView(getContext(), iconSize, rightPadding);
            pinContainer.addView(ivPinImage);
            TextView tvPinText = MsgItemInnerViewFactory.createPinTextMenuView(getContext(), itemZoomRatio);
            pinTextView = tvPinText;
            pinContainer.addView(tvPinText);
            pinContainer.setOnClickListener(v -> onPinClick(ivPinImage, tvPinText, ivPinGif, pinContainer, v));
        }
        //历史消息
        String ext = uiMessage.getExtension();
        // The raw substring check is cheap, but the actual list comes from extensionJson. The
        // button therefore appears only if renderMessage already parsed an extension with a
        // non-empty historyMsgList.
        if (ext != null && ext.contains("historyMsgList")) {
            String historyMsg = getHistoryMsgFromNewMessage();
            if (!StringUtil.isEmpty(historyMsg)) {
                ImageView ivHistory = MsgItemInnerViewFactory.createHistoryMenuView(getContext(), iconSize, iconElementSpace, rightPadding);
                container.addView(ivHistory);
                ivHistory.setOnClickListener(v -> onHistoryClick(historyMsg, v));
            }
        }

        ImageView ivSend = MsgItemInnerViewFactory.createResetSendMenuView(getContext(), iconSize, rightPadding);
        container.addView(ivSend);
        ivSend.setOnClickListener(this::onResendClick);
        return container;
    }

    @Override
    public void showBottomNoLastFunctionBarView(ViewGroup parent) {
        // The badge is created at most once per attach. Its layout params are rebuilt on every
        // call, so gravity follows the current itemStyle.
        if (pinNotLastView == null) {
            if (sessionContext != null && sessionContext.getAgentInfo() != null && sessionContext.getAgentInfo().isCanPin()) {
                pinNotLastView = MsgItemInnerViewFactory.createMsgPinedNotLastMsgView(getContext(), itemZoomRatio);
                pinNotLastView.setOnClickListener(this::onUnpinClick);
                parent.addView(pinNotLastView);
            }
        }
        if (pinNotLastView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            //向外的间距
            layoutParams.topMargin = ViewUtils.dp2px(getContext(), 6);
            int itemStyle = this.itemStyle;
            // itemStyle 1 aligns the badge to the start, 3 centres it, and any other value aligns
            // it to the end.
            if (itemStyle == 1) {
                layoutParams.gravity = Gravity.START;
            } else if (itemStyle == 3) {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                layoutParams.gravity = Gravity.END;
            }
            pinNotLastView.setLayoutParams(layoutParams);
        }
    }


    @Override
    public void initContentView(View contentView) {
        loadingContainer = contentView.findViewById(R.id.loading_container);
        loadingText = contentView.findViewById(R.id.loading_text);
        loadingImage = contentView.findViewById(R.id.loading_image);
        contentText = contentView.findViewById(R.id.im_msg_default_text);
        setLinkTextViewListener(contentText);
        // Example: a 1080 px screen with 120dp equal to 360 px gives 720, and a zoom ratio of 0.9
        // caps the text at 648 px. The margins are scaled by the same ratio.
        contentMaxWidth = ViewUtils.getScreenWidth(getContext()) - (int) getResources().getDimension(R.dimen.dimen_120dp);
        contentText.setMaxWidth((int) (contentMaxWidth * itemZoomRatio));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dp16 = (int) (getResources().getDimension(R.dimen.dimen_16dp) * itemZoomRatio);
        int dp10 = (int) (getResources().getDimension(R.dimen.dimen_10dp) * itemZoomRatio);
        layoutParams.setMargins(dp16, dp10, dp16, dp10);
        contentText.setLayoutParams(layoutParams);
        // The flag is read once per view here, so a config change affects only views initialised
        // after it.
        typewriterEnabled = WowAndroidHornConfigManager.getInstance().getBoolean("enable_typewriter_effect", false);
    }

    @Override
    public void updateContentData(UIMessage<TextMessage> message) {
        renderMessage(message);
        // Link styling is applied after rendering, whichever branch renderMessage took.
        initLinkTextViewStyle(contentText);
    }


    @Override
    public boolean isEnableShowBottomFunctionBarView() {
        // The bar shows only on the session's last message when every condition holds:
        // left-aligned style 1, stream finished, and not a greeting, feed-guide, reported or
        // multi-select case, with a normal agent.
        return sessionContext != null && itemStyle == 1 && uiMessage.isStreamFinish()
                && sessionContext.isLastMessage(uiMessage)
                && !IMUIMsgUtils.isGreeting(uiMessage) && !uiMessage.isFeedGuideMessage()
                && !sessionContext.isMultiSelectMode() && AgentUtils.isNormalAgent(sessionContext.getAgentInfo())
                && !uiMessage.isUserReported();
    }

    @Override
    public void onContentClick(View view) {
        super.onContentClick(view);
        onMsgSelectStatusChange();
    }

    @Override
    public void updateContentLayoutWidth(boolean needForceUpdate) {
        if (contentText != null) {
            // A forced update sets a minimum width of 180dp, and otherwise 0 removes the minimum.
            int minWidth = needForceUpdate ? ViewUtils.dp2px(getContext(), 180) : 0;
            contentText.setMinWidth(minWidth);
        }
        //防止重复曝光
        if (needForceUpdate && !uiMessage.isExposedFunctionBar()) {
            uiMessage.setExposedFunctionBar(true);
            if (sessionContext != null && sessionContext.getAgentInfo() != null) {
                SessionStatistics.reportFunctionBarShow(this, sessionContext.getAgentInfo().agentId, uiMessage.getMsgID());
            }
        }
    }

    /**
     * 支持超链接
     *
     * @param textView 展示链接的文本控件
     * @param message  呈现具体信息的消息
     * @return 处理后的文本
     */
    public CharSequence buildLinkText(TextView textView, UIMessage<TextMessage> message) {
        // Returns empty text when the raw message or its text is missing. Otherwise it formats the
        // text with the link colour, underline setting and link schemas from CommonAdapter, at the
        // SDK text size.
        if (textView == null && message == null) {
            return "";
        }
        if (message.getRawMsg() == null || message.getRawMsg().getText() == null) {
            return "";
        }

        CommonAdapter adapter = CommonAdapter.getInstance();
        int linkColor = adapter.getLinkColor(getContext(), message);
        boolean isUnderline = adapter.hasLinkTextUnderLine(message);
        Set<String> textLinkSchema = adapter.getTextLinkSchema();

        return EmotionManager.getInstance().newBuilder().setUnderline(isUnderline).setLinkColor(linkColor).setLinkSchemas(textLinkSchema)
                .setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_text_msg_text_size))
                .build(message.getRawMsg().getText());
    }

    /**
     * Chooses one display path in a fixed order: own message, reported message, then a
     * non-placeholder shown at once, a timed-out placeholder, a placeholder still waiting for
     * data, typewriter disabled, and finally the typewriter reveal. Each branch returns, so only
     * one path runs per render.
     */
    public void renderMessage(UIMessage<TextMessage> message) {
        // 清除所有的避免之前view的消息
        handler.removeCallbacksAndMessages(null);
        // Per-message state is cleared before the null check, so stale values never survive an
        // early return.
        extensionJson = null;
        useSearch = false;
        msgSlotId = null;
        if (contentText == null || loadingImage == null) {
            return;
        }

        // Loading views are hidden by default; only the waiting-placeholder branch shows them
        // again.
        loadingImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        // 是否是本人发送的消息，直接展示全部文本
        if (IMUIMsgUtils.isFromCurrentUser(message)) {
            showFullText(message);
            return;
        }
        // 是否是已被举报的消息
        if (message.isUserReported()) {
            // The action bar is detached before the notice is drawn.
            removeBottomFunctionBarViewFormParent();
            showReportedText(message);
            return;
        }
        // 是否是占位消息
        boolean isPlaceholderMsg = false;
        // 是否流式返回
        boolean isStreamMsg = false;
        // A parse failure is logged and leaves both flags false, so the message is handled as a
        // plain non-stream message.
        try {
            String extraMsgExt = uiMessage.getExtension();
            if (!TextUtils.isEmpty(extraMsgExt)) {
                extensionJson = new JSONObject(extraMsgExt);
                // msgSlotId and useSearch stay at their cleared values when the extension is empty
                // or fails to parse.
                msgSlotId = extensionJson.optString("msgSlotId");
                // 消息序列类型(2为流式消息，1为占位消息)
                int msgSequenceType = extensionJson.optInt("msgSequenceType");
                isStreamMsg = msgSequenceType == 2;
                isPlaceholderMsg = msgSequenceType == 1;
                useSearch = extensionJson.optBoolean("isUseSearch", false);
            }
        } catch (Exception e) {
            LogUtil.reportRaptor(TextMsgItemView.class, "TextMsgItemView", "TextMsgItemView exception：" + e.getMessage());
        }
        // Effectively final copy, needed by the delayed lambda below.
        boolean streamMsg = isStreamMsg;
        message.setPlaceholderMsg(isPlaceholderMsg);

        String addition = IMUIMsgUtils.getAdditionData(message);
        // A stream message whose addition is empty is treated as already complete.
        boolean hasAllData = streamMsg && TextUtils.isEmpty(addition);

        if (!isPlaceholderMsg) {
            // A non-placeholder is drawn at once when it is collapsed, not a stream, or a stream
            // with nothing to add. Example: an expanded, unfinished stream with addition "abc"
            // skips this and reaches the typewriter. With no session context the text is never
            // folded.
            if (!message.isExpand() || !streamMsg || hasAllData) {
                if (sessionContext == null) {
                    showFullText(message);
                } else {
                    showMessageText(contentText, message);
                }
                LogUtil.reportLoganWithTag("TextMsgItemView", "①-1, msgUuid = " + message.getMsgUuid());
                return;
            }
            // An expanded stream that has already finished is drawn in full instead of replaying.
            if (message.isStreamFinish()) {
                showFullText(message);
                LogUtil.reportLoganWithTag("TextMsgItemView", "①-2, msgUuid = " + message.getMsgUuid());
                return;
            }
        }

        // 自定义超时逻辑
        if (isPlaceholderMsg && isTimedOut(message, addition)) {
            if (TextUtils.isEmpty(addition)) {
                contentText.setText("不好意思，刚刚网络不太好");
                LogUtil.reportLoganWithTag("TextMsgItemView", "②-1, msgUuid = " + message.getMsgUuid());
            } else {
                contentText.setText(addition);
                LogUtil.reportLoganWithTag("TextMsgItemView", "②-2, msgUuid = " + message.getMsgUuid());
            }
            message.setStreamFinish(true);
            loadingContainer.setVisibility(View.GONE);
            return;
        }

        if (isPlaceholderMsg && TextUtils.isEmpty(addition)) {
            // extensionJson is non-null here, because isPlaceholderMsg can only be true after the
            // extension was parsed.
            String searchIngText = extensionJson.optString("searchIngText", "");
            message.setStreamFinish(false);
            showLoading();
            if (useSearch) {
                // 小美联网
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(searchIngText);
                LogUtil.reportLoganWithTag("TextMsgItemView", "③-1 小美联网, msgUuid = " + message.getMsgUuid());
            } else {
                // 普通占位消息
                loadingText.setVisibility(View.GONE);
                LogUtil.reportLoganWithTag("TextMsgItemView", "③-1, 正常消息, msgUuid = " + message.getMsgUuid());
            }
            return;
        }

        // With the typewriter off, a stream message goes through showFullText, which marks it
        // finished. A placeholder with data shows the addition as plain text and stays unfinished.
        if (!typewriterEnabled) {
            // 逐字展示关闭时
            TtsMonitor.getInstance().onBotReply(message);
            LogUtil.reportLoganWithTag("TextMsgItemView", "③-3, msgUuid = " + message.getMsgUuid());
            message.setStreamFinish(streamMsg);
            if (streamMsg) {
                showFullText(message);
            } else {
                contentText.setText(addition);
            }
            if (sessionContext != null) {
                sessionContext.onContentChanged();
            }
            return;
        }
        // 已展示的流式文本
        String currentStr = message.getCurrentStreamSubStr();
        int currentStrLength = currentStr.length();
        if (addition.startsWith(currentStr)) {
            if (!TextUtils.isEmpty(currentStr)) {
                contentText.setText(currentStr);
            }
            LogUtil.reportLoganWithTag("TextMsgItemView", "③-2, msgUuid = " + message.getMsgUuid());
            String remainStr = addition.substring(currentStrLength);
            TtsMonitor.getInstance().onBotReply(message);
            // One step is queued per remaining character, 100 ms apart, all at once. The next
            // render cancels any that have not run yet and resumes from the prefix they stored.
            for (int index = 0; index < remainStr.length(); index++) {
                int delayIndex = index;
                handler.postDelayed(() -> {
                    showStreamText(currentStrLength, delayIndex, addition, message, streamMsg);
                }, index * 100L);
            }
        } else {
            // 展示兜底
            contentText.setText(addition);
            message.setStreamFinish(true);
            LogUtil.reportLoganWithTag("TextMsgItemView", "④-1 展示兜底");
            TtsMonitor.getInstance().onBotReply(message);
        }
    }

    /**
     * Clears the text and starts the loading GIF. The caller decides whether loadingText is
     * visible.
     */
    public final void showLoading() {
        contentText.setText("");
        loadingImage.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(R.drawable.loading_gif).asGif().into(loadingImage);
    }

    /**
     * 展示全部文本内容
     */
    public final void showFullText(UIMessage<TextMessage> message) {
        message.setStreamFinish(true);
        contentText.setText(buildLinkText(contentText, message));
    }

    /**
     * 展示已举报提示
     */
    public final void showReportedText(UIMessage<TextMessage> message) {
        // The notice is grey and italic across its full length. Marking the message finished keeps
        // the stream flag consistent with the static text.
        message.setStreamFinish(true);
        CharSequence spannableString = new SpannableString("消息已举报 ");
        int grayColor = Color.parseColor("#A9A9A9");
        ((SpannableString) spannableString).setSpan(new ForegroundColorSpan(grayColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((SpannableString) spannableString).setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(spannableString);
    }

    /**
     * 展示消息文本，超长时折叠
     */
    public final void showMessageText(TextView textView, UIMessage<TextMessage> message) {
        // Own messages are never folded. A new feed-guide message folds by line count when the
        // session enables it, and any other message folds past 200 characters. Folded text is
        // rebuilt from toString(), so link and emotion spans are not kept in the folded state.
        message.setStreamFinish(true);
        CharSequence linkText = buildLinkText(textView, message);
        if (linkText == null) {
            linkText = "";
        }
        if (IMUIMsgUtils.isFromCurrentUser(message)) {
            textView.setText(linkText);
            return;
        }
        String showText = linkText.toString();
        // 新收到的 FeedGuide 卡片消息按行数折叠
        if (message.isFeedGuideTextMessage() && message.isNewReceivedFeedGuideMessage()) {
            if (sessionContext != null && sessionContext.isFeedGuideFoldEnabled()) {
                // More than 5 laid-out lines triggers folding. With folding disabled in the
                // session, the 200-character rule below applies instead.
                int lines = countLines(textView, showText);
                if (lines > 5) {
                    String shortText = truncateToLines(textView, showText);
                    setFoldedText(textView, shortText + "...\n");
                    return;
                }
                textView.setText(linkText);
                return;
            }
        }
        // Example: a 250-character text shows its first 200 characters, then "...", a line break
        // and the expand label.
        if (showText.length() > 200) {
            setFoldedText(textView, showText.substring(0, 200) + "...\n");
        } else {
            textView.setText(linkText);
        }
    }

    @Override
    public String getHistoryMsgFromNewMessage() {
        if (extensionJson != null) {
            try {
                String historyMsgList = extensionJson.getString("historyMsgList");
                if (TextUtils.isEmpty(historyMsgList) || historyMsgList.equals("[]")) {
                    return null;
                }

                return historyMsgList;
            } catch (Exception e) {
            }
        }

        return null;
    }

    public void openHistory(String historyMsgList) {
        if (sessionContext == null) {
            return;
        }
        // Dialog content prefers the raw message text and falls back to what the TextView
        // currently shows.
        CharSequence editTextContent = "";
        if (uiMessage.getRawMsg() != null) {
            editTextContent = uiMessage.getRawMsg().getText();
        }
        if (TextUtils.isEmpty(editTextContent) && contentText != null) {
            editTextContent = contentText.getText();
        }
        ResendDialogFragment.ResendDialogBuilder
                .create()
                .setMsgSlotId(msgSlotId)
                .setAgentName(sessionContext.getAgentInfo().name)
                .setAgentId(sessionContext.getAgentInfo().agentId)
                .setMsgId(String.valueOf(uiMessage.getRawMsg().getMsgId()))
                .setHistoryMsgList(historyMsgList)
                .setMsgContent(editTextContent)
                .build()
                .show((FragmentActivity) getContext(), "History");
    }

    public void openRewrite() {
        // Only a FragmentActivity context can host the dialog. The local contentText shadows the
        // field, so the field is reached through this.
        if (sessionContext != null && getContext() instanceof FragmentActivity) {
            String contentText = "";
            if (uiMessage.getRawMsg() != null) {
                contentText = uiMessage.getRawMsg().getText();
            }
            if (TextUtils.isEmpty(contentText) && this.contentText != null && this.contentText.getText() != null) {
                contentText = this.contentText.getText().toString();
            }
            RewriteDialogFragment.Builder
                    .create()
                    .setMsgId(String.valueOf(uiMessage.getRawMsg().getMsgId()))
                    .setAgentId(sessionContext.getAgentInfo().agentId)
                    .setAgentName(sessionContext.getAgentInfo().name)
                    .setMsgSlotId(msgSlotId)
                    .setMsgContent(contentText)
                    .setHistoryMsgList(getHistoryMsgFromNewMessage())
                    .build()
                    .show((FragmentActivity) getContext(), "IMBase_Rewrite");
        }
    }

    public final int countLines(TextView textView, String text) {
        // The text is laid out at the unscaled contentMaxWidth. Without a width it returns 4,
        // which never exceeds the 5-line fold threshold.
        if (contentMaxWidth > 0) {
            TextPaint textPaint = textView.getPaint();
            StaticLayout staticLayout = new StaticLayout(text, textPaint, contentMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            return staticLayout.getLineCount();
        }
        return 4;
    }

    public final String truncateToLines(TextView textView, String text) {
        if (contentMaxWidth > 0) {
            TextPaint textPaint = textView.getPaint();
            StaticLayout staticLayout = new StaticLayout(text, textPaint, contentMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            // getLineEnd(4) is the end offset of the fifth line, because line indexes start at 0.
            // Two more characters are then dropped; for example, if the fifth line ends at 150,
            // the first 148 characters are kept. Without a width the text is returned unchanged.
            int end = staticLayout.getLineEnd(4);
            return text.substring(0, end - 2);
        }
        return text;
    }

    public final void setFoldedText(TextView textView, String text) {
        try {
            Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.icon_arrow_down_gray);
            // The bounds start 10 px from the top, which lowers the icon against the baseline.
            icon.setBounds(0, 10, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);

            // The label is four characters followed by two spaces. The ExpandSpan covers the four
            // characters and the first space, offsets text.length() to text.length() + 5, and the
            // arrow ImageSpan replaces the second space, at text.length() + 5.
            String expandText = "点击展开  "; // 在末尾添加空格
            SpannableString spannableString = new SpannableString(text + expandText);
            spannableString.setSpan(imageSpan, text.length() + 5, text.length() + 5 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ExpandSpan foldClickSpan = new ExpandSpan(textView, uiMessage);
            spannableString.setSpan(foldClickSpan, text.length(), text.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannableString);
        } catch (Exception e) {
            // If building the label fails, for example because the drawable is missing, the
            // truncated text is shown without the expand control.
            textView.setText(text);
        }
    }

    @Override
    public void updateBottomNoLastFunctionBarView(ViewGroup parent, boolean isLastMsg) {
        // The badge is shown only for a pinned message when isLastMsg is true, and is removed in
        // every other case.
        if (isLastMsg && uiMessage.isPined()) {
            showBottomNoLastFunctionBarView(parent);
        } else {
            removeBottomNoLastFunctionBarViewFormParent();
        }
    }

    @Override
    public void updateBottomFunctionBar() {
        super.updateBottomFunctionBar();
        // 更新置顶菜单
        if (pinTextView != null) {
            // The pin label is visible only while the message is pinned.
            if (uiMessage.isPined()) {
                pinTextView.setVisibility(VISIBLE);
            } else {
                pinTextView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void removeBottomFunctionBarViewFormParent() {
        super.removeBottomFunctionBarViewFormParent();
        // Dropping the reference stops updateBottomFunctionBar from touching a label that is no
        // longer attached.
        pinTextView = null;
    }

    @Override
    public void removeBottomNoLastFunctionBarViewFormParent() {
        if (pinNotLastView != null) {
            removeSelfFormParent(pinNotLastView);
            pinNotLastView = null;
        }
    }

    /**
     * Times use the SNTP clock. With no addition, the message is late once its timestamp is more
     * than 60 s old; for example, a timestamp of 1,000,000 ms and now 1,061,000 ms give 61,000 >
     * 60,000, so it has timed out. With an addition, its sts is measured the same way. It returns
     * false without a message or addition object.
     */
    public boolean isTimedOut(UIMessage<TextMessage> message, String addition) {
        if (message == null) {
            return false;
        }
        long now_sts = SntpClock.currentTimeMillis();
        if (TextUtils.isEmpty(addition)) {
            long timeStamp = message.getTimeStamp();
            long diff = now_sts - timeStamp;
            return diff > 60 * 1000;
        }
        if (message.getMsgAddition() != null) {
            if (EnvUtils.isDebug()) {
                Log.e("WowDebug", "判断是否超时：" + message.getMsgAddition());
            }
            return now_sts - message.getMsgAddition().getSts() > 60 * 1000;
        }
        return false;
    }
}
