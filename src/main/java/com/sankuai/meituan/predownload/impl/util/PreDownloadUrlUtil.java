/*
 * Picks the configured pre-download beans whose router rules match a page URI and passes them to a
 * callback. findMatchingBeans first unwraps two kinds of wrapper link with getEmbeddedUrl, the
 * second check running on the result of the first. It then compares the resulting scheme, host,
 * path and query against each bean's router fields, using isPathPrefixMatch and isQueryMatch. The
 * callback runs only when at least one bean matches. When monitoring is on, the matching time is
 * reported to PreDownloadManager2.
 */
package com.sankuai.meituan.predownload.impl.util;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.predownload.impl.PreDownloadBean;
import com.sankuai.meituan.predownload.impl.PreDownloadCallback;
import com.sankuai.meituan.predownload.impl.mvc.PreDownloadManager2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PreDownloadUrlUtil {
    //url的scheme、host、path都对应上时，取出其url参数中包装的链接
    public static Uri getEmbeddedUrl(Uri url, String scheme, String host, String path) {
        // A URI missing any of scheme, host or path is never treated as a wrapper; all three must
        // then equal the arguments exactly, case included.
        if (TextUtils.isEmpty(url.getScheme()) || TextUtils.isEmpty(url.getHost()) || TextUtils.isEmpty(url.getPath())) {
            return null;
        }
        if (url.getScheme().equals(scheme) && url.getHost().equals(host) && url.getPath().equals(path)) {
            // getQueryParameter returns the decoded value, so the wrapped link is parsed from its
            // plain form.
            String embeddedUriStr = url.getQueryParameter("url");
            if (!TextUtils.isEmpty(embeddedUriStr)) {
                return Uri.parse(embeddedUriStr);
            }
            return null;
        }
        return null;
    }

    /**
     * Both arguments are compared as path strings, segment by segment, not as full URLs.
     */
    public static boolean isPathPrefixMatch(String url, String prefix) {
        String urlPath = url;
        String prefixPath = prefix;
        //prefix为空视为匹配，url的path为空则不匹配
        if (TextUtils.isEmpty(prefixPath)) {
            return true;
        }
        if (TextUtils.isEmpty(urlPath)) {
            return false;
        }

        //url和prefix相等， 相当于路径匹配后剩余是空字符串匹配成功了
        if (TextUtils.equals(urlPath, prefixPath)) {
            return true;
        }

        //path segment以/为分隔符，prefix必须完全从头开始匹配
        String[] urlPathSegments = urlPath.split("/");
        String[] prefixPathSegments = prefixPath.split("/");
        int urlSpSize = urlPathSegments.length;
        int prefixSpSize = prefixPathSegments.length;
        //prefix比url级数多时，肯定匹配不上
        if (prefixSpSize > urlSpSize) {
            return false;
        }
        int size = prefixSpSize;
        //只要存在一项不同就不匹配，直接返回false
        for (int i = 0; i < size; i++) {
            if (!TextUtils.equals(urlPathSegments[i], prefixPathSegments[i])) {
                return false;
            }
        }
        //一直到都满足，说明匹配成功了，可以满足prefix的完整性
        return true;
    }

    /**
     * The first set holds the configured rule's parameter names, and the second holds the incoming
     * URL's names. A null rule set matches anything.
     */
    public static boolean isQueryMatch(Set<String> queryParameterNames, Set<String> urlQueryParameterNames, Uri targetUrl, Uri url) {
        if (queryParameterNames == null) {
            return true;
        }
        if (urlQueryParameterNames == null) {
            return false;
        }
        //prefix中的query只要在url也包含且值相等就叫匹配
        Iterator<String> iterator = queryParameterNames.iterator();
        String qpName;
        while (iterator.hasNext()) {
            qpName = iterator.next();
            //url中包含prefix中的query
            if (urlQueryParameterNames.contains(qpName)) {
                //且两者还相等，才算匹配
                if (TextUtils.equals(targetUrl.getQueryParameter(qpName), url.getQueryParameter(qpName))) {
                    continue;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * callback must be non-null whenever some bean can match.
     */
    public static void findMatchingBeans(String preloadType, Uri uri,
                                         List<PreDownloadBean> data, PreDownloadCallback<List<PreDownloadBean>> callback) {
        Uri url = uri;
        try {
            if (null == uri || CollectionUtils.isEmpty(data)) {
                return;
            }
            // startTime stays 0 when monitoring is off; it is read only on the monitored path
            // below.
            long startTime = 0;
            if (PreDownloadManager2.getInstance().isMonitorEnabled()) {
                startTime = SystemClock.elapsedRealtime();
            }
            // Not decoded as a whole: Uri decodes each part as it is read, so the encoded
            // separators of a wrapped link stay inside its url parameter.
            List<PreDownloadBean> beans = new ArrayList<>();
            // The order matters: a link of the first wrapper form that itself wraps the second
            // form is unwrapped twice.
            Uri embeddedUrl = getEmbeddedUrl(url, "iexampleapp", "www.shop.example", "/web");
            if (embeddedUrl != null) {
                url = embeddedUrl;
            }
            embeddedUrl = getEmbeddedUrl(url, "examplepayment", "halfpage", "/launch");
            if (embeddedUrl != null) {
                url = embeddedUrl;
            }
            String scheme = url.getScheme();
            String host = url.getHost();
            String path = url.getPath();
            // On a non-hierarchical URI this call throws; the catch below absorbs the exception
            // and logs it.
            Set<String> queryParameterNames = url.getQueryParameterNames();
            Uri targetUrl;
            for (int i = 0; i < data.size(); i++) {
                PreDownloadBean preDownloadBean = data.get(i);
                if (preDownloadBean == null || TextUtils.isEmpty(preDownloadBean.routerURL)) {
                    continue;
                }
                // An empty preloadType accepts beans of every type; otherwise the types must be
                // equal.
                if (TextUtils.isEmpty(preloadType) || preloadType.equals(preDownloadBean.preloadType)) {
                    // routerURL is parsed only to read the rule's query values; scheme, host, path
                    // and parameter names come from the bean's stored fields.
                    targetUrl = Uri.parse(preDownloadBean.routerURL);
                } else {
                    continue;
                }

                String targetUrlScheme = preDownloadBean.routerScheme;
                String targetUrlHost = preDownloadBean.routerHost;
                String targetUrlPath = preDownloadBean.routerPath;
                Set<String> targetUrlQueryParameterNames = preDownloadBean.routerQueryParameterNames;
                //配置中scheme、host为空时视为通配，path按前缀匹配，query需值相等
                if (!((TextUtils.equals(scheme, targetUrlScheme) || (!TextUtils.isEmpty(scheme) && TextUtils.isEmpty(targetUrlScheme)))
                        &&
                        (TextUtils.equals(host, targetUrlHost) || (!TextUtils.isEmpty(host) && TextUtils.isEmpty(targetUrlHost)))
                        && isPathPrefixMatch(path, targetUrlPath)
                        && isQueryMatch(targetUrlQueryParameterNames, queryParameterNames, targetUrl, url))) {
                    continue;
                }
                beans.add(preDownloadBean);
            }

            // No callback is made when nothing matches, and the match cost is reported only after
            // a successful callback.
            if (!CollectionUtils.isEmpty(beans)) {
                callback.onSuccess(beans);
                if (PreDownloadManager2.getInstance().isMonitorEnabled()) {
                    long endTime = SystemClock.elapsedRealtime();
                    long spt = endTime - startTime;
                    PreDownloadManager2.getInstance().reportMatchCost(spt);
                }
            }
        } catch (Exception e) {
            // The catch also covers exceptions thrown from inside the callback.
            Logan.w("PreDownload Exception LocalizedMessage: " + e.getLocalizedMessage() + " url: " + url, 3);
        }
    }

}
