/*
 * Central access point for text styling. One process-wide emotion processor sits in a static
 * field, and each Builder wires that processor and a fresh LinkProcessor into its own
 * MarkUpParser. Callers take a new Builder through newBuilder or one of its aliases, set link
 * color, underline, schemes, text size and clickability, then call build or process. newBuilder
 * passes the field's current value, so the processor should be set, or created through
 * getEmotionProcessor, before builders are made. The subclasses EmotionProcessorFactory and
 * TextProcessors share the same static field.
 */
package com.sankuai.xm.imui.common.processors;

import android.content.Context;

import androidx.annotation.ColorInt;

import java.util.Collections;
import java.util.Set;

/**
 * 表情与文本样式处理的入口: 持有当前的表情处理器, 并给各类消息创建文本处理 Builder
 */
public class EmotionManager {
    private static final EmotionManager INSTANCE = new EmotionManager();
    /**
     * Static, so it is shared by INSTANCE and by every subclass instance; setEmotionProcessor on
     * any of them replaces it for all.
     */
    private static IEmotionProcessor emotionProcessor;

    public static EmotionManager getInstance() {
        return INSTANCE;
    }

    /**
     * 文本处理: 表情、链接与括号样式
     */
    public static class Builder implements Processor {
        /**
         * Each Builder owns its parser, so settings on one Builder never reach another.
         */
        private final MarkUpParser parser = new MarkUpParser();
        private final LinkProcessor linkProcessor = new LinkProcessor();

        public Builder(IEmotionProcessor emotionProcessor) {
            // The emotion processor is registered before the link processor, so the parser
            // receives them in that order.
            parser.addProcessor(emotionProcessor);
            parser.addProcessor(linkProcessor);
        }

        public Builder setLinkUnderline(boolean underline) {
            // Underline goes straight to this Builder's LinkProcessor, while color, schemes,
            // emotion size and clickability go through the parser.
            linkProcessor.setUnderline(underline);
            return this;
        }

        public Builder setUnderline(boolean underline) {
            return setLinkUnderline(underline);
        }

        public Builder setLinkColor(@ColorInt int color) {
            parser.setLinkColor(color);
            return this;
        }

        public Builder setLinkSchemes(Set<String> schemes) {
            parser.setLinkTargets(schemes);
            return this;
        }

        public Builder setLinkSchemas(Set<String> schemas) {
            return setLinkSchemes(schemas);
        }

        public Builder setLinkSchema(Set<String> schemas) {
            return setLinkSchemes(schemas);
        }

        /**
         * 文字大小 (px), 表情按此大小显示
         */
        public Builder setTextSize(int textSize) {
            parser.setEmotionSize(textSize);
            return this;
        }

        public Builder textSize(int textSize) {
            return setTextSize(textSize);
        }

        /**
         * false 时链接不可点击
         */
        public Builder clickable(boolean clickable) {
            parser.setLinkEnabled(clickable);
            return this;
        }

        @Override
        public CharSequence process(CharSequence text) {
            // Parses on every call with the Builder's current settings, so a setting changed later
            // applies to later calls.
            return parser.parse(text);
        }

        public CharSequence build(CharSequence text) {
            return process(text);
        }
    }

    public void setEmotionProcessor(IEmotionProcessor processor) {
        emotionProcessor = processor;
    }

    /**
     * 未设置时使用不含表情的处理器
     */
    public IEmotionProcessor getEmotionProcessor(Context context) {
        // With a null context the field is returned unchanged, possibly still null, and no default
        // is created. Once created, the same object is returned until setEmotionProcessor replaces
        // it.
        if (emotionProcessor == null && context != null) {
            // Default built with an empty emotion list, so it has no emotions to substitute.
            emotionProcessor = new EmotionProcessor(context, Collections.emptyList());
        }
        return emotionProcessor;
    }

    public IEmotionProcessor getProcessor(Context context) {
        return getEmotionProcessor(context);
    }

    public Builder newBuilder() {
        // Reads the static field without creating a default; call getEmotionProcessor first if the
        // processor may not be set yet.
        return new Builder(emotionProcessor);
    }

    public Builder builder() {
        return newBuilder();
    }

    /**
     * Text messages, event messages and getTextProcessor all get identically configured Builders;
     * each call returns a separate one.
     */
    public Builder forTextMessage() {
        return newBuilder();
    }

    public Builder forEventMessage() {
        return newBuilder();
    }

    public Processor getTextProcessor() {
        return newBuilder();
    }
}
