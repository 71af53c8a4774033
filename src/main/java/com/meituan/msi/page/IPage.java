package com.meituan.msi.page;

public interface IPage {
    KeyBoardProvider getKeyBoardProvider();
}
