package com.sankuai.xm.imui.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组表情, 由表情 xml 解析而来
 */
public class Emotion {
    public String name;
    public int icon;
    /**
     * 1 为可插入文本的小表情
     */
    public int type;
    public boolean showName;
    public String extend;
    public final List<EmotionItem> items = new ArrayList<>();

    public static class EmotionItem {
        public String name;
        public int icon;
    }
}
