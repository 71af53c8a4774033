package com.dianping.prenetwork;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The script evaluator of "JS=>" prefetch values. There is no JS engine here: it evaluates the
 * plain forms that configs use, a global's field (GCPN_BUILT_IN_VAR.var_0), a quoted or bare
 * literal, "a || b" (the first truthy one) and "a + b" (joined as text), and null otherwise.
 */
public class PrefetchJsEngine {

    private final Map<String, JSONObject> globals = new HashMap<>();

    public void setGlobal(String name, JSONObject value) {
        globals.put(name, value);
    }

    public String evaluate(String script, Uri uri) {
        if (script == null) {
            return null;
        }
        String expr = script.trim();
        if (expr.startsWith("{") && expr.endsWith("}")) {
            expr = expr.substring(1, expr.length() - 1).trim();
        }
        if (expr.startsWith("return ")) {
            expr = expr.substring(7).trim();
        }
        if (expr.endsWith(";")) {
            expr = expr.substring(0, expr.length() - 1).trim();
        }
        for (String option : expr.split("\\|\\|")) {
            StringBuilder joined = null;
            for (String part : option.split("\\+")) {
                String value = term(part.trim());
                if (value == null) {
                    joined = null;
                    break;
                }
                joined = joined == null ? new StringBuilder(value) : joined.append(value);
            }
            if (joined != null && PrefetchValueResolver.isTruthy(joined.toString())) {
                return joined.toString();
            }
        }
        return null;
    }

    private String term(String term) {
        if (TextUtils.isEmpty(term)) {
            return null;
        }
        if (term.length() >= 2 && (term.startsWith("\"") && term.endsWith("\"") || term.startsWith("'") && term.endsWith("'"))) {
            return term.substring(1, term.length() - 1);
        }
        int dot = term.indexOf('.');
        if (dot > 0 && globals.containsKey(term.substring(0, dot))) {
            Object value = globals.get(term.substring(0, dot)).opt(term.substring(dot + 1));
            return value == null || value == JSONObject.NULL ? null : value.toString();
        }
        return "null".equals(term) || "undefined".equals(term) ? null : term;
    }
}
