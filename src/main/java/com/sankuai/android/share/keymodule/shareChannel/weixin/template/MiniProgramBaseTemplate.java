/*
 * Shared base for mini-program share cards. A subclass inflates its views, loads an image into a
 * BitmapLoadTarget, and renders text plus image into a bitmap that goes to a
 * MiniProgramBitmapLoadListener. The order is fixed: the constructor runs initViews, requestImage
 * starts the load, and the target's Picasso callbacks either call renderContent or report failure.
 * The context field is shared by view inflation, image loading and the liveness check in the
 * target.
 */
package com.sankuai.android.share.keymodule.shareChannel.weixin.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.common.util.PosterFeatureFlags;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class MiniProgramBaseTemplate {
    public Context context;

    public MiniProgramBaseTemplate(Context context) {
        this.context = context;
        // initViews runs before the subclass constructor body and its field initializers. Subclass
        // view fields must therefore have no initializers, or those would overwrite what initViews
        // set.
        initViews();
    }

    public abstract void initViews();

    public abstract void requestImage(MiniProgramBaseBean data, MiniProgramBitmapLoadListener listener);

    public abstract void renderContent(MiniProgramBaseBean data, Bitmap bitmap, MiniProgramBitmapLoadListener
            listener);

    public interface MiniProgramBitmapLoadListener {
        void onBitmapLoadSuccess(Bitmap bitmap);

        void onBitmapLoadFailure();
    }

    /**
     * This is a non-static inner class, so it reads the outer template's context and calls that
     * template's renderContent.
     */
    public class BitmapLoadTarget implements Target {

        public MiniProgramBaseBean bean;
        public MiniProgramBitmapLoadListener listener;

        public BitmapLoadTarget(MiniProgramBaseBean bean, MiniProgramBitmapLoadListener listener) {
            this.bean = bean;
            this.listener = listener;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // With the switch on, results are only delivered while the hosting activity is alive
            if (PosterFeatureFlags.isEnabled("android_context_limit_control")) {
                // With the flag on, a context that is not an Activity, or an Activity that is
                // finishing, drops the callback, and the listener hears nothing at all.
                if (null != context && context instanceof Activity && !((Activity) context).isFinishing()) {
                    listener.onBitmapLoadFailure();
                }
            } else {
                listener.onBitmapLoadFailure();
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (PosterFeatureFlags.isEnabled("android_context_limit_control")) {
                if (null != context && context instanceof Activity && !((Activity) context).isFinishing()) {
                    renderContent(bean, bitmap, listener);
                }
            } else {
                renderContent(bean, bitmap, listener);
            }
        }
    }

    /**
     * Measures with UNSPECIFIED in both directions so the view takes its natural content size,
     * then lays it out at the origin with that size. It then draws the view into a new ARGB_4444
     * bitmap, which uses 2 bytes per pixel.
     */
    public Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap result = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);
        view.draw(canvas);
        return result;
    }
}
