package com.meituan.msi.page;

public interface IKeyBoardHeightChangeObserver {
    /**
     * The keyboard's new height (0 when it hides).
     */
    default void onKeyBoardHeightChange(int height) {
    }
}
