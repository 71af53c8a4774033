// Stand-in for the maker's dynamic resource delivery SDK (Mercury DDD): trace reporting, to the Android log.
package com.meituan.met.mercury.load.utils;

import android.util.Log;

public class MercuryLog {
    public static void report(TraceSession session) {
        if (session != null) {
            Log.d("Mercury", session.name + " " + session.fields);
        }
    }
}
