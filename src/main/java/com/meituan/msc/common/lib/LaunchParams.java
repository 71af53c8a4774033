/*
 * Holds the settings used to open a mini program, filled through a chained Builder. Each Builder
 * setter stores one value and returns the builder, and build copies all nine values into a new
 * LaunchParams. Values that are never set keep Java defaults: null for references and 0 for flags.
 * The fields on both classes stay public and mutable after build.
 */
package com.meituan.msc.common.lib;

import android.app.Activity;
import android.view.View;

public class LaunchParams {
    public String appId;//小程序ID
    public Activity activity;//宿主activity实例
    public String pagePath;//打开页面路径
    public int flags;//启动模式
    public String query;//携带参数
    public String extra;//启动参数
    public String envVersion;//小程序版本
    public View view;//承载小程序展示的view
    public MiniProgramType type;//小程序类型（MSC,MMP)

    /**
     * Copies every builder field one by one, so later changes to the builder do not affect this
     * object's fields, though referenced objects such as the Activity or View are shared.
     */
    public LaunchParams(Builder builder) {
        this.appId = builder.appId;
        this.pagePath = builder.pagePath;
        this.query = builder.query;
        this.extra = builder.extra;
        this.envVersion = builder.envVersion;
        this.view = builder.view;
        this.type = builder.type;
        this.activity = builder.activity;
        this.flags = builder.flags;
    }

    /**
     * Example: new Builder().setAppId("a").setFlags(1).build() gives a LaunchParams with appId "a"
     * and flags 1, while pagePath, view, type and the remaining fields stay null.
     */
    public final static class Builder {
        public String appId;
        public Activity activity;
        public String pagePath;
        public int flags;
        public String query;
        public String extra;
        public String envVersion;
        public View view;
        public MiniProgramType type;

        /**
         * May be called more than once; each call returns a separate LaunchParams built from the
         * builder's current values.
         */
        public LaunchParams build() {
            return new LaunchParams(this);
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPagePath(String pagePath) {
            this.pagePath = pagePath;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setEnvVersion(String envVersion) {
            this.envVersion = envVersion;
            return this;
        }

        public Builder setType(MiniProgramType type) {
            this.type = type;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }
    }
}
