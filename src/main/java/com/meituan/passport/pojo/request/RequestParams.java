/*
 * Base for request parameter objects that keep extra key/ParamValue pairs in three lists and turn
 * them into extra, query and field maps. Each map getter first checks checkParams, copies the
 * non-null resolved values into a fresh HashMap, then lets a subclass hook add its own entries.
 * lockParams refreshes every listed ParamValue and then calls lockSubParams, so values read after
 * it come from stored fields rather than providers.
 */
package com.meituan.passport.pojo.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.meituan.passport.pojo.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RequestParams {

    public List<KeyValue> extraParamList;
    public List<KeyValue> extraQueryParamList;
    public List<KeyValue> extraFieldParamList;

    /**
     * Empty keys and null values are dropped without notice; the list is created on first use, and
     * a repeated key is stored as a second entry.
     */
    public final void addExtraParam(String key, ParamValue<String> value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (extraParamList == null) {
                extraParamList = new ArrayList<>();
            }
            extraParamList.add(new KeyValue(key, value));
        }
    }

    public final void addExtraQueryParam(String key, ParamValue<String> value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (extraQueryParamList == null) {
                extraQueryParamList = new ArrayList<>();
            }
            extraQueryParamList.add(new KeyValue(key, value));
        }
    }

    public final void addExtraFieldParam(String key, ParamValue<String> value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (extraFieldParamList == null) {
                extraFieldParamList = new ArrayList<>();
            }
            extraFieldParamList.add(new KeyValue(key, value));
        }
    }

    /**
     * Subclasses override this to block map building; when it returns false, every map getter
     * returns null rather than an empty map.
     */
    public boolean checkParams() {
        return true;
    }

    /**
     * A null value is skipped, so a ParamValue that resolves to null adds no key at all.
     */
    public final void putParams(Map<String, Object> map, String key, Object value) {
        if (map != null && value != null) {
            map.put(key, value);
        }
    }

    @Nullable
    public final Map<String, Object> getExtraMap() {
        if (!checkParams()) {
            return null;
        } else {
            HashMap<String, Object> map = new HashMap<>();
            if (extraParamList != null) {
                for (KeyValue keyValue : extraParamList) {
                    // Entries are read in list order, so with a repeated key the last one added is
                    // the one left in the map.
                    putParams(map, keyValue.key, keyValue.value.getValue());
                }
            }
            // The hook runs after the list entries, so a subclass key of the same name overwrites
            // an extra param.
            addExtraMap(map);
            return map;
        }
    }

    public void addExtraMap(Map<String, Object> sourceMap) {

    }

    /**
     * Returns the first entry with a matching key, which differs from the entry getExtraMap keeps
     * when a key repeats; null if none matches.
     */
    public final ParamValue<String> getExtraParam(@NonNull String key) {
        if (extraParamList != null) {
            for (KeyValue keyValue : extraParamList) {
                if (TextUtils.equals(key, keyValue.key)) {
                    return keyValue.value;
                }
            }
        }
        return null;
    }

    @Nullable
    public final Map<String, Object> getQueryMap() {
        if (!checkParams()) {
            return null;
        } else {
            HashMap<String, Object> map = new HashMap<>();
            if (extraQueryParamList != null) {
                for (KeyValue queryParam : extraQueryParamList) {
                    putParams(map, queryParam.key, queryParam.value.getValue());
                }
            }
            addQueryMap(map);
            return map;
        }
    }

    public void addQueryMap(Map<String, Object> sourceMap) {

    }

    @Nullable
    public final Map<String, Object> getFieldMap() {
        if (!checkParams()) {
            return null;
        } else {
            HashMap<String, Object> map = new HashMap<>();
            if (extraFieldParamList != null) {
                for (KeyValue fieldParam : extraFieldParamList) {
                    putParams(map, fieldParam.key, fieldParam.value.getValue());
                }
            }
            addFieldMap(map);
            return map;
        }
    }

    public void addFieldMap(Map<String, Object> sourceMap) {

    }

    /**
     * Builds the whole field map, including subclass entries, to look up one key; a non-String
     * value, a missing key or a failed checkParams all give null.
     */
    public final ParamValue<String> getFieldValue(String key) {
        Map<String, Object> map = getFieldMap();
        Object object = map != null && !map.isEmpty() ? map.get(key) : null;
        if (object instanceof String) {
            return ParamValue.fromValue((String) object);
        }
        return null;
    }

    public void lockSubParams() {

    }

    /**
     * Query and field lists are refreshed like the extra list; lockSubParams runs last so
     * subclasses can freeze fields kept outside the lists.
     */
    public final void lockParams() {
        if (extraParamList != null) {
            for (KeyValue keyValue : extraParamList) {
                keyValue.value.refresh();
            }
        }
        if (extraQueryParamList != null) {
            for (KeyValue keyValue : extraQueryParamList) {
                keyValue.value.refresh();
            }
        }
        if (extraFieldParamList != null) {
            for (KeyValue keyValue : extraFieldParamList) {
                keyValue.value.refresh();
            }
        }
        lockSubParams();
    }
}
