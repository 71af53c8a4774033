// Stand-in for the maker's risk verification SDK (Yoda): the look of its pages as a business sets it.
package com.meituan.android.yoda;

import org.json.JSONObject;

public class BusinessUIConfig {
    public int themeStyleId;
    public JSONObject configJson;
    public String naviBarTitle;
    public int faceShadeMode = -1;

    public static BusinessUIConfig create() {
        return new BusinessUIConfig();
    }

    public void setThemeStyleId(int themeStyleId) {
        this.themeStyleId = themeStyleId;
    }

    public void setConfigJson(JSONObject configJson) {
        this.configJson = configJson;
    }

    public void setNaviBarTitle(String naviBarTitle) {
        this.naviBarTitle = naviBarTitle;
    }

    public void setFaceShadeMode(int faceShadeMode) {
        this.faceShadeMode = faceShadeMode;
    }
}
