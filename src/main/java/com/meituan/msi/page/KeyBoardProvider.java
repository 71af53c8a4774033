package com.meituan.msi.page;

/**
 * A page's soft keyboard: who watches its height, and where the page's content sits.
 */
public interface KeyBoardProvider {
    void addObserver(IKeyBoardHeightChangeObserver observer);

    void removeObserver(IKeyBoardHeightChangeObserver observer);

    /**
     * Writes the page's position in the window into location (x, y).
     */
    void getPageLocation(int[] location);

    int getContentHeight();
}
