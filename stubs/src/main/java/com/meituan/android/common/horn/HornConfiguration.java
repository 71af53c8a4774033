// Stand-in for the Horn remote-config client (com.meituan.android.common.horn): an in-process config store with no server.
package com.meituan.android.common.horn;

import android.content.Context;

import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * Where and how the Horn client fetches: call factory (null: the client picks one), base URLs and
 * the union id source.
 */
public class HornConfiguration {

    public interface UnionIdProvider {
        String getUnionId(Context context);
    }

    public RawCall.Factory callFactory() {
        return null;
    }

    public String baseUrl() {
        return "http://127.0.0.1/";
    }

    public String alternateBaseUrl() {
        return baseUrl();
    }

    public UnionIdProvider unionIdProvider() {
        return context -> "";
    }
}
