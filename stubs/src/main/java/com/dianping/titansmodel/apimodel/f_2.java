// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

/**
 * Arguments of share: b image url, c url, e content, f title, g description, h type,
 * n extra source data (JSON text).
 */
public class f_2 {
    public String b;
    public String c;
    public String e;
    public String f;
    public String g;
    public String h;
    public String n;

    public static f_2 from(JSONObject args) {
        f_2 params = new f_2();
        params.b = args.optString("image", null);
        params.c = args.optString("url", null);
        params.e = args.optString("content", null);
        params.f = args.optString("title", null);
        params.g = args.optString("desc", null);
        params.h = args.optString("type", null);
        params.n = args.optString("extra", null);
        return params;
    }
}
