/*
 * Shows an emotion message as its icon picture, or as a formatted text line naming the emotion
 * when no icon matches. updateContentData asks findEmotionIcon for a drawable resource id from the
 * emotion groups held by the processor given through setEmotionProcessor. Without a processor, or
 * with an empty group list, every lookup returns -1 and the text line is shown instead.
 */
package com.sankuai.xm.imui.session.view.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.meituan.like.android.R;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.entity.Emotion;
import com.sankuai.xm.imui.common.processors.IEmotionProcessor;
import com.sankuai.xm.imui.common.view.AdaptiveImageView;
import com.sankuai.xm.imui.session.entity.UIMessage;

public class EmotionMsgItemView extends IMBaseMsgItemView<EmotionMessage> {
    public AdaptiveImageView emotionImage;

    public TextView defaultText;

    public IEmotionProcessor emotionProcessor;

    public EmotionMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.xm_sdk_chatmsg_emotion_content;
    }

    public void setEmotionProcessor(IEmotionProcessor processor) {
        emotionProcessor = processor;
    }

    @Override
    public void initContentView(View view) {
        emotionImage = view.findViewById(R.id.xm_sdk_iv_chat_emotion);
        defaultText = view.findViewById(R.id.xm_sdk_tv_chat_emotion_default);
    }

    @Override
    public void updateContentData(UIMessage<EmotionMessage> message) {
        int emotionIcon = findEmotionIcon(message.getRawMsg());

        // -1 is the "not found" marker from findEmotionIcon. The text branch fills the string
        // resource with the message's emotion name.
        if (emotionIcon == -1) {
            defaultText.setVisibility(VISIBLE);
            emotionImage.setVisibility(GONE);
            defaultText.setText(getResources().getString(R.string.xm_sdk_msg_emotion_big, message.getRawMsg().getName()));
        } else {
            defaultText.setVisibility(GONE);
            emotionImage.setVisibility(VISIBLE);
            // The background is cleared so only the icon drawable is visible when a match is
            // found.
            emotionImage.setBackground(null);
            emotionImage.setImageResource(emotionIcon);
        }
    }

    /**
     * 根据表情message, 查找对应的表情icon, 找不到时返回-1
     */
    public final int findEmotionIcon(EmotionMessage emotionMsg) {
        if (emotionMsg == null || emotionProcessor == null || CollectionUtils.isEmpty(emotionProcessor.getEmotions())) {
            return -1;
        }
        for (Emotion emotion : emotionProcessor.getEmotions()) {
            // Groups that are null, have type 1 or have no items are skipped and never match.
            boolean checkEmotion = emotion != null && emotion.type != 1 && !CollectionUtils.isEmpty(emotion.items);
            if (!checkEmotion) {
                continue;
            }
            // A message with no group matches items in any group. A message with a group matches
            // only the group of the same name, so two groups sharing an item name are told apart
            // by group.
            boolean isValidPic = TextUtils.isEmpty(emotionMsg.getGroup()) || TextUtils.equals(emotion.name, emotionMsg.getGroup());
            if (!isValidPic) {
                continue;
            }

            for (Emotion.EmotionItem item : emotion.items) {
                if (item == null) {
                    continue;
                }
                boolean sameEmotion = TextUtils.equals(emotionMsg.getName(), item.name);
                if (sameEmotion) {
                    // The first matching item in list order wins. Later duplicates of the same
                    // name are never reached.
                    return item.icon;
                }
            }
        }
        return -1;
    }
}
