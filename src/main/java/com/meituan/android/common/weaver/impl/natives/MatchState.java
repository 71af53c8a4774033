package com.meituan.android.common.weaver.impl.natives;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayDeque;

/**
 * The regions of a page (slots) that views must cover for the page to count as drawn, and how many
 * of them are covered. The extra slot is tracked apart and does not count.
 */
public class MatchState {
    private static final ArrayDeque<Rect> RECT_POOL = new ArrayDeque<>();

    public final MatchSlot[] slots;
    public final MatchSlot extraSlot;
    public int matchCount;
    private final int width;
    private final int height;

    public MatchState(int width, int height, MatchSlot[] slots, MatchSlot extraSlot) {
        this.width = width;
        this.height = height;
        this.slots = slots;
        this.extraSlot = extraSlot;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static Rect obtainRect() {
        synchronized (RECT_POOL) {
            Rect rect = RECT_POOL.poll();
            return rect != null ? rect : new Rect();
        }
    }

    public static void releaseRect(Rect rect) {
        if (rect == null) {
            return;
        }
        rect.setEmpty();
        synchronized (RECT_POOL) {
            RECT_POOL.push(rect);
        }
    }

    /**
     * One region of the page; a view rect that contains it covers it.
     */
    public static class MatchSlot {
        public final Rect area;
        public boolean matched;
        public String tag;
        public View view;

        public MatchSlot(Rect area) {
            this.area = area;
        }

        public boolean matches(Rect rect) {
            return rect != null && rect.contains(area);
        }
    }
}
