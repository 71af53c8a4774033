/*
 * Exercises Picasso.with(...).loadFile(...) and the app's ImageLoader on an 8x6 red PNG that
 * writePng puts in the cache directory. Loads go into views laid out at 40x30, or carry an
 * explicit resize. Results arrive through listeners and the global ImageDataReporter. The waitFor
 * helper turns the main looper and sleeps until an AtomicReference is filled. loadAndWait joins
 * the two for a file and a view. The tests cover the reported load, a view reused for a null path,
 * a missing file reported as an error, and ImageLoader's size prefetch.
 */
package com.squareup.picasso;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meituan.like.android.common.utils.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Picasso facade loads through Glide: a file into an ImageView, and reports the load to the global reporter; a
 * fetch without a target (fetch()) hands the decoded image to the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoTest {

    /**
     * Writes to the same file name on every call, replacing what an earlier test left.
     */
    private static File writePng(Application app) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "picasso-test.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 20 ms; on timeout it returns
     * quietly, so callers assert on the reference afterwards.
     */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Glide waits for the view's size; a laid-out 40x30 view gives it. */
    private static ImageView laidOutView(Application app) {
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 30));
        view.layout(0, 0, 40, 30);
        return view;
    }

    /** Loads file into view with a listener, waits for the listener to get the decoded image and returns it. */
    private static Drawable loadAndWait(Application app, File file, ImageView view) throws InterruptedException {
        final AtomicReference<Drawable> ready = new AtomicReference<>();
        // DiskCacheStrategy.NONE makes each load decode the file instead of a cached copy;
        // returning false from both listener methods leaves the normal handling, so the view still
        // gets the image.
        Picasso.with(app).loadFile(file.getAbsolutePath()).diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<Object, Drawable>() {
            @Override
            public boolean onException(Exception e, Object model, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, boolean isFromMemoryCache,
                    boolean isFirstResource) {
                ready.set(resource);
                return false;
            }
        }).into(view);
        waitFor(ready);
        // One more idle runs main-thread work queued after the listener returned, such as putting
        // the image on the view.
        shadowOf(Looper.getMainLooper()).idle();
        return ready.get();
    }

    @Test
    public void loadsFileIntoImageViewAndReportsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = writePng(app);
        final AtomicReference<Map<String, Object>> reported = new AtomicReference<>();
        // The reporter is global; only the full map of the last report is kept.
        Picasso.setImageDataReporter(new ImageDataReporter() {
            @Override
            public void reportImageData(Map<String, Object> basicMap, Map<String, Object> fullMap) {
                reported.set(fullMap);
            }

            @Override
            public void onLoadError(Map<String, Object> keyValues, Map<String, Object> fullMap) {
            }
        });
        ImageView view = laidOutView(app);
        Drawable ready = loadAndWait(app, file, view);

        assertNotNull("listener got the decoded image", ready);
        assertTrue(ready.getIntrinsicWidth() > 0);
        assertNotNull("the view shows it", view.getDrawable());
        assertNotNull(reported.get());
        // The report's originalUrl is expected to end in the loaded file's name.
        assertTrue(String.valueOf(reported.get().get("originalUrl")).endsWith("picasso-test.png"));
    }

    @Test
    public void aViewReusedForANullPathDropsTheEarlierLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = writePng(app);
        ImageView view = laidOutView(app);
        // The first load is not waited for before the same view gets a null path.
        Picasso.with(app).loadFile(file.getAbsolutePath()).diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
        // The view is reused for an item without an image before the first load lands.
        Picasso.with(app).loadFile(null).into(view);
        // A second load of the same file, done when the first would have been.
        Drawable ready = loadAndWait(app, file, laidOutView(app));

        assertNotNull(ready);
        assertNull("the reused view does not get the earlier item's image", view.getDrawable());
    }

    @Test
    public void missingFileReachesTheListenerAsAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<Exception> failed = new AtomicReference<>();
        final AtomicReference<Object> ok = new AtomicReference<>();
        Picasso.with(app).loadFile(new File(app.getCacheDir(), "absent.png").getAbsolutePath())
                .listener(new RequestListener<Object, Drawable>() {
                    @Override
                    public boolean onException(Exception e, Object model, boolean isFirstResource) {
                        // A null exception is replaced, so waitFor still sees the failure.
                        failed.set(e == null ? new Exception("no exception") : e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, boolean isFromMemoryCache,
                            boolean isFirstResource) {
                        ok.set(resource);
                        return false;
                    }
                }).resize(10, 10).into(new ImageView(app));
        waitFor(failed);
        assertNotNull(failed.get());
        assertNull(ok.get());
    }

    @Test
    public void fetchWithoutTargetMeasuresTheImageForTheAppsImageLoader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = writePng(app);
        final AtomicReference<int[]> measured = new AtomicReference<>();
        new ImageLoader().preFetchImageSize(app, "file://" + file.getAbsolutePath(), (width, height) -> measured.set(new int[]{width, height}));
        waitFor(measured);
        assertNotNull(measured.get());
        // 8x6 is the size of the bitmap writePng writes.
        assertTrue(measured.get()[0] == 8 && measured.get()[1] == 6);
    }
}
