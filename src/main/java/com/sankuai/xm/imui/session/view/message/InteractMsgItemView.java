/*
 * Renders an interactive message: a title taken from the message extension's selectionInfo and,
 * when the message is the last one in the session, one tappable row for each entry of
 * selectionInfo.selectionList. updateContentData parses the extension, sizes the bubble through
 * adjustContentWidth and applyItemWidth, then builds each row with addSelectionItem. A tap runs
 * onInteractItemClick, which, by the entry's action, shares an image, sends text, opens the media
 * picker or resends an earlier text message, then reports the click. Messages sent from a row
 * carry an extension built by createInteractExtension from the original message's fields plus the
 * chosen entry.
 */
package com.sankuai.xm.imui.session.view.message;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.share.SharingActivity;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.lifecycle.ActivityLifecycleManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.entity.UserMessageSource;
import com.sankuai.xm.imui.common.processors.TextProcessors;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.session.AgentStatisticsReporter;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.integration.mediapicker.MediaResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractMsgItemView extends IMBaseMsgItemView<GeneralMessage> {

    /**
     * Title view; the max width that applyItemWidth sets on it is also the cap adjustContentWidth
     * uses for the title width.
     */
    public LinkTextView linkTextView;
    /**
     * Holds the selection rows; it is emptied at the start of every bind so rows from an earlier
     * message never pile up.
     */
    public ViewGroup container;

    public InteractMsgItemView(@NonNull Context context, float scaleRatio) {
        super(context, scaleRatio);
    }

    public InteractMsgItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.im_msg_interact_item_view;
    }

    @Override
    public void initContentView(View parentView) {
        this.linkTextView = parentView.findViewById(R.id.im_msg_default_text);
        container = parentView.findViewById(R.id.im_interact_container);
        setLinkTextViewListener(linkTextView);
        // Starting at wrap-content also sets the title's max width, which adjustContentWidth later
        // reads.
        applyItemWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final void addSelectionItem(JSONObject interactAllObj, JSONObject objSelectionList, JSONObject entity) {
        // Missing fields read as 0 for action and as empty strings for value and icon; an entry
        // without a value produces no row.
        final int action = entity.optInt("action");
        final String value = entity.optString("value");
        final String icon = entity.optString("icon");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        final FrameLayout parent = new FrameLayout(getContext());
        container.addView(parent);
        // Horizontal row padding uses the 12dp value from getVerticalPadding and vertical padding
        // a fixed 10dp; with the 14dp side margins, these are exactly what adjustContentWidth adds
        // to each item's text width, (14 + 12) * 2 scaled dp.
        final int hPadding = getVerticalPadding();
        final int vPadding = ViewUtils.dp2px(getContext(), 10);
        LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int verticalMargin = ViewUtils.dp2px(getContext(), 8);
        int horizontalMargin = getHorizontalPadding();
        parentLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
        parent.setPadding(hPadding, vPadding, hPadding, vPadding);
        parent.setLayoutParams(parentLayoutParams);
        parent.setBackgroundResource(R.drawable.bg_shape_rect_fad193);

        TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(getContext(), com.horcrux.svg.R.color.black));
        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The 24dp right margin keeps the text clear of the 16dp arrow pinned to the end of the
        // row.
        textLayoutParams.rightMargin = ViewUtils.dp2px(getContext(), 24);
        textView.setLayoutParams(textLayoutParams);

        ImageView arrow = new ImageView(getContext());
        int arrowWidth = ViewUtils.dp2px(getContext(), 16);
        FrameLayout.LayoutParams arrowLayoutParams = new FrameLayout.LayoutParams(arrowWidth, arrowWidth);
        arrowLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        arrow.setLayoutParams(arrowLayoutParams);
        if (TextUtils.isEmpty(icon)) {
            arrow.setImageResource(R.drawable.icon_send_black);
        } else {
            // A custom icon loads through Glide, with the default send icon shown while it loads
            // and on error.
            com.bumptech.glide.Glide.with(getContext()).load(icon).placeholder(R.drawable.icon_send_black).error(R.drawable.icon_send_black).into(arrow);
        }

        // The arrow is added before the text, so the text is drawn on top where they overlap.
        parent.addView(arrow);
        parent.addView(textView);
        // The listener captures this entry and the parsed extension objects, so a tap acts on the
        // data from the bind that created the row.
        parent.setOnClickListener(view -> onInteractItemClick(action, entity, interactAllObj, objSelectionList, value, view));
    }

    // Actions: 2 shares the image, 1 sends the value as text, 0 picks an image to send, 3 resends an earlier text message.
    private void onInteractItemClick(int action, JSONObject entity, JSONObject interactAllObj, JSONObject objSelectionList, String value, View view) {
        if (action == 2) {
            shareBabyImage(sessionContext, entity);
        } else if (action == 1) {
            // The sent text is the entry's value, and its extension records which selection was
            // chosen; the send result is only logged.
            TextMessage textMessage = MessageFactory.createTextMessage(value, createInteractExtension(interactAllObj, objSelectionList, entity, sessionContext));
            LogUtil.reportLoganWithTag("IMBaseMsgItemView", "retry::发送互动消息结果" + IMUIManager.getInstance().sendSimpleMessage(textMessage, sessionContext, false));
        } else if (action == 0) {
            pickImagesAndSend(interactAllObj, objSelectionList, entity);
        } else if (action == 3 && sessionContext != null) {
            // The entry's msgID names the message to resend; only a TextMessage found in the
            // session is resent, as a new message that copies its text and extension.
            long msgID = entity.optLong("msgID");
            UIMessage message = sessionContext.findMessage(msgID);
            if (message != null && message.getRawMsg() instanceof TextMessage) {
                TextMessage sourceText = (TextMessage) message.getRawMsg();
                TextMessage textMessage = new TextMessage();
                textMessage.setText(sourceText.getText());
                textMessage.setExtension(sourceText.getExtension());
                IMUIManager.getInstance().sendSimpleMessage(textMessage, sessionContext, false);
            }
        }
        // The click is reported for every action, even unknown ones, with an empty agent id when
        // no session or agent info is present.
        SessionContext currentContext = this.sessionContext;
        AgentStatisticsReporter.reportInteractMsgSelectionClick(this, currentContext != null && currentContext.getAgentInfo() != null ? currentContext.getAgentInfo().agentId : "", uiMessage.getRawMsg().getMsgId(), value, action);
    }

    public final JSONObject createInteractExtension(JSONObject interactAllObj, JSONObject objSelectionList, JSONObject entity, SessionContext sessionContext) {
        // Starts from the common extension for an interact selection item, then copies msgType,
        // agentType and transactionId from the top-level extension of the interactive message.
        JSONObject commonExt = MessageFactory.createCommonExtension(UserMessageSource.INTERACT_SELECTION_ITEM, sessionContext);

        try {
            commonExt.put("msgType", interactAllObj.optString("msgType"));
            commonExt.put("agentType", interactAllObj.optString("agentType"));
            commonExt.put("transactionId", interactAllObj.optString("transactionId"));

            JSONObject selectionInfo = new JSONObject();
            selectionInfo.put("selectionCode", objSelectionList.optString("selectionCode"));
            selectionInfo.put("selectionTitle", objSelectionList.optString("selectionTitle"));
            // selectionList holds only the tapped entry; e.g. from three entries, tapping the
            // second sends a one-element list with that entry.
            JSONArray selections = new JSONArray();
            selections.put(entity);
            selectionInfo.put("selectionList", selections);

            commonExt.put("selectionInfo", selectionInfo);
        } catch (JSONException ignore) {
        }
        // A JSONException keeps the fields added so far, and the extension is still returned.
        return commonExt;
    }

    public final void pickImagesAndSend(JSONObject interactAllObj, JSONObject objSelectionList, JSONObject entity) {
        // Opens the picker for one item of media type 1; results arrive later in the callback.
        com.sankuai.xm.integration.mediapicker.MediaPicker.with(getContext())
                .mediaType(1)
                .maxCount(1).pick(new Callback<List<MediaResult>>() {
                    @Override
                    public void onSuccess(List<MediaResult> data) {
                        if (CollectionUtils.isEmpty(data)) {
                            return;
                        }
                        // Builds one ImageMessage per usable result; results with no URI, an
                        // unresolvable path or another media type are dropped.
                        List<ImageMessage> messages = new ArrayList<>(data.size());
                        for (MediaResult result : data) {
                            if (result == null || result.getUri() == null) {
                                continue;
                            }
                            String path = FileUtils.getPath(getContext(), result.getUri());
                            if (path == null) {
                                continue;
                            }
                            if (result.getMediaType() == 1) {
                                // Each image gets its own extension, built at callback time with
                                // the view's current session context.
                                JSONObject commonExt = createExtensionFor(InteractMsgItemView.this, interactAllObj, objSelectionList, entity, getSessionContextOf(InteractMsgItemView.this));
                                messages.add(MessageFactory.createImageMessage(path, result.isOriginal(), commonExt));
                            }
                            // The path is logged even for results of another media type.
                            LogUtil.reportLoganWithTag("IMBaseMsgItemView", "PhotoPlugin，doPickImage, path = " + path);
                        }
                        // The collected list is sent even when every result was dropped.
                        IMUIManager.getInstance().sendSimpleMessages(messages, getSessionContextOf(InteractMsgItemView.this), false);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A picker failure only shows a toast and logs the code and message;
                        // nothing is sent.
                        ToastUtils.show(getContext(), R.string.xm_sdk_photo_gallery_open_failed);
                        LogUtil.reportLoganWithTag("IMBaseMsgItemView", "PhotoPlugin，doPickImage, code = " + code + ", info = " + msg);
                    }
                });
    }

    /**
     * Static accessors let the anonymous callback reach the view's members through an explicit
     * outer reference; the session context is read when called, not when the picker opened.
     */
    private static SessionContext getSessionContextOf(InteractMsgItemView t) {
        return t.sessionContext;
    }

    private static JSONObject createExtensionFor(InteractMsgItemView t, JSONObject interactAllObj, JSONObject objSelectionList, JSONObject entity, SessionContext sessionContext) {
        return t.createInteractExtension(interactAllObj, objSelectionList, entity, sessionContext);
    }

    public final CharSequence buildStyledText(TextView textView, String styledText) {
        // textView is used only for this null check; the text is styled without clickable spans at
        // the text-message size.
        if (textView == null) {
            return "";
        }
        return TextProcessors.getInstance()
                .builder()
                .clickable(false)
                .textSize(getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_text_msg_text_size))
                .process(styledText);
    }

    public final void shareBabyImage(SessionContext sessionContext, JSONObject entity) {
        // The topmost activity, not this view's context, hosts the share; with no activity or no
        // session nothing happens.
        Activity activity = ActivityLifecycleManager.getInstance().getTopActivity();
        if (activity == null || sessionContext == null) {
            return;
        }
        // A missing babyImgUrl yields an empty string, which is still passed on.
        String shareUrl = entity.optString("babyImgUrl");
        SharingActivity.sharePhoto(activity, sessionContext.getAgentInfo(), shareUrl, "c_smartassistant_w5ho3tjk");
    }

    // Widens the bubble so the longest selection item fits on one line.
    public final void adjustContentWidth(String title, JSONArray selectionList) {
        // The title is measured at 15dp and capped by the title's current max width, so
        // applyItemWidth must have run first, as initContentView ensures.
        float textWidth = Math.min(ViewUtils.getTextWidth(title, ViewUtils.dp2px(getContext(), 15)), linkTextView.getMaxWidth());
        int floatTextSize = ViewUtils.dp2px(getContext(), 16);
        // Row margins plus row padding on both sides: (14dp + 12dp) * 2, scaled by itemZoomRatio.
        int horizontalPadding = (getHorizontalPadding() + getVerticalPadding()) * 2;
        float maxNewWidth = textWidth;
        for (int i = 0; i < selectionList.length(); i++) {
            JSONObject selectionObj = selectionList.optJSONObject(i);
            if (selectionObj == null) {
                continue;
            }
            String value = selectionObj.optString("value");
            float maxWidth = ViewUtils.getTextWidth(value, floatTextSize) + horizontalPadding;
            maxNewWidth = Math.max(maxNewWidth, maxWidth);
        }
        // Example at zoom 1 and one pixel per dp: with a title of 200 and an item text measuring
        // 170, the item needs 170 + 52 = 222, so the bubble width becomes 222; if every item stays
        // at or under 200, the bubble wraps its content.
        if (maxNewWidth > textWidth) {
            applyItemWidth((int) maxNewWidth);
        } else {
            applyItemWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public final void applyItemWidth(int width) {
        // The max title width is the screen width minus 120dp, scaled by itemZoomRatio, and it is
        // recomputed on each call.
        int maxContent = (int) ((ViewUtils.getScreenWidth(getContext()) - (int) getResources().getDimension(R.dimen.dimen_120dp)) * itemZoomRatio);
        linkTextView.setMaxWidth(maxContent);
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getHorizontalPadding();
        // The 14dp scaled side margins match the row margins, so the title and the rows line up.
        textViewLayoutParams.setMargins(margin, 0, margin, 0);
        linkTextView.setLayoutParams(textViewLayoutParams);
    }

    @Override
    public void updateContentData(UIMessage<GeneralMessage> uiMessage) {
        container.removeAllViews();
        IMMessage message = uiMessage.getRawMsg();
        String extension = message.getExtension();
        try {
            // A malformed extension throws, is logged and blanks the title; the container has
            // already been emptied.
            JSONObject jsonObject = new JSONObject(extension);
            JSONObject objSelectionList = jsonObject.optJSONObject("selectionInfo");
            // Without selectionInfo the title is blanked and no rows are built.
            if (objSelectionList == null) {
                linkTextView.setText("");
                return;
            }
            String title = objSelectionList.optString("selectionTitle");
            linkTextView.setText(buildStyledText(linkTextView, title));
            SessionContext currentContext = this.sessionContext;
            // Rows appear only on the session's last message; older messages show just the title
            // at wrap-content width.
            if (currentContext != null && currentContext.isLastMessage(message.getMsgId())) {
                JSONArray selectionList = objSelectionList.optJSONArray("selectionList");
                // A missing selectionList keeps the title at wrap-content and leaves the
                // container's visibility as it was.
                if (selectionList == null) {
                    applyItemWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    return;
                }
                adjustContentWidth(title, selectionList);
                for (int i = 0; i < selectionList.length(); i++) {
                    JSONObject entity = selectionList.optJSONObject(i);
                    if (entity == null) {
                        continue;
                    }
                    addSelectionItem(jsonObject, objSelectionList, entity);
                }
                // The container is shown only if at least one entry produced a row, since entries
                // with empty values are skipped.
                if (container.getChildCount() > 0) {
                    container.setVisibility(VISIBLE);
                } else {
                    container.setVisibility(GONE);
                }
            } else {
                applyItemWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            linkTextView.setText("");
            // Only the raw extension is logged, not the exception.
            LogUtil.reportLoganWithTag("IMBaseMsgItemView", "InteractMsgItemView extension=" + extension);
        }
    }

    /**
     * 12dp scaled by itemZoomRatio; it also serves as the rows' horizontal padding.
     */
    public final int getVerticalPadding() {
       return (int) (ViewUtils.dp2px(getContext(), 12) * itemZoomRatio);
    }

    /**
     * 14dp scaled by itemZoomRatio; used for the title and row side margins.
     */
    public final int getHorizontalPadding() {
        return (int) (ViewUtils.dp2px(getContext(), 14) * itemZoomRatio);
    }

}
