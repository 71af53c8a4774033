package com.meituan.android.common.statistics.utils;

import com.meituan.android.mrn.utils.JsonConvertUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * JSON 与 Map 互转
 */
public class JsonUtil {

    /**
     * JSONObject 转为 Map，嵌套的对象和数组转为 Map 和 List；null 返回 null
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        return JsonConvertUtils.toMap(jsonObject);
    }

    /**
     * Map 转为 JSON 字符串；null 或转换失败返回空串
     */
    public static String mapToJSONString(Map<?, ?> map) {
        if (map == null) {
            return "";
        }
        try {
            return new JSONObject(map).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
