/*
 * Hooks activity launches and creations, and runs pre-download for the data URI of each Intent at
 * most once per launch. handleIntent marks the Intent with an extra so the second hook point for
 * the same Intent skips it. On the manager's executor, the URI is matched against the known beans
 * and each match is dispatched with the "asNeed" tag. When sampled, preDownloadSourceUrls also
 * records which tracked source URLs the URI hits and saves those flags per process in storage.
 */
package com.sankuai.meituan.predownload.impl;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.meituan.android.common.statistics.utils.JsonUtil;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.arbiter.hook.MTInstrumentation;
import com.sankuai.meituan.predownload.impl.mvc.PreDownloadManager2;
import com.sankuai.meituan.predownload.impl.util.PreDownloadDispatch;
import com.sankuai.meituan.predownload.impl.util.PreDownloadUrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreDownloadInstrumentation extends MTInstrumentation {

    /**
     * Prefixing the key with the class name keeps this marker apart from other extras the Intent
     * may carry.
     */
    public static final String INTENT_PROCESSED_KEY = PreDownloadInstrumentation.class.getName() + "_intent_processed";

    public PreDownloadInstrumentation() {
    }

    /**
     * 基于源跳转Url 判断是否可以预下载
     * 把命中的结果存到存储中
     */
    public final void preDownloadSourceUrls(Uri intentUri) {
        // Each hit-rate entry maps a storage key to a table of source URL to hit flag; every URL
        // is tested against the intent URI and the table is then saved.
        for (Map.Entry<String, HashMap<String, Boolean>> entry : PreDownloadManager2.getInstance().getHitRateMap().entrySet()) {
            String spKey = entry.getKey();
            HashMap<String, Boolean> urlStates = entry.getValue();

            for (final Map.Entry<String, Boolean> urlEntry : urlStates.entrySet()) {
                // A one-element list makes findMatchingBeans test only this source URL against the
                // intent URI.
                ArrayList<PreDownloadBean> dBeans = new ArrayList<>(1);
                final String url = urlEntry.getKey();
                // urlMap is the same table that is saved below, so a match sets that URL's flag to
                // true in the data written to storage.
                final HashMap<String, Boolean> urlMap = urlStates;
                final PreDownloadBean bean = buildPreDownloadBean(url);
                // The bean is null only when constructing it threw, and such a URL is left out of
                // matching.
                if (bean == null) {
                    continue;
                }
                dBeans.add(bean);
                PreDownloadUrlUtil.findMatchingBeans("asNeed", intentUri, dBeans, new PreDownloadCallback<List<PreDownloadBean>>() {
                    @Override
                    public void onSuccess(List<PreDownloadBean> result) {
                        // 该url 命中预下载
                        urlMap.put(url, true);
                        if (PreDownloadManager2.getInstance().isDebugMode()) {
                            System.out.println("pre_download_impl>>> " + "命中点击的下载url: " + url);
                        }
                    }
                });
            }
            // Appending the current process name gives each process its own storage entry, so
            // processes do not overwrite each other's hit flags.
            spKey = spKey + ProcessUtils.getCurrentProcessName();
            String sourceUrlMapString = JsonUtil.mapToJSONString(urlStates);
            // Storage is written only when serialization yields a non-empty string.
            if (!TextUtils.isEmpty(sourceUrlMapString)) {
                PreDownloadManager2.getInstance().getStorage().setString(spKey, sourceUrlMapString);
                if (PreDownloadManager2.getInstance().isDebugMode()) {
                    System.out.println("pre_download_impl>>> " + "sourceUrlMapString: " + sourceUrlMapString);
                }
            }
        }
    }
    /**
     * 根据url解析出PreDownloadBean 结构
     *
     * @param url
     * @return dBean
     */
    public final PreDownloadBean buildPreDownloadBean(String url) {
        // The routing fields come from the parsed URI. If an exception occurs, it is logged and
        // the bean is returned with only the fields set before the failure, or null if it could
        // not be created.
        Uri uri = Uri.parse(url);
        PreDownloadBean dBean = null;
        try {
            dBean = new PreDownloadBean();
            dBean.routerURL = uri.toString();
            dBean.routerScheme = uri.getScheme();
            dBean.routerHost = uri.getHost();
            dBean.routerPath = uri.getPath();
            dBean.routerQueryParameterNames = uri.getQueryParameterNames();
        } catch (Exception e) {
            Logan.w("PreDownload Exception LocalizedMessage: " + e.getLocalizedMessage() + " url: " + uri, 3);
        }
        return dBean;
    }

    /**
     * 判断是否可以预下载，每个intent只处理一次
     */
    public final void handleIntent(Intent intent) {
        try {
            // Example: execStartActivity handles the Intent and adds this extra. When newActivity
            // then receives the same Intent, it finds the extra, removes it and returns, so the
            // launch is processed once and the Intent does not keep the marker.
            String key = INTENT_PROCESSED_KEY;
            if (intent.hasExtra(key)) {
                intent.removeExtra(key);
                return;
            }

            // Without a non-empty data URI there is nothing to match, and the Intent is left
            // unmarked.
            final Uri uri = intent.getData();
            if (uri == null
                    || TextUtils.isEmpty(uri.toString())) {
                return;
            }

            if (PreDownloadManager2.getInstance().isDebugMode()) {
                System.out.println("pre_download_impl>>> " + "intent url " + uri);
            }

            // Matching and dispatch run on the manager's executor, so the launching thread only
            // checks the flag and queues the work.
            PreDownloadManager2.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // 在线程池中解析跳转url
                    PreDownloadUrlUtil.findMatchingBeans("asNeed", uri, PreDownloadManager2.getInstance().getBeans(), new PreDownloadCallback<List<PreDownloadBean>>() {
                        @Override
                        public void onSuccess(List<PreDownloadBean> result) {
                            for (PreDownloadBean dBean : result) {
                                // Each matched bean goes to both dispatch paths, and only the
                                // channel path receives the intent URL.
                                PreDownloadDispatch.preDownloadByChannel("asNeed", dBean, uri.toString(), null);
                                PreDownloadDispatch.preDownloadDDD("asNeed", dBean, null);
                            }
                        }
                    });

                    // 命中采样时按源跳转url进行预下载
                    if (PreDownloadManager2.getInstance().isSampled()) {
                        runPreDownload(PreDownloadInstrumentation.this, uri);
                    }
                    Logan.w("intent url: " + uri, 3, new String[]{"pre_download_logan"});
                }
            });

            // The marker is added only after the work is queued. Any exception is swallowed, so
            // handling never stops the activity launch that follows.
            intent.putExtra(key, true);
        } catch (Exception e) {
        }
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode) {
        // Every overload calls handleIntent before delegating to the superclass, so all launch and
        // creation paths share the same once-per-Intent logic.
        handleIntent(intent);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode);
    }

    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token, Application application, Intent intent, ActivityInfo info, CharSequence title, Activity parent, String id, Object lastNonConfigurationInstance) throws InstantiationException, IllegalAccessException {
        handleIntent(intent);
        return super.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target, Intent intent, int requestCode) {
        handleIntent(intent);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        handleIntent(intent);
        return super.newActivity(cl, className, intent);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent, int requestCode, Bundle options) {
        handleIntent(intent);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
        handleIntent(intent);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target, Intent intent, int requestCode, Bundle options) {
        handleIntent(intent);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent, int requestCode, Bundle options, UserHandle user) {
        handleIntent(intent);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options, UserHandle user) {
        handleIntent(intent);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
    }

    /**
     * The holder class is initialized on first access, which creates the single shared instance
     * that ArbiterHook registers.
     */
    public static class PreDownloadInstrumentationHolder {
        public static final PreDownloadInstrumentation INSTANCE = new PreDownloadInstrumentation();

        public static PreDownloadInstrumentation getInstance() {
            return INSTANCE;
        }
    }

    public static PreDownloadInstrumentation getInstance() {
        return PreDownloadInstrumentationHolder.getInstance();
    }

    /**
     * Static entry point used from the executor task to record source-URL hits on the given
     * instance.
     */
    public static void runPreDownload(PreDownloadInstrumentation preDownloadInstrumentation, Uri uri) {
        preDownloadInstrumentation.preDownloadSourceUrls(uri);
    }
}
