/*
 * Renders a bot or user text message, including streamed replies that arrive in pieces. On each
 * bind, updateContentData calls refreshMessage, which cancels pending typing work, parses the
 * message extension and picks one state: own message, reported message, timed-out placeholder,
 * full text, typewriter streaming, or loading animation. Typewriter mode posts one delayed
 * runnable per remaining character on mainHandler; each runnable reveals one more character
 * through showStreamChunk and saves progress on the UIMessage, so a later rebind resumes from
 * there. useSearch and extensionJson, set during refresh, are later read by the statistics and
 * history overrides.
 */
package com.sankuai.xm.imui.session.view.message.banban;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meituan.android.time.SntpClock;
import com.meituan.like.android.R;
import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.im.manager.tts.TtsMonitor;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.processors.EmotionManager;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.session.SessionStatistics;
import com.sankuai.xm.imui.session.adapter.common.impl.CommonAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.Set;

import org.json.JSONObject;

/**
 * 文本消息
 */
public class BanbanTextMsgItemView extends IMBaseMsgItemView<TextMessage> {

    /**
     * The loading views and textView are bound in initContentView; until then they are null, and
     * refreshMessage returns early.
     */
    public View loadingContainer;
    public TextView loadingText;
    public ImageView loadingImage;
    public LinkTextView textView;
    /**
     * True only when a parsed extension says the reply used web search; it gates the search
     * statistics and the loading caption.
     */
    public boolean useSearch;
    /**
     * Read once from remote config when the content view is set up, so a config change affects
     * only views created afterwards.
     */
    public boolean typewriterEnabled;
    public TextView pinView = null;
    public View noLastFunctionBarView = null;
    /**
     * Every typewriter runnable is posted here, so removeCallbacksAndMessages(null) cancels all
     * pending characters at once.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reset to null on each refresh and set only when the extension string parses as JSON.
     */
    public JSONObject extensionJson = null;

    public BanbanTextMsgItemView(Context context, float zoomRatio) {
        super(context, zoomRatio);
    }

    public BanbanTextMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BanbanTextMsgItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.im_msg_banban_text_item_view;
    }

    /**
     * Returns the historyMsgList string only when it is non-empty and not the literal "[]". A
     * missing key makes getString throw, which is caught, so the result is null, the same as when
     * no extension was parsed.
     */
    @Override
    public String getHistoryMsgFromNewMessage() {
        if (null != extensionJson) {
            try {
                String historyMsg = extensionJson.getString("historyMsgList");
                if (!TextUtils.isEmpty(historyMsg) && !historyMsg.equals("[]")) {
                    return historyMsg;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Left empty, so the pinned-last-message bar requested by updateBottomNoLastFunctionBarView
     * never appears for this view.
     */
    @Override
    public void showBottomNoLastFunctionBarView(ViewGroup functionBarLayout) {/* 不显示 */}

    /**
     * 刷新消息
     *
     * @param uiMessage
     */
    public void refreshMessage(UIMessage<TextMessage> uiMessage) {
        // 消息刷新说明，消息内容可能发生变化，移除 Runnable
        mainHandler.removeCallbacksAndMessages(null);
        // Per-message state is cleared first, so values from a previously bound message never leak
        // into this one when parsing fails or the extension is empty.
        extensionJson = null;
        useSearch = false;
        msgSlotId = null;

        // Guards against a bind before initContentView has looked up the views; only textView and
        // loadingImage are checked.
        if (null == textView || null == loadingImage) return;

        // 重置状态：隐藏加载视图
        loadingImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);

        // Own messages skip all stream handling and always show the full link-processed text.
        if (IMUIMsgUtils.isFromCurrentUser(uiMessage)) { // 己方消息
            showFinalText(uiMessage);

        } else if (uiMessage.isUserReported()) {// 已举报消息
            // Reported messages lose their function bar and show only a grey italic hint.
            removeBottomFunctionBarViewFormParent();
            showReportedHint(uiMessage);
        } else { // 对方消息
            String additionalJson;
            boolean isPlaceHolder = false;
            boolean isStream = false;
            String webLoadProgress;
            try {
                // The extension is read from the item's bound uiMessage field; an empty string
                // leaves the defaults: not stream, not placeholder, no search.
                additionalJson = this.uiMessage.getExtension();
                if (!TextUtils.isEmpty(additionalJson)) {
                    extensionJson = new JSONObject(additionalJson);
                    msgSlotId = extensionJson.optString("msgSlotId");
                    // msgSequenceType 2 marks a streamed reply and 1 a placeholder waiting for
                    // content; a missing key gives 0, so neither flag is set.
                    int mode = extensionJson.optInt("msgSequenceType");
                    isStream = mode == 2;
                    isPlaceHolder = mode == 1;
                    useSearch = extensionJson.optBoolean("isUseSearch", false);
                }
            } catch (Exception e) {
                // A malformed extension is reported and the message is treated as plain, since the
                // flags keep their false defaults.
                LogUtil.reportRaptor(BanbanTextMsgItemView.class, "BanbanTextMsgItemView", "TextMsgItemView exception：" + e.getMessage());
            }

            uiMessage.setPlaceholderMsg(isPlaceHolder);
            // streamContent is the text streamed so far from the message's addition data, possibly
            // empty.
            String streamContent = IMUIMsgUtils.getAdditionData(uiMessage);

            // A stream message with no content yet; it is shown as full text instead of a loading
            // state.
            boolean isWaiting = isStream && TextUtils.isEmpty(streamContent);

            // 是否超时
            if (isPlaceHolder && isTimeout(uiMessage, streamContent)) {
                if (TextUtils.isEmpty(streamContent)) {
                    textView.setText("不好意思，刚刚网络不太好");
                    LogUtil.reportLoganWithTag("BanbanTextMsgItemView", "②-1, msgUuid = " + uiMessage.getMsgUuid());
                } else {
                    textView.setText(streamContent);
                    LogUtil.reportLoganWithTag("BanbanTextMsgItemView", "②-2, msgUuid = " + uiMessage.getMsgUuid());
                }

                uiMessage.setStreamFinish(true);
                loadingContainer.setVisibility(View.GONE);
            }
            // 非占位消息，直接展示完整文本
            else if (!isPlaceHolder && (!uiMessage.isExpand() || !isStream || isWaiting)) {
                // Both paths mark the stream finished and render link text; renderTextTo also
                // turns a null result into an empty string.
                if (sessionContext == null) {
                    showFinalText(uiMessage);
                } else {
                    renderTextTo(textView, uiMessage);
                }
                LogUtil.reportLoganWithTag("BanbanTextMsgItemView", "①-1, msgUuid = " + uiMessage.getMsgUuid());
            }
            // 已展开的流式消息，流式输出已结束
            else if (!isPlaceHolder && uiMessage.isStreamFinish()) {
                showFinalText(uiMessage);
                LogUtil.reportLoganWithTag("BanbanTextMsgItemView", "①-2, msgUuid = " + uiMessage.getMsgUuid());
            }
            // 有流式数据的消息
            else if (!isPlaceHolder || !TextUtils.isEmpty(streamContent)) {
                if (typewriterEnabled) {              // 打字机模式，有流式数据就开始打字
                    // currentStreamSubStr is the prefix already typed on an earlier bind. For
                    // example, with "Hel" shown and streamContent "Hello", startIndex is 3 and two
                    // runnables are posted, at 0 ms and 100 ms, showing "Hell" and then "Hello".
                    String currentStreamSubStr = uiMessage.getCurrentStreamSubStr();
                    int startIndex = currentStreamSubStr.length();
                    if (streamContent.startsWith(currentStreamSubStr)) {
                        if (!TextUtils.isEmpty(currentStreamSubStr)) {
                            // Restores the already-typed prefix at once, so a rebind does not
                            // flash empty text before the next character.
                            textView.setText(currentStreamSubStr);
                        }
                        LogUtil.reportLoganWithTag("BanbanTextMsgItemView", "③-2, msgUuid = " + uiMessage.getMsgUuid());
                        String dataResidue = streamContent.substring(startIndex);
                        TtsMonitor.getInstance().onBotReply(uiMessage);
                        boolean isStreamMsg = isStream;
                        for (int i = 0; i < dataResidue.length(); i++) {
                            int btw = i;
                            mainHandler.postDelayed(() -> showStreamChunk(startIndex, btw, streamContent, uiMessage, isStreamMsg), i * 100L);
                        }
                    } else {
                        textView.setText(streamContent);
                        uiMessage.setStreamFinish(true);
                        LogUtil.reportLoganWithTag("BanbanTextMsgItemView", "④-1 展示兜底");
                        TtsMonitor.getInstance().onBotReply(uiMessage);
                    }
                } else {
                    TtsMonitor.getInstance().onBotReply(uiMessage);
                    LogUtil.reportLoganWithTag("BanbanTextMsgItemView", "③-3, msgUuid = " + uiMessage.getMsgUuid());
                    // Without typewriter mode a stream message jumps straight to its final link
                    // text, while a placeholder shows the raw streamed text and stays unfinished.
                    uiMessage.setStreamFinish(isStream);
                    if (isStream) {
                        showFinalText(uiMessage);
                    } else {
                        textView.setText(streamContent);
                    }
                    // Lets the session react to the content change at once, since the text has
                    // changed.
                    if (sessionContext != null) {
                        sessionContext.notifyContentChanged();
                    }
                }
            } else { // 加载占位
                // A placeholder with no content that has not yet timed out shows the animated
                // loading state.
                uiMessage.setStreamFinish(false);
                showLoading();
                if (useSearch) { // 联网查询
                    loadingText.setVisibility(View.VISIBLE);
                    // extensionJson is non-null here, because useSearch can only become true after
                    // the extension parsed.
                    webLoadProgress = extensionJson.optString("searchIngText", "");
                    loadingText.setText(webLoadProgress);
                    LogUtil.reportLoganWithTag("BanbanTextMsgItemView", "③-1 小美联网, msgUuid = " + uiMessage.getMsgUuid());
                } else { // 普通消息
                    loadingText.setVisibility(View.GONE);
                    LogUtil.reportLoganWithTag("BanbanTextMsgItemView", "③-1, 正常消息, msgUuid = " + uiMessage.getMsgUuid());
                }
            }
        }
    }

    // 渲染文本
    public final void renderTextTo(TextView viewToRender, UIMessage<TextMessage> uiMessage) {
        // Marks the stream finished before building text, so later binds of this message take the
        // full-text path.
        uiMessage.setStreamFinish(true);
        CharSequence spannable = buildLinkText(viewToRender, uiMessage);
        viewToRender.setText(null == spannable ? "" : spannable);
    }

    /**
     * Runs on the main thread, once per character. It shows the first startIndex + offset + 1
     * characters and stores them as progress. Only a stream message that reaches the full length
     * is marked finished and reported to the session; placeholders stay unfinished here.
     */
    private void showStreamChunk(int startIndex, int offset, String streamData, UIMessage<TextMessage> uiMessage, boolean isStream) {
        Context context = getContext();
        if (null == context) {
            // With no context the view can no longer draw, so all remaining characters are
            // dropped.
            mainHandler.removeCallbacksAndMessages(null);
            return;
        }
        String subStr = streamData.substring(0, startIndex + offset + 1);
        textView.setText(subStr);
        uiMessage.setCurrentStreamSubStr(subStr);
        boolean isFinish = isStream && subStr.length() >= streamData.length();
        uiMessage.setStreamFinish(isFinish);
        if (null != sessionContext) {
            sessionContext.notifyContentChanged();

            if (isFinish) {
                sessionContext.updateStreamFinish(uiMessage.getMsgUuid(), true);
            }
        }
    }

    @Override
    public void initContentView(View contentView) {
        loadingContainer = contentView.findViewById(R.id.loading_container);
        loadingText = contentView.findViewById(R.id.loading_text);
        loadingImage = contentView.findViewById(R.id.loading_image);
        textView = contentView.findViewById(R.id.im_msg_default_text);
        setLinkTextViewListener(textView);
        // The text is kept narrower than the screen by 120dp, then scaled by the zoom ratio. For
        // example, on a 1080px screen at 3x density with a zoom of 1.0: 1080 − 360 gives a 720px
        // maximum width.
        int uiScreenWidth = ViewUtils.getScreenWidth(getContext()) - (int) getResources().getDimension(R.dimen.dimen_120dp);
        uiScreenWidth = (int) (uiScreenWidth * itemZoomRatio);
        textView.setMaxWidth(uiScreenWidth);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 16dp horizontal and 10dp vertical are scaled by the same zoom ratio, so the
        // bubble spacing shrinks along with the text.
        int textViewPaddingHorizontal = (int) (getResources().getDimension(R.dimen.dimen_16dp) * itemZoomRatio);
        int textViewPaddingVertical = (int) (getResources().getDimension(R.dimen.dimen_10dp) * itemZoomRatio);
        lp.setMargins(textViewPaddingHorizontal, textViewPaddingVertical, textViewPaddingHorizontal, textViewPaddingVertical);
        textView.setLayoutParams(lp);
        typewriterEnabled = WowAndroidHornConfigManager.getInstance()
                .getBoolean("enable_typewriter_effect", false);
    }

    @Override
    public void initLinkTextViewStyle(TextView tv) {
        super.initLinkTextViewStyle(tv);
        if (tv != null) {
            // Overrides the base style with a fixed dark color, plus extra line spacing and text
            // size taken from dimensions in pixels and scaled by the zoom ratio.
            tv.setTextColor(Color.parseColor("#111111"));
            tv.setLineSpacing(getResources().getDimensionPixelSize(R.dimen.banban_text_msg_extra_line_space) * itemZoomRatio, 1.0f);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.banban_text_msg_text_size) * itemZoomRatio);
        }
    }

    /**
     * 判断消息是否已超时
     *
     * @param uiMessage
     * @param streamContent
     */
    public boolean isTimeout(UIMessage<TextMessage> uiMessage, String streamContent) {
        if (null == uiMessage) {
            return false;
        }

        // Uses the SNTP-corrected clock, so a wrong device clock does not skew the 60-second
        // limit.
        long now = SntpClock.currentTimeMillis();

        // With no content, age is measured from the message timestamp; with content, it is
        // measured from the addition's sts. If content exists but there is no addition, the
        // message never times out.
        if (TextUtils.isEmpty(streamContent)) {
            return now - uiMessage.getTimeStamp() > 60 * 1000L;
        } else {
            if (null != uiMessage.getMsgAddition()) {
                if (EnvUtils.isDebug()) {
                    Log.e("WowDebug", "判断是否超时：" + uiMessage.getMsgAddition());
                }
                return now - uiMessage.getMsgAddition().getSts() > 60 * 1000L;
            }
        }

        return false;
    }

    /**
     * 构建文本，处理链接
     *
     * @param viewToRender
     * @param uiMessage
     * @return
     */
    public CharSequence buildLinkText(TextView viewToRender, UIMessage<TextMessage> uiMessage) {
        if (null != viewToRender || null != uiMessage) {
            // A missing raw message or text gives an empty string rather than null.
            if (uiMessage.getRawMsg() == null) return "";
            String text = uiMessage.getRawMsg().getText();
            if (text == null) return "";
            int linkColor = CommonAdapter.getInstance().getLinkColor(getContext(), uiMessage);
            boolean showUnderLine = CommonAdapter.getInstance().hasLinkTextUnderLine(uiMessage);
            Set<String> customLinkSchemes = CommonAdapter.getInstance().getTextLinkSchema();
            // The link color, underline flag and schemes come from CommonAdapter for this message;
            // the text size used here is the generic text-message dimension.
            CharSequence stringBuilder = EmotionManager.getInstance().forTextMessage().setLinkUnderline(showUnderLine).setLinkColor(linkColor)
                    .setLinkSchemes(customLinkSchemes).setTextSize(getContext().getResources()
                            .getDimensionPixelSize(R.dimen.xm_sdk_text_msg_text_size)).process(text);
            return stringBuilder;
        } else {
            return "";
        }
    }

    /**
     * Clears the text so old content does not show beside the animated loading image.
     */
    public final void showLoading() {
        textView.setText("");
        loadingImage.setVisibility(VISIBLE);
        loadingContainer.setVisibility(View.VISIBLE);
        Glide.with(getContext())
                .load(R.drawable.loading_gif)
                .asGif()
                .into(loadingImage);
    }

    /**
     * Always renders the raw message text, not the streamed content, and marks the stream
     * finished.
     */
    public final void showFinalText(UIMessage<TextMessage> uiMessage) {
        uiMessage.setStreamFinish(true);
        CharSequence api2Text = buildLinkText(textView, uiMessage);
        textView.setText(api2Text);
    }

    /**
     * The hint is grey and italic across its whole length, and the stream is marked finished so it
     * is never animated.
     */
    public final void showReportedHint(UIMessage<TextMessage> uiMessage) {
        uiMessage.setStreamFinish(true);
        SpannableString sp = new SpannableString("消息已举报 ");
        int  colorSecondaryLabel = Color.parseColor("#A9A9A9");
        sp.setSpan(new ForegroundColorSpan(colorSecondaryLabel), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.ITALIC), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }

    @Override
    public void onContentClick(View v) {
        // A content tap also updates the message's selection state after the base handling.
        super.onContentClick(v);
        onMsgSelectStatusChange();
    }

    @Override
    public void removeBottomFunctionBarViewFormParent() {
        super.removeBottomFunctionBarViewFormParent();
        // The pin view belongs to the bar just removed, so the reference is dropped;
        // updateBottomFunctionBar then skips it.
        pinView = null;
    }

    @Override
    public void removeBottomNoLastFunctionBarViewFormParent() {
        if (noLastFunctionBarView != null) {
            removeSelfFormParent(noLastFunctionBarView);
            noLastFunctionBarView = null;
        }
    }

    @Override
    public void reportClickLinkStatistics() {
        // Link clicks are counted only for messages whose reply used web search.
        if (uiMessage != null
                && uiMessage.getRawMsg() != null && useSearch) {
            SessionStatistics.reportSearchLinkClick(
                    this,
                    sessionContext,
                    String.valueOf(uiMessage.getRawMsg().getMsgId()));
        }
    }

    @Override
    public void reportShowStatistics(UIMessage<?> uiMessage) {

        // The exposed flag is set before the search check, so a message counts as exposed even
        // when nothing is reported, and a later call on the same message reports nothing.
        if (!uiMessage.isExposed() && uiMessage.getRawMsg() != null) {
            uiMessage.setExposed(true);
            if (useSearch) {
                SessionStatistics.reportSearchMsgShow(
                        this,
                        sessionContext,
                        String.valueOf(uiMessage.getRawMsg().getMsgId()));
            }
        }
    }

    @Override
    public void updateBottomFunctionBar() {
        super.updateBottomFunctionBar();
        if (pinView != null) {
            if (uiMessage.isPined()) {
                pinView.setVisibility(VISIBLE);
            } else {
                pinView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void updateBottomNoLastFunctionBarView(ViewGroup containerLayout, boolean isLastMessage) {
        // Only the last message, when pinned, asks for the extra bar; any other message has it
        // removed.
        if (isLastMessage && uiMessage.isPined()) {
            showBottomNoLastFunctionBarView(containerLayout);
        } else {
            removeBottomNoLastFunctionBarViewFormParent();
        }
    }

    @Override
    public void updateContentData(UIMessage<TextMessage> msg) {
        // The content is refreshed first, then the view style is applied.
        refreshMessage(msg);
        initLinkTextViewStyle(textView);
    }

    @Override
    public boolean shouldShowTimestampView() {
        return true;
    }

    @Override
    public boolean isEnableShowBottomFunctionBarView() {
        return false;
    }

    @Override
    public void updateContentLayoutWidth(boolean shouldShowFunctionBar) {
        if (textView != null) {
            // Reserves 180dp when the function bar is shown, so the bar fits under short replies;
            // otherwise there is no minimum.
            int minWidth = shouldShowFunctionBar ? ViewUtils.dp2px(getContext(), 180.0F) : 0;
            textView.setMinWidth(minWidth);
        }

        // The function-bar show event is sent once per message, guarded by the
        // isExposedFunctionBar flag, and only when session params exist.
        if (shouldShowFunctionBar && !uiMessage.isExposedFunctionBar()) {
            uiMessage.setExposedFunctionBar(true);
            if (sessionContext != null
                    && sessionContext.getSessionParams() != null) {
                SessionStatistics.reportFunctionBarShow(
                        this,
                        sessionContext.getSessionParams().agentId,
                        uiMessage.getMsgID()
                );
            }
        }
    }

    @Override
    public float getItemPaddingHorizontal() {
        return getResources().getDimension(R.dimen.dimen_10dp);
    }

    @Override
    public float getItemPaddingTop() {
        return getResources().getDimension(R.dimen.dimen_18dp);
    }

}
