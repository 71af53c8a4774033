/*
 * Builds JSON reports of compare matches and extraction errors and sends them through the report
 * client's general channel. The singleton owns two Gson instances: one serializes whole objects
 * such as the value maps, the other only fields marked @Expose, and is used for rules, groups and
 * positions. reportCompareResult and reportComputeError each assemble a value map, which
 * reportToBabel wraps with environment fields before sending.
 */
package com.dianping.ELinkToLog.Compare;

import com.dianping.ELinkToLog.ELinkEnvironment;
import com.dianping.ELinkToLog.Compare.HornConfig.ELinkCompareGroup;
import com.dianping.ELinkToLog.Compare.HornConfig.PositionInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareReporter {
    public Gson gson = null;
    public Gson exposeGson = null;
    public static volatile CompareReporter instance;

    /**
     * Lazily creates the single instance and sets up both Gson instances while holding the class
     * lock.
     */
    public static CompareReporter getInstance() {
        if (CompareReporter.instance == null) {
            synchronized (CompareReporter.class) {
                if(CompareReporter.instance == null){
                    instance = new CompareReporter();
                    instance.gson = new Gson();
                    instance.exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                }
            }
        }
        return instance;
    }

    /**
     * Without a groupId the whole rule is embedded; with one, only apiPath and that group from the
     * model's own rule. mapToJson gives null for empty maps, and org.json's put removes a key when
     * the value is null, so empty sections are left out.
     */
    public JSONObject buildCompareJson(CompareModel model, ComputeResult item) {

        JSONObject jo = new JSONObject();
        try {
            jo.put("url", model.url);
            JSONObject matchRuleJo;
            if (StringUtils.isEmpty(item.groupId)) {
                matchRuleJo = toExposeJsonObject(model.rule);
            } else {
                JSONObject groupJo = new JSONObject();
                groupJo.put("apiPath", model.apiPath);
                groupJo.put("group", toExposeJsonObject(model.findGroup(item.groupId)));
                matchRuleJo = groupJo;
            }
            jo.put("currentRule", matchRuleJo);
            jo.put("otherCommonParams", model.commonParams);
            JSONObject computeItemsJo = new JSONObject();
            computeItemsJo.put("id", item.groupId);
            computeItemsJo.put("compare", mapToJson(item.getCompareMap()));
            computeItemsJo.put("condition", mapToJson(item.getConditionMap()));
            computeItemsJo.put("custom", mapToJson(item.getCustomMap()));
            jo.put("computeItems", computeItemsJo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * Returns null when the Gson output is not a JSON object; a null input, for example,
     * serializes to the text null, which JSONObject rejects.
     */
    public final JSONObject toExposeJsonObject(Object object) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(exposeGson.toJson(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public final JSONObject toJsonObject(Object object) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(gson.toJson(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * A null or empty map gives null, so the caller's section is omitted.
     */
    public JSONObject mapToJson(HashMap map) {
        if (map != null && map.size() != 0)
            return toJsonObject(map);
        return null;
    }

    /**
     * Environment fields go under env, and the valMap entries are added afterwards, so a valMap
     * key named env would replace them. App name and union id stay empty strings when the client
     * has no config.
     */
    public void reportToBabel(Map<String, Object> valMap, String tag) {
        String appName = "";
        String unionId = "";
        if (BabelClient.getConfig() != null) {
            unionId = BabelClient.getConfig().getUnionId();
            appName = BabelClient.getConfig().getAppName();
        }

        Map<String, Object> optional = new HashMap<>();
        JSONObject envJo = new JSONObject();
        try {
            envJo.put("stage", "mrn_runtime");
            envJo.put("dev", ELinkEnvironment.isDev());
            envJo.put("appName", appName);
            envJo.put("os", "Android");
            envJo.put("unionId", unionId);
            envJo.put("client", "mrn");
            envJo.put("isWxEnv", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        optional.put("env", envJo);
        if (valMap != null) {
            for (Map.Entry<String, Object> entry : valMap.entrySet()) {
                optional.put(entry.getKey(), entry.getValue());
            }
        }

        // Every report uses the same empty builder argument, flags and value of 1; only the tag
        // and the optional map change.
        Log log = new Log.Builder("")
                .tag(tag)
                .generalChannelStatus(true)
                .reportChannel("babel-general")
                .lv4LocalStatus(true)
                .newLogStatus(true)
                .optional(optional)
                .value(1L)
                .build();

        BabelClient.report(log);

    }

    /**
     * The current model's entry comes first and the compared model's second; a null model or item
     * leaves its entry out.
     */
    public void reportCompareResult(CompareModel currentModel, CompareModel comparedModel,
                                       ComputeResult currentItem, ComputeResult comparedItem) {
        JSONArray compareELink = new JSONArray();
        if (currentModel != null && currentItem != null) {
            compareELink.put(buildCompareJson(currentModel, currentItem));
        }

        if (comparedModel != null && comparedItem != null) {
            compareELink.put(buildCompareJson(comparedModel, comparedItem));
        }

        Map<String, Object> valMap = new HashMap<>();
        valMap.put("compareELink", compareELink);
        reportToBabel(valMap, "ELink_compare");
    }

    public void reportComputeError(ELinkCompareGroup group, HashMap<String, PositionInfo> computeErrorMap, CompareModel requestModel) {
        CompareLog.debugLog("reportParseError, request url:" + requestModel.url + ", computeErrorMap: " + toJsonObject(computeErrorMap));

        JSONArray computeErrorJa = new JSONArray();

        Iterator<Map.Entry<String, PositionInfo>> iter = computeErrorMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, PositionInfo> entry = iter.next();
            computeErrorJa.put(toExposeJsonObject(entry.getValue()));
        }
        JSONObject errorJo = new JSONObject();
        try {
            errorJo.put("computeError", computeErrorJa);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject currentRuleJo = new JSONObject();
        try {
            currentRuleJo.put("apiPath", requestModel.apiPath);
            currentRuleJo.put("group", toExposeJsonObject(group));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> valMap = new HashMap<>();
        valMap.put("url", requestModel.url);
        valMap.put("currentRule", currentRuleJo);
        valMap.put("isError", true);
        valMap.put("error", errorJo);
        valMap.put("traceId", requestModel.traceId);
        reportToBabel(valMap, "ELink_compute");
    }
}
