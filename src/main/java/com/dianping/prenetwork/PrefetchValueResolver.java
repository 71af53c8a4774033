/*
 * Resolves prefetch request templates, turning placeholders such as ${URL=>id,CUSTOM=>uid} into
 * values from URL query parameters, custom values, JS evaluation or source lookups cached for two
 * seconds. resolveString is the hub: it splits the brace content into alternatives and passes each
 * to resolveSingle until one is non-null, and resolveSingle dispatches to resolveCached or evalJs,
 * which calls back into resolveString for embedded placeholders. The tree resolvers turn
 * JSONObject/JSONArray configs into Maps and Lists, while markWildcards builds a parallel Boolean
 * template that pruneByTemplate uses to strip wildcard fields. All resolveCached calls share the
 * static cache.
 */
package com.dianping.prenetwork;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.Logan;
import com.dianping.prenetwork.interceptors.BusinessChannelRegistry;
import com.google.gson.Gson;
import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.mrn.config.AppInfo;
import com.meituan.android.mrn.config.AppInfoRegistry;
import com.meituan.android.mrn.container.MRNContainer;
import com.meituan.android.mrn.utils.ContextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefetchValueResolver {

    /**
     * One cached lookup result; expireTime is an epoch-millisecond deadline and value may be null
     * or empty, in which case resolveCached never serves it.
     */
    public static class CacheEntry {
        public long expireTime;
        public String value;

        public CacheEntry(long expireTime, String value) {
            this.expireTime = expireTime;
            this.value = value;
        }
    }
    /**
     * Static cache shared by every resolveCached call, keyed by prefix, source, key path and
     * optional context JSON; an entry is only replaced when the same key is looked up again after
     * expiry.
     */
    public static Map<String, CacheEntry> cache = new HashMap<>();

    /**
     * Writes the message, joined args and stack trace to the log writer, then reports the stack
     * trace to the error reporter, adding the tag map entry only for a non-empty module tag; any
     * failure while logging is swallowed.
     */
    public static void logError(String moduleTag, Throwable throwable, Object... args) {
        try {
            Logan.w(moduleTag + " : " + joinArgs(args) + "\r\n" + Log.getStackTraceString(throwable), 0x21);
            Map<String, Object> tags = new HashMap<>(1);
            if (!TextUtils.isEmpty(moduleTag)) {
                tags.put("MrnTag", moduleTag);
            }
            BabelClient.report(new com.meituan.android.common.kitefly.Log.Builder(Log.getStackTraceString(throwable)).tag("MRNThrowable").optional(tags).build());
        } catch (Throwable ignore) {
            //ignore
        }
    }

    /**
     * Header-aware tree resolution starting from a non-header root, so only maps sitting directly
     * under a "headers" key get lower-cased keys.
     */
    public static Object resolveValue(Object value, Uri uri, JSONObject jsonobj) {
        return resolveTreeWithHeaders(value, uri, false, jsonobj);
    }

    /**
     * Deep copy by a Gson round trip through a JSON string; returns null if serialization or
     * parsing fails.
     */
    public static Map copyMap(Map source) {
        Map dest;
        try {
            Gson gson = PrefetchManager.getInstance().getGson();
            dest = gson.fromJson(gson.toJson(source), Map.class);
        } catch (Exception e) {
            PrefetchLogger.logException(e);
            dest = null;
        }
        return dest;
    }

    /**
     * Builds the wildcard template for a config; the cast expects a JSONObject or a value that
     * marks to null, since an array would produce a List.
     */
    public static Object toWildcardMap(Object value) {
        return (Map) markWildcards(value, false);
    }

    /**
     * Case-insensitive check: null, "", "false", "null", "undefined", "empty" and "0" are false,
     * anything else is true, so "FALSE" gives false while "no" gives true.
     */
    public static boolean isTruthy(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        value = value.toLowerCase();
        return !("false".equals(value) || "null".equals(value) || "undefined".equals(value) || "empty".equals(value) || "0".equals(value));
    }

    public static boolean isConditionTrue(String conditionValue, Uri uri, JSONObject jsonobj) {
        // A template that resolves to null counts as false because isTruthy treats empty input as
        // false.
        return isTruthy(resolveString(conditionValue, uri, jsonobj));
    }

    public static String evalJs(String expr, Uri uri, JSONObject jsonobj) {
        String jsResult;

        JSONObject replaceJson = new JSONObject();
        try {
            // 把每个 ${来源=>键} 求值后替换为内置变量的引用
            if (expr.contains("=>")) {
                Pattern p = Pattern.compile("\\$\\{.+?=>.*?\\}");
                Matcher m = p.matcher(expr);
                int index = 0;
                while (m.find()) {
                    String originExpr = m.group(0);
                    String replaceKey = "var" + "_" + index++;
                    String newExpr = String.format("%s.%s", "GCPN_BUILT_IN_VAR", replaceKey);
                    String replaceValue = resolveString(originExpr, uri, jsonobj);
                    replaceJson.put(replaceKey, replaceValue);
                    expr = expr.replace(originExpr, newExpr);
                }
            }
            // The rewritten expression is wrapped in braces before evaluation, and the replacement
            // object is installed as a global first so the var_N references resolve.
            expr = String.format("{%s}", expr);
            PrefetchManager.getInstance().getJsEngine().setGlobal("GCPN_BUILT_IN_VAR", replaceJson);
            jsResult = PrefetchManager.getInstance().getJsEngine().evaluate(expr, uri);
        } catch (Exception e) {
            PrefetchLogger.logException(e);
            jsResult = null;
        }
        return jsResult;
    }

    /**
     * Removes from source every field the template marks TRUE, then drops entries left null or as
     * empty maps. Example: source {a:"1", b:{c:"x"}} with template {b:{c:true}} removes c, then b
     * because it is now empty, leaving {a:"1"}.
     */
    public static void pruneByTemplate(Object source, Object tmpl) {
        if (tmpl == null) {
            return;
        }

        if (tmpl instanceof Map && source instanceof Map) {

            Map<String, Object> sourceMap = (Map<String, Object>) source;
            Map<String, Object> tmplMap = (Map<String, Object>) tmpl;

            // Template keys absent from source give a null sourceField, so the recursive call does
            // nothing and remove is a no-op.
            for (String key : tmplMap.keySet()) {
                Object tmplField = tmplMap.get(key);
                Object sourceField = sourceMap.get(key);
                if (tmplField instanceof Boolean && (Boolean) tmplField) {
                    sourceMap.remove(key);
                } else {
                    pruneByTemplate(sourceField, tmplField);
                    if (isEmptyValue(sourceField)) {
                        sourceMap.remove(key);
                    }
                }
            }

        } else if (tmpl instanceof ArrayList && source instanceof ArrayList) {

            // Lists are walked in parallel; the template iterator advances even when a source
            // element is removed, so template positions stay aligned with the original source
            // indexes, and only ArrayList instances take this branch.
            Iterator tmplIterator = ((List) tmpl).iterator();
            Iterator sourceIterator = ((List) source).iterator();

            while (tmplIterator.hasNext() && sourceIterator.hasNext()) {
                Object tmplField = tmplIterator.next();
                Object sourceField = sourceIterator.next();
                if (tmplField instanceof Boolean && (Boolean) tmplField) {
                    sourceIterator.remove();
                } else {
                    pruneByTemplate(sourceField, tmplField);
                    if (isEmptyValue(sourceField)) {
                        sourceIterator.remove();
                    }
                }
            }
        }

    }

    /**
     * Empty lists and empty strings are not treated as empty, so pruning keeps them.
     */
    public static boolean isEmptyValue(Object v) {
        return v == null || (v instanceof Map && ((Map<String, Object>) v).size() == 0);
    }

    /**
     * Same walk as resolveTree, except that keys of a map found directly under a "headers" key are
     * lower-cased, matching the lower-cased keys markWildcards produces.
     */
    public static Object resolveTreeWithHeaders(Object value, Uri uri, boolean isHeader, JSONObject jsonobj) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List valueList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                valueList.add(resolveTreeWithHeaders(array.opt(i), uri, false, jsonobj));
            }
            return valueList;
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> valueMap = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                boolean isHeaderChild = "headers".equals(key);
                Object netValue = resolveTreeWithHeaders(json.opt(key), uri, isHeaderChild, jsonobj);
                // Keys whose value resolves to null are dropped from maps, while list elements
                // keep nulls so indexes do not shift.
                if (netValue != null) {
                    if (isHeader) {
                        valueMap.put(key.toLowerCase(), netValue);
                    } else {
                        valueMap.put(key, netValue);
                    }
                }
            }
            return valueMap;
        } else if (value instanceof String) {
            return resolveString((String) value, uri, jsonobj);
        } else {
            return value.toString();
        }
    }

    /**
     * Converts a JSON config into plain Maps and Lists, resolving every string through
     * resolveString; non-string scalars become their toString form and null stays null.
     */
    public static Object resolveTree(Object value, Uri uri, JSONObject jsonobj) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List valueList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                valueList.add(resolveTree(array.opt(i), uri, jsonobj));
            }
            return valueList;
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> valueMap = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                Object netValue = resolveTree(json.opt(key), uri, jsonobj);
                if (netValue != null) {
                    valueMap.put(key, netValue);
                }
            }
            return valueMap;
        } else if (value instanceof String) {
            return resolveString((String) value, uri, jsonobj);
        } else {
            return value != null ? value.toString() : null;
        }
    }

    /**
     * Produces a template of the same shape where strings containing both "*" and "{" become TRUE;
     * other strings and non-string scalars become null, which removes the key from a map.
     */
    public static Object markWildcards(Object value, boolean isHeader) {
        Object markedWildcards = null;
        if (value instanceof JSONArray) { // 数组
            JSONArray array = (JSONArray) value;
            List<Object> valueList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object markdValue = markWildcards(array.opt(i), false);
                // Inside arrays a null mark becomes false instead of being dropped, keeping
                // positions aligned for pruneByTemplate's parallel walk.
                if (markdValue == null) {
                    valueList.add(false);
                } else {
                    valueList.add(markdValue);
                }
            }
            markedWildcards = valueList;
        } else if (value instanceof JSONObject) { // 对象
            JSONObject json = (JSONObject) value;
            Map<String, Object> valueMap = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                boolean isHeaderChild = "headers".equals(key);
                Object netValue = markWildcards(json.opt(key), isHeaderChild);
                if (netValue != null) {
                    if (isHeader) {
                        valueMap.put(key.toLowerCase(), netValue);
                    } else {
                        valueMap.put(key, netValue);
                    }
                }
            }
            markedWildcards = valueMap;
        } else if (value instanceof String) { // 字符串
            String valueStr = (String) value;
            if (valueStr.contains("*") && valueStr.contains("{")) {
                markedWildcards = Boolean.TRUE;
            } else {
                markedWildcards = null;
            }
        }
        return markedWildcards;
    }

    public static String resolveStringNoContext(String template, Uri uri) {
        return resolveString(template, uri, null);
    }

    /**
     * Splits a placeholder body into comma-separated alternatives, except a body starting with JS
     * followed by "=>", which stays whole so commas inside script code are not split.
     */
    public static List<String> splitExpressions(String expr) {
        List<String> singles = new ArrayList<>();
        if (!TextUtils.isEmpty(expr)) {
            expr = expr.trim();
            if (expr.startsWith("JS") && expr.substring(2).trim().startsWith("=>")) {
                singles.add(expr);
            } else {
                // The -1 limit keeps trailing empty pieces, so "URL=>id," yields ["URL=>id", ""];
                // the empty alternative later resolves to "" and acts as a fallback value.
                String[] arrays = expr.split(",", -1);
                for (String item : arrays) {
                    singles.add(item.trim());
                }
            }
        }
        return singles;
    }

    public static String resolveString(String template, Uri uri, JSONObject jsonobj) {
        // Only strings starting with "$" or "*" and containing both braces are templates;
        // everything else is returned unchanged as a literal.
        if (!(template.startsWith("$") || template.startsWith("*")) || !template.contains("{") || !template.contains("}")) {
            return template;
        }
        // The body runs from the first "{" to the last "}", so "${URL=>id,CUSTOM=>uid}" gives
        // "URL=>id,CUSTOM=>uid".
        int begin = template.indexOf("{") + 1;
        int end = template.lastIndexOf("}");
        String content = template.substring(begin, end);

        String resultContent = null;
        List<String> expressions = splitExpressions(content);
        for (String expr : expressions) {
            expr = expr.trim();
            resultContent = resolveSingle(expr, uri, jsonobj);
            // First non-null alternative wins; if every alternative yields null, the whole
            // template resolves to null.
            if (resultContent != null) {
                break;
            }
        }

        return resultContent;
    }

    /**
     * Returns "" when no app info is registered.
     */
    public static String getVersionString() {
        AppInfo appInfo = AppInfoRegistry.getAppInfo();
        String versionName = "";
        if (appInfo != null) {
            versionName = appInfo.getVersionName();
        }
        return versionName;
    }

    /**
     * Returns "" when no app info is registered; otherwise the numeric app id rendered as text.
     */
    public static String getAppIdString() {
        AppInfo appInfo = AppInfoRegistry.getAppInfo();
        String appid = "";
        if (appInfo != null) {
            appid = String.valueOf(appInfo.getAppId());
        }
        return appid;
    }

    // 单个表达式求值
    public static String resolveSingle(String template, Uri uri, JSONObject jsonobj) {
        // An alternative without "=>" is a literal, so "${URL=>id,123}" falls back to "123" when
        // the query parameter is absent.
        if (template.contains("=>")) {
            int mapPos = template.indexOf("=>");
            String expcontent = template.substring(mapPos + 2).trim();
            String dataSourceValueWrapper = template.substring(0, template.indexOf("=>")).trim();
            JSONObject extra = null;
            // The context object for the source is looked up by the trimmed text before "=>" and
            // only reaches resolveCached; the URL, CUSTOM and JS branches ignore it.
            if (jsonobj != null && !TextUtils.isEmpty(dataSourceValueWrapper)) {
                extra = jsonobj.optJSONObject(dataSourceValueWrapper);
            }
            // With a null uri a URL source does not take this branch and falls through to
            // resolveCached with the source name as channel.
            if (template.startsWith("URL") && uri != null) {
                return uri.getQueryParameter(expcontent);
            } else if (template.startsWith("CUSTOM")) {
                return PrefetchManager.getInstance().getCustomValue(expcontent);
            } else if (template.startsWith("JS")) {
                return evalJs(expcontent, uri, jsonobj);
            } else {
                template = resolveCached(template, dataSourceValueWrapper, expcontent, extra);
                return template;
            }
        } else {
            return template;
        }
    }

    // 查询结果缓存 2 秒
    public static String resolveCached(String template, String dataSourceValueWrapper, String keyPath, JSONObject jsonobj) {
        // dc records which prefix matched, and "-1" stands for a plain channel source. For
        // "MC.home=>a.b" dc is "MC." and content is "home", giving the cache key "MC._home_a.b".
        String dc = "-1";
        String content = dataSourceValueWrapper;
        if (template.startsWith("KNB.")) {
            dc = "KNB.";
            content = template.substring(template.indexOf("KNB.") + 4, template.indexOf("=>")).trim();
        } else if (template.startsWith("MC.")) {
            dc = "MC.";
            content = template.substring(template.indexOf("MC.") + 3, template.indexOf("=>")).trim();
        } else if (TextUtils.isEmpty(dataSourceValueWrapper)) {
            // 没有数据来源，直接返回null
            return null;
        }

        String cacheKey = dc + "_" + content + "_" + keyPath;
        // The context JSON is part of the key so lookups with different context never share an
        // entry.
        if (jsonobj != null) {
            cacheKey += "_" + jsonobj.toString();
        }

        CacheEntry cacheEntry = cache.get(cacheKey);
        // A hit needs an unexpired, non-empty value; null or empty results are stored but always
        // fetched again.
        if (cacheEntry != null && cacheEntry.expireTime > System.currentTimeMillis() && !TextUtils.isEmpty(cacheEntry.value)) {
            return cacheEntry.value;
        }
        cache.remove(cacheKey);
        String found;
        if (dc.equals("MC.")) { // MC开头
            found = PrefetchManager.getInstance().getMcValue(content, keyPath);
        } else if (dc.equals("KNB.")) { // KNB开头
            found = PrefetchManager.getInstance().getKnbValue(content, keyPath, jsonobj);
        } else { // 不带上下文前缀
            found = BusinessChannelRegistry.instance.handleChannel(dataSourceValueWrapper, keyPath);
        }
        // Results are cached for 2000 ms from the moment of the fetch, whatever value was found.
        cache.put(cacheKey, new CacheEntry(System.currentTimeMillis() + 2000, found));
        return found;
    }

    /**
     * Joins baseURL, url and "__" plus env, e.g. "host" + "/list" + "__beta"; an empty env adds
     * nothing, and the result is normalized by processUrl.
     */
    public static String buildCacheKey(JSONObject request, String env) {
        String baseurl = request.optString("baseURL");
        String apiPath = request.optString("url");
        if (TextUtils.isEmpty(env)) {
            env = "";
        } else {
            env = "__" + env;
        }
        String originurl = baseurl + apiPath + env;
        return PrefetchManager.getInstance().processUrl(originurl);
    }

    /**
     * Resolves and normalizes baseURL and url in place, so the caller's config object is modified
     * and returned; absent keys are left alone.
     */
    public static JSONObject resolveUrls(JSONObject config, Uri uri, JSONObject jsonobj) {
        try {
            if (config.has("baseURL")) {
                String baseurl = config.optString("baseURL");
                baseurl = resolveString(baseurl, uri, jsonobj);
                baseurl = PrefetchManager.getInstance().processUrl(baseurl);
                config.put("baseURL", baseurl);
            }
            if (config.has("url")) {
                String apiPath = config.optString("url");
                apiPath = resolveString(apiPath, uri, jsonobj);
                apiPath = PrefetchManager.getInstance().processUrl(apiPath);
                config.put("url", apiPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Converts a map by serializing it with Gson and reparsing the text; returns null on any
     * failure.
     */
    public static JSONObject toJsonObject(Map<String, Object> map) {
        JSONObject jsonobj;
        try {
            String json = PrefetchManager.getInstance().getGson().toJson(map);
            jsonobj = new JSONObject(json);
        } catch (Exception e) {
            PrefetchLogger.logException(e);
            jsonobj = null;
        }
        return jsonobj;
    }

    /**
     * Reads the stream to the end in 4 KB chunks and decodes it with the platform default charset;
     * on failure the error is logged and the bytes read so far are still returned.
     */
    public static String readAllText(InputStream in) {
        if (in == null) {
            return null;
        }
        BufferedInputStream bis = null;
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            bis = new BufferedInputStream(in);
            byte[] buffer = new byte[1024 * 4];
            int n;
            while (-1 != (n = bis.read(buffer))) {
                output.write(buffer, 0, n);
            }
            output.flush();
        } catch (Throwable ignore) {
            PrefetchValueResolver.logError("mrn_readAllText_error", ignore);
        } finally {
            // Closing the buffered wrapper also closes the caller's stream.
            closeQuietly(bis);
            closeQuietly(output);
        }
        // 出错时返回已读取的部分
        return output != null ? output.toString() : null;
    }

    /**
     * Only IOException from close is swallowed; other exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {

        }
    }

    /**
     * True when the hosting activity's intent data string contains the marker checked below, or
     * when the container's class name contains the fragment name checked below; a null container
     * gives false.
     */
    public static boolean isDoraemonPage(MRNContainer container) {
        Activity activity;
        if (container != null && (activity = ContextUtils.getActivity(container)) != null) {
            if (activity.getIntent() != null && activity.getIntent().getData() != null
                    && activity.getIntent().getData().toString().contains("doraemon?")) {
                return true;
            }
        }
        if (container != null && container.getClass().getName().contains("MCCommonFragment")) {
            return true;
        }
        return false;
    }

    /**
     * Joins the arguments with single spaces, so (1, "a", null) gives "1 a null"; a null array
     * gives "null" and an empty one gives "".
     */
    public static String joinArgs(Object... args) {
        if (args == null) return "null";

        int N = args.length;

        if (N == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(args[0]);
        for (int i = 1; i < N; i++) {
            sb.append(" ");
            sb.append(args[i]);
        }
        return sb.toString();
    }
}
