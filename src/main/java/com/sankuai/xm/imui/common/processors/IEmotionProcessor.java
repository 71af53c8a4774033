/*
 * Contract for emotion processors used by EmotionManager. Besides plain process, it adds
 * processing bounded to an image size, span insertion that returns a cursor-safe offset, and
 * access to the emotion list.
 */
package com.sankuai.xm.imui.common.processors;

import androidx.annotation.NonNull;

import com.sankuai.xm.imui.common.entity.Emotion;

import java.util.List;

/**
 * 表情处理器: 把表情名替换为表情图片
 */
public interface IEmotionProcessor extends Processor {

    /**
     * @param maxSize 表情图片的边长, 0 为图片原始大小
     */
    @NonNull
    CharSequence process(@NonNull CharSequence text, int maxSize);

    /**
     * @return 调整后不落在表情中间的位置
     */
    int addSmileySpans(CharSequence text, int offset);

    List<Emotion> getEmotions();
}
