/*
 * Registers the app's own React Native native modules with the MRN container at startup. execute
 * adds a WowPackageBuilder to the MRN configurator. The builder supplies a single WowReactPackage,
 * and that package creates the voice call module and the chat message module for the React context
 * it is given.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.aurora.AuroraTask;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.engine.MRNInitializer;
import com.meituan.like.android.common.mrn.module.message.ChatMessageModule;
import com.meituan.like.android.common.mrn.module.voice.WowVoiceCallModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MRN 自定义模块：把 App 的 RN 原生模块（语音通话、聊天消息）注册到 MRN 容器。
 */
public class MrnCustomInitTask extends AuroraTask {

    @Override
    public void execute(Application application) {
        MRNInitializer.getConfigurator(application).addPackageBuilder(new WowPackageBuilder());
    }

    public static class WowPackageBuilder implements IMRNPackageBuilder {

        @Override
        public List<ReactPackage> buildReactPackage() {
            return Collections.singletonList(new WowReactPackage());
        }
    }

    public static class WowReactPackage implements ReactPackage {

        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            // Each call builds a new list and new module instances bound to the reactContext
            // passed in, so no module instance is shared between two calls.
            List<NativeModule> modules = new ArrayList<>();
            modules.add(new WowVoiceCallModule(reactContext));
            modules.add(new ChatMessageModule(reactContext));
            return modules;
        }
    }
}
