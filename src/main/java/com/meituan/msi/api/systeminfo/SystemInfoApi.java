package com.meituan.msi.api.systeminfo;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.meituan.msi.MSIAppContext;
import com.meituan.msi.util.OrientationUtils;

/**
 * Window and screen metrics, as the systemInfo family reports them.
 */
public class SystemInfoApi {
    /**
     * Lets a container correct the window it reports (e.g. without its own title bar).
     */
    public interface WindowInfoCallback {
        void onWindowInfo(WindowInfoChangeResponse windowInfo);
    }

    /**
     * The window is the activity's content area, or windowRect when given; without an activity
     * it is the whole screen. pageId is not used to pick a page here.
     */
    public static WindowInfoChangeResponse getWindowInfo(Activity activity, WindowInfoCallback callback, int pageId, Rect windowRect) {
        DisplayMetrics metrics = activity != null ? activity.getResources().getDisplayMetrics()
                : MSIAppContext.getContext().getResources().getDisplayMetrics();
        Configuration configuration = activity != null ? activity.getResources().getConfiguration()
                : MSIAppContext.getContext().getResources().getConfiguration();
        float density = metrics.density <= 0 ? 1 : metrics.density;
        int windowWidthPx = metrics.widthPixels;
        int windowHeightPx = metrics.heightPixels;
        if (windowRect != null) {
            windowWidthPx = windowRect.width();
            windowHeightPx = windowRect.height();
        } else if (activity != null && activity.getWindow() != null) {
            View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
                windowWidthPx = content.getWidth();
                windowHeightPx = content.getHeight();
            }
        }
        WindowInfoChangeResponse response = new WindowInfoChangeResponse();
        response.pixelRatio = density;
        response.screenWidth = Math.round(metrics.widthPixels / density);
        response.screenHeight = Math.round(metrics.heightPixels / density);
        response.windowWidth = Math.round(windowWidthPx / density);
        response.windowHeight = Math.round(windowHeightPx / density);
        response.orientation = OrientationUtils.convertOrientation(configuration.orientation);
        WindowInfoMtParam mt = new WindowInfoMtParam();
        mt.realWindowHeight = windowHeightPx;
        mt.screenFontScale = configuration.fontScale;
        mt.windowFontScale = configuration.fontScale;
        mt.windowPixelRatio = density;
        response._mt = mt;
        if (callback != null) {
            callback.onWindowInfo(response);
        }
        return response;
    }
}
