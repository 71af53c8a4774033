/*
 * The send button of the input panel: a click or an open reads the editor text and the panel's
 * audit-approved images, then sends one of three things. It sends a text message alone, an image
 * message alone, or an image message followed 200 ms later by a text message that carries the
 * image message's uuid. Input that is whitespace only and has no approved image is rejected with a
 * toast. Users who are not logged in are sent to login. A successful image send removes those
 * images from the panel, and a successful text send clears the editor.
 */
package com.sankuai.xm.imui.common.panel.plugin.banban;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ClickUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.passport.Passport;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.entity.UserMessageSource;
import com.sankuai.xm.imui.common.panel.BanbanSendPanelView;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.panel.plugin.api.IInputPlugin;
import com.sankuai.xm.imui.common.panel.plugin.view.imagebasket.BanbanImage;
import com.sankuai.xm.imui.common.util.MessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送扩展
 */
public class BanbanSendPlugin extends Plugin {
    private static final String TAG = "BanbanSendPlugin";
    public BanbanSendPlugin(Context context) {
        this(context, null);
    }

    public BanbanSendPlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BanbanSendPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The send button never takes focus from the other panel plugins.
        setPluginFocusable(false);
    }

    @Override
    public int getPluginIcon() {
        return R.drawable.icon_banban_send;
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.xm_sdk_btn_send);
    }

    /**
     * Opening the plugin sends at once, the same way a click does.
     */
    @Override
    public void onOpen() {
        sendMessage();
    }

    @Override
    public void initPluginView(View view) {
        super.initPluginView(view);
        // A click also calls sendMessage; its fast-double-click filter stops open and click from
        // sending twice in quick succession.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送
                sendMessage();
            }
        });
    }

    @Override
    public int pluginIconSize() {
        return ViewUtils.dp2px(getContext(), 22);
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        // Repeated taps that come too close together are dropped before anything is read or sent.
        if (ClickUtils.isFastDoubleClick(this)) {
            // 双击过滤
            LogUtil.reportLoganWithTag(TAG, "sendMessage FastDoubleClick");
            return;
        }

        // The text comes from the input plugin's EditText. Without an input plugin nothing is
        // sent.
        if (sendPanelView == null || sendPanelView.getSendPanelPlugin(IInputPlugin.class) == null) {
            return;
        }

        final EditText editText = sendPanelView.getSendPanelPlugin(IInputPlugin.class).getEditText();
        String text = editText.getText().toString();
        // Whitespace is removed only to test for emptiness; the text that gets sent keeps its
        // spaces. For example, "  hi " is checked as "hi" but sent as "  hi ".
        String fixedText = text.replaceAll("\\s","");

        // 获取图片
        List<BanbanImage> images = new ArrayList<>();
        if (sendPanelView instanceof BanbanSendPanelView) {
            List<BanbanImage> userInputImages = ((BanbanSendPanelView) sendPanelView).getUserInputImages();
            if (userInputImages != null && !userInputImages.isEmpty()) {
                // 过滤出审核通过的图片
                for (BanbanImage banbanImage : userInputImages) {
                    // Images that have not passed audit stay in the panel and are not sent.
                    if (banbanImage.isAuditSucceed()) {
                        images.add(banbanImage);
                    }
                }
            }
        }

        // The emptiness check runs before the login check, so a logged-out user with empty input
        // sees the toast instead of the login page.
        if (TextUtils.isEmpty(fixedText) && images.isEmpty()) {
            // 空消息
            ToastUtils.showToastRes(getContext(), R.string.xm_sdk_session_msg_tips_empty_message, Toast.LENGTH_SHORT);
            editText.setText(null);
        } else if (Passport.isLoggedIn()){
            // 发送消息
            if (images.isEmpty()) {
                // With no images, only a plain text message is sent.
                sendTextMessage(text, null, null);
            } else {
                if (TextUtils.isEmpty(fixedText)) {
                    // 纯图
                    sendImageMessage(images, null);
                } else {
                    // 图文
                    final String sendImageMsgUuid = sendImageMessage(images, text);
                    // The text half is sent only if the image message was accepted. It goes 200 ms
                    // later on the UI thread and carries the image message's uuid.
                    if (sendImageMsgUuid != null) {
                        UIHandlerUtils.runOnUiThreadDelayed(() -> {
                            sendTextMessage(text, images, sendImageMsgUuid);
                        }, 200);
                    }
                }
            }
        } else {
            Passport.startLogin(getContext(), "c_smartassistant_w5ho3tjk");
        }
    }


    private void sendTextMessage(String text, List<BanbanImage> images, String sendImageMsgUuid) {
        // With images, the message is built as an image-text message that carries the images'
        // online URLs and the linked uuid; otherwise a plain text message is built.
        TextMessage message;
        if (images != null && !images.isEmpty()) {
            // 提取图片的 OnlineUrl
            List<String> imageUrls = new ArrayList<>();
            for (BanbanImage banbanImage : images) {
                imageUrls.add(banbanImage.getOnlineUrl());
            }
            // 构造消息，传递图片 URL 列表
            message = MessageFactory.createTextMessageWithImage(getContext(), text, UserMessageSource.IMAGE_TEXT_INPUT,
                    sessionContext, imageUrls, sendImageMsgUuid);
        } else {
            message = MessageFactory.createTextMessage(getContext(), text, UserMessageSource.TEXT_INPUT, sessionContext);
        }
        int code = IMUIManager.getInstance().sendSimpleMessage(message, sessionContext, false);
        // Code 0 clears the editor and code 10002 shows the text-too-long toast. Any other code
        // gives no feedback here, and the text stays in the editor.
        if (code == 0) {
            sendPanelView.getSendPanelPlugin(IInputPlugin.class).getEditText().setText(null);
        } else if (code == 10002) {
            // 文本过长
            ToastUtils.showToastRes(getContext(), R.string.xm_sdk_session_msg_error_text_too_long, Toast.LENGTH_SHORT);
        }
    }


    private String sendImageMessage(List<BanbanImage> images, String inputText) {
        // The images travel in the extension JSON of a GeneralMessage. needReply is 1 for images
        // alone and 0 when text follows in a separate message, in which case the text is also
        // stored as inputText.
        GeneralMessage message = new GeneralMessage();

        JSONObject extObject = MessageFactory.createCommonExtension(UserMessageSource.IMAGE_TEXT_INPUT, sessionContext);
        List<String> imageList = new ArrayList<>();
        for (BanbanImage image : images) {
            imageList.add(image.getOnlineUrl());
        }

        try {
            extObject.put("msgType", "images");
            extObject.put("imageList", new JSONArray(imageList));
            if (TextUtils.isEmpty(inputText)) {
                extObject.put("needReply", 1);
            } else {
                extObject.put("inputText", inputText);
                extObject.put("needReply", 0);
            }
        } catch (JSONException e) {
            // A JSON error is only logged. The message is still sent with whatever fields were
            // already added.
            LogUtil.reportLoganWithTag(TAG, "sendImageMessage JSONException: " + e);
        }

        message.setExtension(extObject.toString());
        int code = IMUIManager.getInstance().sendSimpleMessage(message, sessionContext, false);
        // The cast on success holds because images can only be non-empty when sendPanelView is a
        // BanbanSendPanelView. On failure a toast is shown and null is returned, so the caller
        // does not send the text half.
        if (code == 0) {
            ((BanbanSendPanelView) sendPanelView).removeUserInputImages(images);
        } else {
            ToastUtils.showToastWithDuration(getContext(), "图片发送失败", Toast.LENGTH_SHORT);
            LogUtil.reportLoganWithTag(TAG, "sendImageMessage failed, code = " + code);
            return null;
        }
        // The uuid is returned only when the send succeeded.
        return message.getMsgUuid();
    }
}
