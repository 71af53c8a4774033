/*
 * One instance, built when the class loads, is shared by every caller.
 */
package com.sankuai.xm.imui.common.processors;

/**
 * EmotionManager 的另一个入口名
 */
public class TextProcessors extends EmotionManager {
    private static final TextProcessors INSTANCE = new TextProcessors();

    public static TextProcessors getInstance() {
        return INSTANCE;
    }
}
