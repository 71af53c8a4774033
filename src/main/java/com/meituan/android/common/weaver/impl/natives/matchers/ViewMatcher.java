/*
 * Base for matchers that test views and record which slots of a MatchState they cover. Subclasses
 * override matches to decide whether a view qualifies. matchViewRect moves the view's hit
 * rectangle into the state's coordinates, and markSlots records the first view to hit each
 * selected slot and the extra slot.
 */
package com.meituan.android.common.weaver.impl.natives.matchers;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.android.common.weaver.impl.natives.MatchState;
import com.meituan.android.common.weaver.impl.natives.PagePathHelper;

import java.util.HashSet;

/**
 * 界面匹配器基类，用于界面比较的匹配器都继承本类
 */
public abstract class ViewMatcher {

    /**
     * Accumulates each view that newly filled a masked slot; this class never clears it, and reset
     * does nothing.
     */
    public HashSet<View> matchedViews = new HashSet<>();

    /**
     * 测试一个视图是否与本匹配器匹配。
     *
     * @param view 被测对象。
     * @return 返回 true 表示匹配；默认不匹配。
     */
    public boolean matches(View view, PagePathHelper pagePathHelper) {
        return false;
    }

    public void reset() {
    }

    /**
     * 标记匹配槽。掩码中选中的槽若尚未命中且与测试矩形匹配，则标记之；额外槽同样只标记一次。
     *
     * @param matchState 要更新的匹配状态。
     * @param rect       测试矩形区域。
     * @param mask       测试用槽位掩码，决定需要处理哪些槽。
     * @param tag        界面的 tag。
     * @param view       命中的界面对象。
     */
    public void markSlots(@NonNull MatchState matchState, @NonNull Rect rect, int mask, String tag, View view) {
        for (int i = 0; i < matchState.slots.length; ++i) {
            // Bit i of mask selects slot i, so a mask of 5 (binary 101) tests only slots 0 and 2.
            if ((mask & (1 << i)) == 0) {
                continue;
            }
            MatchState.MatchSlot slot = matchState.slots[i];
            // 槽未被命中时测试槽本身
            if (!slot.matched && slot.matches(rect)) {
                slot.matched = true;
                slot.tag = tag;
                slot.view = view;
                ++matchState.matchCount;
                matchedViews.add(view);
            }
        }
        // 额外槽只需要做一次匹配就可以了
        if (matchState.extraSlot.matched) {
            return;
        }
        if (matchState.extraSlot.matches(rect)) {
            matchState.extraSlot.matched = true;
            matchState.extraSlot.tag = tag;
            matchState.extraSlot.view = view;
        }
    }

    /**
     * 测试一个视图矩形与给定匹配状态的匹配情况。视图的命中区域按偏移量 offset 平移后再标记槽位。
     *
     * @param matchState 要测试的匹配状态。
     * @param view       要测试的视图。
     * @param offset     当前正在测试的视图的位置偏移量。
     * @param mask       参与比较的槽的掩码标记。
     * @return 始终返回 false。
     */
    public boolean matchViewRect(@NonNull MatchState matchState, @NonNull View view, @NonNull Rect offset, int mask) {
        Rect temp = MatchState.obtainRect();
        view.getHitRect(temp);
        // getHitRect is relative to the view's parent, and adding offset shifts it. For example,
        // hit rect (10, 20, 110, 70) with offset left 0 and top 200 gives (10, 220, 110, 270).
        temp.set(offset.left + temp.left, offset.top + temp.top, offset.left + temp.right, offset.top + temp.bottom);
        markSlots(matchState, temp, mask, null, view);
        MatchState.releaseRect(temp);
        return false;
    }

    public HashSet<View> getMatchedViews() {
        return matchedViews;
    }
}
