/*
 * Activity that a deep link opens to switch to a named environment. onCreate reads the virtualEnv
 * query parameter into envName. If a name was found, onStart starts EnvListLoader, with a callback
 * that holds the activity only weakly. When the list arrives, applyEnvironment looks the name up,
 * switches through EnvManager, shows a toast, launches the main page and finishes. Every failure
 * only shows a toast and leaves the activity open. Because loading starts in onStart, it runs
 * again each time the activity returns to the foreground before finishing.
 */
package com.rentenia.android.debug.switchenv.virtual;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.rentenia.android.debug.switchenv.EnvManager;
import com.rentenia.android.debug.switchenv.model.KLEnvInfo;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SwitchVirtualTransferActivity extends AppCompatActivity {

    /**
     * Stays null when the link has no non-empty virtualEnv parameter; onStart then loads nothing
     * and the activity simply stays open.
     */
    public String envName;

    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so posted work runs on the main looper.
     */
    public final Handler mainHandler = new Handler();

    public static class ActivityEnvCallback implements EnvListLoader.EnvListCallback {

        /**
         * If the activity has been garbage collected by the time loading ends, both callbacks
         * return without doing anything.
         */
        public WeakReference<SwitchVirtualTransferActivity> activityRef;

        public ActivityEnvCallback(SwitchVirtualTransferActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onError(String errorMsg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            deliverToast(activityRef.get(), "切换虚拟环境失败：" + errorMsg);
        }

        @Override
        public void onLoaded(Map<String, KLEnvInfo> data){
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            deliverEnvs(activityRef.get(), data);
        }
    }

    public static void deliverEnvs(
        @NonNull SwitchVirtualTransferActivity activity,
        Map<String, KLEnvInfo> data
    ) {
        activity.applyEnvironment(data);
    }

    public static void deliverToast(@NonNull SwitchVirtualTransferActivity activity, String msg) {
        activity.showToast(msg);
    }

    public final void applyEnvironment(Map<String, KLEnvInfo> envs) {
        // An empty map from an asset holding no entries fails here with the same message as a
        // missing name.
        if (envs == null || envs.size() <= 0 || TextUtils.isEmpty(envName)) {
            showToast("切换虚拟环境失败:本地数据为空或者跳链虚拟环境字段为空");
            return;
        }

        // The lookup is an exact match on the name field from the JSON, after any extend merging.
        final KLEnvInfo environment = envs.get(envName);
        if (environment != null) {
            EnvManager.getInstance().switchEnv(environment);
            showToast("切换虚拟环境:" + envName + "成功");

            // The main page is started before finish so there is something to show once this
            // activity closes.
            MainActivityLauncher.launchMainPage(this);
            finish();
        } else {
            showToast("切换虚拟环境失败:指定虚拟环境不存在");
        }
    }

    // 从跳链参数 virtualEnv 中读取目标虚拟环境名
    public final void readEnvFromIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("virtualEnv"))) {
            envName = uri.getQueryParameter("virtualEnv");
        }
    }

    public final void showToast(final String message) {
        // This check runs on the calling thread, normally the loader's worker, so messages for an
        // activity that is already closing are dropped.
        if (isFinishing() || isDestroyed()) return;

        // Load callbacks arrive off the main thread, so the toast is posted to the main-thread
        // handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SwitchVirtualTransferActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readEnvFromIntent();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(envName)) {
            EnvListLoader.loadEnvs(this, new ActivityEnvCallback(this));
        }
    }

    @Override
    public void finish(){
        super.finish();
    }
}
