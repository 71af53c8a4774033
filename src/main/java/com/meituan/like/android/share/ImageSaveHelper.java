/*
 * Renders views into PNG bitmaps and stores them either as files in an app cache directory or in
 * the system image gallery, wrapping each save in an RxJava 1 Observable that emits the resulting
 * path or URL once. The create* factories build Observables whose subscribe functions call the
 * synchronous savers and turn an empty result into onError. The savers share one pipeline:
 * captureViewBitmap or ScreenshotUtils produces the bitmap, resolveImagePath makes sure the
 * directory exists, and writeBitmapToFile compresses it to disk. clearShareCache deletes the files
 * under SHARE_CACHE_DIR on the io scheduler.
 */
package com.meituan.like.android.share;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ScreenshotUtils;
import com.meituan.like.android.common.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageSaveHelper {

    /**
     * Resolved once, when the class loads, from the application context, so MainApplication must
     * already hold its context before this class is first used. It is the default target for
     * sharing images and the fallback when the external files directory is unavailable.
     */
    public static final String SHARE_CACHE_DIR = MainApplication.getAppContext().getCacheDir() + "/share_external_files";

    /**
     * Nothing runs until subscription, and saving then happens on whatever scheduler the caller
     * subscribes on. The fixed file name screen_shot.png means each capture overwrites the
     * previous one.
     */
    public static Observable<String> createScreenShotObservable(final View view) {
        return Observable.create(subscriber -> saveScreenShotView(view, subscriber));
    }

    public static Observable<String> createSharingImageObservable(final View view) {
        return createSharingImageObservable(view, false);
    }

    public static Observable<String> createSharingImageObservable(final View view, boolean includeTimestamp) {
        return createSharingImageObservable(view, includeTimestamp, false);
    }

    /**
     * For a RecyclerView the bitmap is captured and written right away, on the calling thread,
     * when this method is called, and the Observable only replays the resulting path. Other views
     * are saved lazily at subscription. In both cases a failed save reaches the subscriber as the
     * generic error created here, because saveSharingImageAsync logs and drops the underlying
     * exception.
     */
    public static Observable<String> createSharingImageObservable(final View view, boolean includeTimestamp, boolean saveToExternal) {
        Throwable error = new Exception("SaveSharingImageView failed.");
        if (view instanceof RecyclerView) {
            String path = saveSharingImage(view, includeTimestamp, saveToExternal);
            return Observable.create(subscriber -> ImageSaveHelper.emitSavedPath(path, error, subscriber));
        }
        return Observable.create(subscriber -> saveSharingImageAsync(view, includeTimestamp, saveToExternal, error, subscriber));
    }

    public static Observable<String> createScreenShotObservable(final Context context, final View view) {
        return Observable.create(subscriber -> saveScreenShotToMediaStore(context, view, subscriber));
    }

    /**
     * The subscription is not kept, and the emitted Boolean is always true, so callers get no
     * signal of whether the deletion succeeded.
     */
    public static void clearShareCache() {
        Observable.<Boolean>create(ImageSaveHelper::clearShareCacheAsync)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Exceptions thrown by saveScreenShot are passed to the subscriber. A null path with no
     * exception, from a bitmap or directory failure, gets the generic message instead.
     */
    public static void saveScreenShotView(View view, Subscriber<? super String> subscriber) {
        if (subscriber.isUnsubscribed()) {
            return;
        }

        subscriber.onStart();
        String path = null;
        Exception error = new Exception("SaveScreenShotView failed.");
        try {
            path = saveScreenShot(view);
        } catch (Exception e) {
            error = e;
        }

        if (TextUtils.isEmpty(path)) {
            subscriber.onError(error);
        } else {
            subscriber.onNext(path);
            subscriber.onCompleted();
        }
    }

    /**
     * The path was computed before subscription. This method only maps a null or empty path to
     * onError, and otherwise emits the path once and completes.
     */
    public static void emitSavedPath(String path, Throwable error, Subscriber<? super String> subscriber) {
        if (subscriber.isUnsubscribed()) {
            return;
        }

        subscriber.onStart();
        if (TextUtils.isEmpty(path)) {
            subscriber.onError(error);
        } else {
            subscriber.onNext(path);
            subscriber.onCompleted();
        }
    }

    /**
     * Unlike saveScreenShotView, the caught exception is only logged, and the subscriber always
     * receives the error passed in.
     */
    public static void saveSharingImageAsync(View view, boolean includeTimestamp, boolean saveToExternal, Throwable error, Subscriber<? super String> subscriber) {
        if (subscriber.isUnsubscribed()) {
            return;
        }

        subscriber.onStart();
        String path = null;
        try {
            path = saveSharingImage(view, includeTimestamp, saveToExternal);
        } catch (Exception e) {
            LogUtil.logDebug("ImageSaveHelper: asyncSaveSharingImageView error " + e);
        }

        if (TextUtils.isEmpty(path)) {
            subscriber.onError(error);
        } else {
            subscriber.onNext(path);
            subscriber.onCompleted();
        }
    }

    /**
     * Emits the content URL string returned by the media store, not a file path.
     */
    public static void saveScreenShotToMediaStore(Context context, View view, Subscriber<? super String> subscriber) {
        if (subscriber.isUnsubscribed()) {
            return;
        }

        subscriber.onStart();
        String path = null;
        Exception error = new Exception("SaveScreenShotView failed.");
        try {
            path = insertScreenShotToMediaStore(context, view);
        } catch (Exception e) {
            error = e;
        }

        if (TextUtils.isEmpty(path)) {
            subscriber.onError(error);
        } else {
            subscriber.onNext(path);
            subscriber.onCompleted();
        }
    }

    /**
     * Exceptions from deletion are logged and never forwarded, so onNext(true) and onCompleted run
     * on every path after onStart.
     */
    public static void clearShareCacheAsync(Subscriber<? super Boolean> subscriber) {
        if (subscriber.isUnsubscribed()) {
            return;
        }

        subscriber.onStart();
        try {
            File dir = new File(SHARE_CACHE_DIR);
            deleteRecursively(dir);
            LogUtil.reportLoganWithTag("ImageSaveHelper: ", "清空分享图片缓存: 全部文件删除完成");
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("ImageSaveHelper: ", "清空分享图片缓存: 删除全部文件出错: " + e.getLocalizedMessage());
        }

        subscriber.onNext(true);
        subscriber.onCompleted();
    }

    public static String saveScreenShot(View view) {
        Bitmap bitmap = captureViewBitmap(view);
        if (bitmap == null) {
            LogUtil.reportLoganWithTag("ImageSaveHelper: ", "生成Bitmap失败");
            return null;
        }

        String path = resolveImagePath("screen_shot.png", false);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return writeBitmapToFile(bitmap, path);
    }

    public static String saveSharingImage(View view, boolean includeTimestamp, boolean saveToExternal) {
        Bitmap bitmap;
        if (view instanceof RecyclerView) {
            bitmap = ScreenshotUtils.shotRecyclerView((RecyclerView) view);
        } else {
            bitmap = captureViewBitmap(view);
        }
        if (bitmap == null) {
            LogUtil.reportLoganWithTag("ImageSaveHelper: ", "生成Bitmap失败");
            return null;
        }

        // With includeTimestamp false, every share reuses shared_image_from_like.png and
        // overwrites the last one. With true, System.currentTimeMillis() is appended so that
        // successive saves get distinct files.
        String path = resolveImagePath(includeTimestamp ?
                "shared_image_from_like_" + System.currentTimeMillis() + ".png" :
                "shared_image_from_like.png", saveToExternal);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return writeBitmapToFile(bitmap, path);
    }

    /**
     * Creates the target directory when it is missing. If a regular file occupies that path,
     * mkdirs fails and null is returned. The returned path is only a name; the file itself is
     * created later by writeBitmapToFile.
     */
    public static String resolveImagePath(String fileName, boolean saveToExternal) {
        File dir = new File(saveToExternal ? getExternalCacheDirPath() : SHARE_CACHE_DIR);
        if (!dir.exists() || !dir.isDirectory()) {
            if (!dir.mkdirs()) {
                LogUtil.reportLoganWithTag("ImageSaveHelper: ", "创建文件目录失败, fileName = " + fileName);
                return null;
            }
        }

        return dir.getPath() + File.separator + fileName;
    }

    /**
     * Returns the same path on success and null when opening or closing the stream throws, or when
     * compressing throws, so callers only need an emptiness check. The quality value 100 has no
     * effect on the lossless PNG format.
     */
    public static String writeBitmapToFile(Bitmap bitmap, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            path = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failed close means the file may be incomplete
                    path = null;
                }
            }
        }
        return path;
    }

    /**
     * getExternalFilesDir can return null when shared storage is not available. The internal share
     * cache is used in that case, so saveToExternal is a preference rather than a guarantee.
     */
    public static String getExternalCacheDirPath() {
        File externalDir = MainApplication.getAppContext().getExternalFilesDir(null);
        if (externalDir != null) {
            return externalDir.getPath();
        }
        return SHARE_CACHE_DIR;
    }

    /**
     * The current time in milliseconds is used as the title, so repeated saves produce distinct
     * gallery entries. The scan broadcast carries the content URI returned by insertImage. Any
     * exception is logged and turned into null.
     */
    public static String insertScreenShotToMediaStore(Context context, View view) {
        Bitmap bitmap = captureViewBitmap(view);
        if (bitmap == null) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        String fileName = "shared_image_from_like_" + System.currentTimeMillis();
        try {
            String url = MediaStore.Images.Media.insertImage(cr, bitmap, fileName, null);
            if (url == null) {
                LogUtil.reportLoganWithTag("ImageSaveHelper: ", "Error writing image to media store");
                return null;
            }

            LogUtil.reportLoganWithTag("ImageSaveHelper: ", "图片成功保存至用户相册");
            Uri uri = Uri.parse(url);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            return url;
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("ImageSaveHelper: ", "Image insert failed.");
        }

        return null;
    }

    /**
     * Scales the view's drawing so that its width fills the screen width while keeping the aspect
     * ratio. For example, a 540x1000 view on a 1080 px wide screen gives a 1080x2000 bitmap and a
     * canvas scale of 2.0. The view must already be laid out with a nonzero width and height,
     * because the height is derived by integer division by the view width and createBitmap needs
     * positive sizes.
     */
    public static Bitmap captureViewBitmap(View view) {
        if (view == null) {
            return null;
        }

        int windowWidth = ViewUtils.getScreenWidth(view.getContext());
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(windowWidth, windowWidth * viewHeight / viewWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float scale = windowWidth / (float) viewWidth;
        canvas.scale(scale, scale);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Deletes only files and descends into subdirectories. Directories themselves, including dir,
     * are left in place, so resolveImagePath can reuse SHARE_CACHE_DIR afterwards. listFiles
     * returns null on an I/O error, which ends the walk for that directory.
     */
    public static void deleteRecursively(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File item : files) {
            String itemName = item.getName();
            if (item.isDirectory()) {
                deleteRecursively(item);
            } else {
                boolean result = item.delete();
                LogUtil.reportLoganWithTag("ImageSaveHelper: ", "删除文件成功 = " + result + ", fileName = " + itemName);
            }
        }
    }
}
