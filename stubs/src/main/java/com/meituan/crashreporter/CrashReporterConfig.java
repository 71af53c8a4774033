// Stand-in for the maker's crash reporter: its config. Every getter answers a neutral default; the app's config
// overrides what it knows (user id, app name, process name, option, snare handle, Logan flag, crash callback).
package com.meituan.crashreporter;

import com.meituan.crashreporter.crash.b_2;
import com.meituan.snare.k;

public class CrashReporterConfig {
    public String getUserId() {
        return "";
    }

    public String getAppName() {
        return "";
    }

    public String getProcessName() {
        return "";
    }

    public String getOption() {
        return "";
    }

    public k o() {
        return null;
    }

    public boolean isLoganEnabled() {
        return false;
    }

    public b_2 l() {
        return null;
    }
}
