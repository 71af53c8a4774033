/*
 * Two UI-thread MSI calls under the "msc" environment restyle the page identified by the request.
 * One parses a color string and sets it as the page background. The other sets the background text
 * style, passing true only when textStyle is exactly "dark". Both look up the page by the index
 * taken from the ApiBean and report page-not-found when the lookup yields null.
 */
package com.meituan.msc.modules.api.msi.api;

import android.text.TextUtils;

import com.meituan.msc.common.utils.ColorUtils;
import com.meituan.msc.modules.api.msi.MSCApi;
import com.meituan.msc.modules.page.Page;
import com.meituan.msi.annotations.MsiApiEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;
import com.meituan.msi.bean.ApiBean;

@MsiApiEnv(name = "msc")
public class BackgroundApi extends MSCApi {
    @MsiApiMethod(name = "setBackgroundColor", onUiThread = true, request = BackgroundColorParams.class)
    public void setBackgroundColor(BackgroundColorParams params, ApiBean api) {
        int pageId = getPageIndex(api);
        Page page = getPage(pageId);
        if (page != null) {
            try {
                // Any exception from parsing or applying the color is reported as an illegal color
                // argument, so success is sent only after the color has been set.
                page.setBackgroundColor(ColorUtils.parseColor(params.backgroundColor));
                success(api);
            } catch (Exception e) {
                api.fail("illegal argument name: color");
            }
        } else {
            failPageNotFound(api, pageId);
        }
    }

    @MsiApiMethod(name = "setBackgroundTextStyle", onUiThread = true, request = BackgroundTextStyleParams.class)
    public void setBackgroundTextStyle(BackgroundTextStyleParams params, ApiBean api) {
        int pageId = getPageIndex(api);
        Page page = getPage(pageId);
        if (page != null) {
            // Null or any value other than exactly "dark" passes false.
            page.setBackgroundTextStyle(TextUtils.equals(params.textStyle, "dark"));
        } else {
            failPageNotFound(api, pageId);
            // Returning here keeps the success call below from firing after a failure has been
            // reported.
            return;
        }
        success(api);
    }

    @MsiSupport
    public static class BackgroundColorParams {
        public String backgroundColor;
    }

    @MsiSupport
    public static class BackgroundTextStyleParams {
        @MsiParamChecker(required = true)
        public String textStyle;
    }
}
