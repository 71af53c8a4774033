// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

/**
 * Arguments of share: image url, url, content, title, desc (description), type,
 * extra source data (JSON text).
 */
public class ShareParams {
    public String image;
    public String url;
    public String content;
    public String title;
    public String desc;
    public String type;
    public String extra;

    public static ShareParams from(JSONObject args) {
        ShareParams params = new ShareParams();
        params.image = args.optString("image", null);
        params.url = args.optString("url", null);
        params.content = args.optString("content", null);
        params.title = args.optString("title", null);
        params.desc = args.optString("desc", null);
        params.type = args.optString("type", null);
        params.extra = args.optString("extra", null);
        return params;
    }
}
