package com.meituan.msi.page;

public interface IKeyBoardHeightChangeObserver {
    void onKeyBoardHeightChange(int height);
}
