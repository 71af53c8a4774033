// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.adapters;

import java.util.Collections;
import java.util.List;

/**
 * A cookie to write for the container's domains.
 */
public class TitansCookie {
    public static final List<String> DEFAULT_DOMAINLIST = Collections.unmodifiableList(
            java.util.Arrays.asList(".app.example"));

    private final String name;
    private final String value;
    private final String source;
    private int maxAge = -1;
    private List<String> domainList = DEFAULT_DOMAINLIST;

    public TitansCookie(String name, String value, String source) {
        this.name = name;
        this.value = value;
        this.source = source;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public void setDomainList(List<String> domainList) {
        this.domainList = domainList;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public List<String> getDomainList() {
        return domainList;
    }
}
