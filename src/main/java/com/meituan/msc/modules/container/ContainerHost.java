/*
 * Contract for whatever hosts a container: it exposes the window, view lookup, launch intent and
 * lifecycle (through LifecycleOwner) that BaseContainerPage reads. It also provides app id, target
 * path and version accessors, plus hooks for back presses and launch errors.
 */
package com.meituan.msc.modules.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import java.util.Map;

public interface ContainerHost extends LifecycleOwner {

    Window getWindow();


    Activity getActivity();


    <T extends View> T findViewById(int id);


    Intent getIntent();


    View getRootView();


    Map<String, String> getTopPageBizTags();


    void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options);


    boolean needLoadingView();


    boolean needLoadingAppInfo();


    String getMPAppId();


    String getMPTargetPath();


    String getMPAppVersion();

    String getTopPagePath();

    Intent getStartContainerActivityIntent(@NonNull String targetAppId, @Nullable Bundle extras);


    void updateAppProp();


    /**
     * BaseContainerPage treats false as a fragment host.
     */
    boolean isActivity();


    boolean handleBackPress();


    boolean onLaunchError(String targetAppId, int appInfoErrorCode, Throwable cause);
}
