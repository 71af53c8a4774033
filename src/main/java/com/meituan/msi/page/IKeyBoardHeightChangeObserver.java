package com.meituan.msi.page;

public interface IKeyBoardHeightChangeObserver {
    /**
     * The keyboard's new height (0 when it hides). Some observers implement it under its short
     * name c, which this hands on to.
     */
    default void onKeyBoardHeightChange(int height) {
        c(height);
    }

    default void c(int height) {
    }
}
