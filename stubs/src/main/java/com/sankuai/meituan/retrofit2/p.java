// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A list of headers.
 */
public final class p {
    private final List<o> headers;

    private p(List<o> headers) {
        this.headers = headers;
    }

    public static p e(Map<String, String> map) {
        List<o> list = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    list.add(new o(entry.getKey(), entry.getValue()));
                }
            }
        }
        return new p(list);
    }

    public List<o> b() {
        return Collections.unmodifiableList(headers);
    }
}
