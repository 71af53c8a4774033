package com.meituan.msi.page;

public interface IPage {
    KeyBoardProvider getKeyBoardProvider();

    /**
     * Where a native view sits on the page, in px.
     */
    class ViewParams {
        public int left;
        public int top;
        public int width;
        public int height;
    }
}
