/*
 * Takes a piece of text and returns a char sequence, possibly styled.
 */
package com.sankuai.xm.imui.common.processors;

/**
 * 文本处理器, 把文本中的标记转成样式
 */
public interface Processor {

    CharSequence process(CharSequence text);
}
