// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.ui;

/**
 * Colours and the back icon of the container.
 */
public class TitansUIManager {
    private int backgroundColor;
    private int titleBackgroundColor;
    private int backIconId;

    public void setBackgroudColor(int color) {
        this.backgroundColor = color;
    }

    public void setTitleBackgroudColor(int color) {
        this.titleBackgroundColor = color;
    }

    public void setBackIconId(int backIconId) {
        this.backIconId = backIconId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public int getBackIconId() {
        return backIconId;
    }
}
