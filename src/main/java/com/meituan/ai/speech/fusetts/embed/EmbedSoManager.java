/*
 * Loads the native TTS library and reports the outcome to an EmbedSoLoadListener. With dynLoad it
 * uses DynLoader: a library that is already available is loaded at once, otherwise a download
 * starts and the load happens in the download callback. Without dynLoad it calls
 * System.loadLibrary on the bundled library. Both paths share the static flags localLoadStarted,
 * loading and soLoaded, and repeated calls skip the work and just report the current soLoaded.
 * When debug mode is on, a stored test flag forces the result to failure.
 */
package com.meituan.ai.speech.fusetts.embed;

import android.content.Context;

import com.meituan.ai.speech.fusetts.config.TTSSdkState;
import com.meituan.ai.speech.fusetts.constant.SdkConstants;
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.loader.DynDownloadCallback;
import com.meituan.android.loader.DynLoadConfig;
import com.meituan.android.loader.DynLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the embedded TTS native library, either bundled or through DynLoader.
 */

public class EmbedSoManager {

    public static String soName = "fuseembedtts";

    /**
     * Set on the first non-dynamic call and never cleared, so the bundled library is tried at most
     * once.
     */
    public static boolean localLoadStarted;

    /**
     * True while a dynamic load is under way and kept true after a successful one; reset to false
     * on failure so a later call can try again.
     */
    public static boolean loading;

    // Flag of main so loaded successfully.
    public static boolean soLoaded;


    /**
     * The listener may be called before this returns or, when a download is needed, later from
     * DynLoader's callback; a null listener is allowed.
     */
    public static void loadSo(final Context context, boolean dynLoad, final EmbedSoLoadListener callback) {
        if (dynLoad) {
            // While a download is still pending soLoaded is false, so a call made then receives
            // onSoLoadFailure.
            if (loading) {
                TtsFuseLogger.INSTANCE.debug("EmbedSoManager", "LoadLibraryByDynLoader so already load:" + soLoaded);
                dispatchLoadResult(callback, "so已经加载");
                return;
            }
            loading = true;
            TtsFuseLogger.INSTANCE.debug("EmbedSoManager", "LoadLibraryByDynLoader");
            boolean available = DynLoader.available(context, soName, 1);
            if (available) {
                soLoaded = DynLoader.load(soName);
                // debug模式
                // 离线测试错误场景
                if (isOfflineTestError(context)) {
                    soLoaded = false;
                }
                // Keeps loading true only on success, so a failed load leaves the way open for
                // another attempt.
                loading = soLoaded;
                TtsFuseLogger.INSTANCE.debug("EmbedSoManager", "DynLoader load 本地已存在:" + soLoaded);
                dispatchLoadResult(callback, "DynLoader 加载失败");
            } else {
                // Requests a download of this one library; loading stays true until onSuccess or
                // onFailure sets it.
                List<String> assets = new ArrayList<>();
                assets.add(soName);
                DynLoadConfig config = (new DynLoadConfig.Builder()).setSoNames(assets).build();
                TtsFuseLogger.INSTANCE.debug("EmbedSoManager", "DynLoader start download so");
                DynLoader.toggleDownload(new DynDownloadCallback() {
                    @Override
                    public void onSuccess() {
                        soLoaded = DynLoader.load(soName);
                        // debug模式
                        // 离线测试错误场景
                        if (isOfflineTestError(context)) {
                            soLoaded = false;
                        }
                        loading = soLoaded;
                        TtsFuseLogger.INSTANCE.debug("EmbedSoManager", "DynLoader download so success and load: " + soLoaded);
                        dispatchLoadResult(callback, "DynLoader 加载失败");
                    }

                    @Override
                    public void onFailure() {
                        soLoaded = false;
                        loading = false;
                        TtsFuseLogger.INSTANCE.debug("EmbedSoManager", "DynLoader download so Failure ");
                        dispatchLoadResult(callback, "DynLoader 加载失败");
                    }
                }, config, false);
            }
        } else {
            if (localLoadStarted) {
                TtsFuseLogger.INSTANCE.debug("EmbedSoManager", "load local so already load:" + soLoaded);
                dispatchLoadResult(callback, "local so 加载失败");
                return;
            }
            localLoadStarted = true;
            soLoaded = loadLibraryLocal();
            // Same debug test flag as isOfflineTestError, checked inline; when set it overrides a
            // real successful load.
            if (TTSSdkState.INSTANCE.isDebugEnabled()) {
                CIPStorageCenter storage = CIPStorageCenter.instance(context, SdkConstants.getSdkName());
                boolean testError = storage.getBoolean("test_offline_so_load_error", false);
                if (testError) {
                    soLoaded = false;
                    dispatchLoadResult(callback, "local so  加载失败");
                    return;
                }
            }
            TtsFuseLogger.INSTANCE.debug("EmbedSoManager", "load local so :" + soLoaded);
            dispatchLoadResult(callback, "local so  加载失败");
        }
    }

    /**
     * Reports from the shared soLoaded flag rather than a per-call result; the message is used
     * only on failure.
     */
    public static void dispatchLoadResult(EmbedSoLoadListener callback, String errorMessage) {
        if (callback == null) {
            return;
        }
        if (soLoaded) {
            callback.onSoLoadSuccess();
        } else {
            callback.onSoLoadFailure(errorMessage);
        }
    }

    /**
     * True only when debug mode is on and the stored test_offline_so_load_error flag is set.
     */
    public static boolean isOfflineTestError(Context context) {
        if (TTSSdkState.INSTANCE.isDebugEnabled()) {
            CIPStorageCenter storage = CIPStorageCenter.instance(context, SdkConstants.getSdkName());
            return storage.getBoolean("test_offline_so_load_error", false);
        }
        return false;
    }

    /**
     * Loads the so bundled with the app.
     *
     * @return True when succeeded to load local so.
     */
    public static boolean loadLibraryLocal() {
        TtsFuseLogger.INSTANCE.debug("EmbedSoManager", "loadLibraryLocal");
        boolean ret = false;
        try {
            System.loadLibrary(soName);
            ret = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            TtsFuseLogger.INSTANCE.error("EmbedSoManager", "[Failed]loadLibrary error=" + e.getMessage());
        }
        return ret;
    }

    /**
     * Receives the loadSo outcome; the failure text is the fixed message passed by whichever
     * branch reported it.
     */
    public interface EmbedSoLoadListener {

        void onSoLoadSuccess();

        void onSoLoadFailure(String errorMessage);
    }
}
