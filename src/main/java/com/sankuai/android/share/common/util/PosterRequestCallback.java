/*
 * Handles the poster request reply on behalf of a PosterLoadRunnable. On success it does one of
 * two things, depending on the cached config type: it copies the returned image URL into the
 * bean's poster config, or it sets a returned trace object on the bean. It then posts an
 * ImageLoadRunnable to the poster handler. On failure it posts an ErrorToastRunnable and reports
 * the failure with the time elapsed since loadStartTime.
 */
package com.sankuai.android.share.common.util;

import android.text.TextUtils;

import com.sankuai.android.share.bean.PosterConfig;
import com.sankuai.android.share.bean.PosterFeatureType;
import com.sankuai.android.share.common.ShareFragmentUtils;
import com.sankuai.android.share.constant.ShareErrorCode;
import com.sankuai.android.share.request.ShareRequestCallback;

import org.json.JSONObject;

public class PosterRequestCallback implements ShareRequestCallback {

    public final PosterLoadRunnable loadRunnable;

    public PosterRequestCallback(PosterLoadRunnable loadRunnable) {
        this.loadRunnable = loadRunnable;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        try {
            // Type checks read the static config that hasPosterConfig set before the request. A
            // missing "posterImageUrl" key makes getString throw into the catch.
            if (PosterFeatureType.IMAGE.matches(PosterLoadTask.getPosterConfig().getType())) {
                String posterImageUrl = jsonObject.getString("posterImageUrl");
                PosterConfig posterConfig = loadRunnable.bean.getPosterConfig();
                // An empty URL leaves the bean's config untouched. When the bean has no config, a
                // new one is created so the URL is kept.
                if (!TextUtils.isEmpty(posterImageUrl)) {
                    if (posterConfig == null) {
                        posterConfig = new PosterConfig();
                        posterConfig.setPosterImageString(posterImageUrl);
                    } else {
                        posterConfig.setPosterImageString(posterImageUrl);
                    }
                    loadRunnable.bean.setPosterConfig(posterConfig);
                }
            }
            if (PosterFeatureType.TRACE.matches(PosterLoadTask.getPosterConfig().getType())) {
                JSONObject extraInfo = jsonObject.optJSONObject("extraInfo");
                JSONObject trace = new JSONObject();
                if (extraInfo != null) {
                    // optString gives an empty string when "trace" is absent, which is skipped; an
                    // invalid string makes the JSONObject constructor throw into the catch.
                    String traceContent = extraInfo.optString("trace");
                    if (!TextUtils.isEmpty(traceContent)) {
                        trace = new JSONObject(traceContent);
                    }
                }
                // An absent or empty trace leaves the bean's trace as it was.
                if (trace.length() > 0) {
                    loadRunnable.bean.setTrace(trace);
                }
            }
            PosterLoadTask.getPosterHandler().execute(new ImageLoadRunnable(this));
        } catch (Exception e) {
            ShareFragmentUtils.hideLoading(loadRunnable.activity.getSupportFragmentManager());
            PosterLoadTask.reportPosterPanelShow(loadRunnable.bean, false, System.currentTimeMillis() - PosterLoadTask.loadStartTime, ShareErrorCode.ErrorRequestFailException.code, ShareErrorCode.ErrorRequestFailException.message);
        }
    }

    @Override
    public void onFail(int code, String message) {
        // The dialog and snackbar work goes through the handler, while the failure report is sent
        // from the current thread.
        PosterLoadTask.getPosterHandler().execute(new ErrorToastRunnable(this, message));
        PosterLoadTask.reportPosterPanelShow(loadRunnable.bean, false, System.currentTimeMillis() - PosterLoadTask.loadStartTime, code, message);
    }
}
