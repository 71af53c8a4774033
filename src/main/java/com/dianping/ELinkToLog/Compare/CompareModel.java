/*
 * Holds the values extracted from one response and the rule that extracted them. parseGroups walks
 * each rule group, skipping groups whose precondition rejects the response. For each remaining
 * group, collectPositions follows the anchor's node path through the JSON, with extractValue
 * fanning out over object entries or array items at each step, so one response can yield many
 * ComputeResult items holding compare, condition and custom values keyed by position. Positions
 * that cannot be resolved are gathered per group into groupMatches for reportMatches. matchAgainst
 * pairs these items with another model's items and reports a match through CompareReporter.
 */
package com.dianping.ELinkToLog.Compare;

import com.dianping.ELinkToLog.Compare.HornConfig.ELinkCompareGroup;
import com.dianping.ELinkToLog.Compare.HornConfig.ELinkCompareRule;
import com.dianping.ELinkToLog.Compare.HornConfig.HornConfigManager;
import com.dianping.ELinkToLog.Compare.HornConfig.PositionInfo;
import com.dianping.ELinkToLog.Compare.HornConfig.ToComputeUnit;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareModel {

    /**
     * extractValue may call onValue many times for one step, and can call onMissing after some
     * values were already delivered, for example when a later array element fails.
     */
    public interface ComputeCallback {
        void onValue(Object value);

        void onMissing();
    }

    public String apiPath;
    public String url;
    public ELinkCompareRule rule;
    /**
     * Replaced as a whole by parseGroups; an empty list means the worker never compares or keeps
     * this model.
     */
    public List<ComputeResult> compareItems;
    /**
     * Null until some group has an unresolved position, then one entry per such group.
     */
    public ArrayList<GroupMatch> groupMatches;
    public JSONObject commonParams = new JSONObject();
    /**
     * Milliseconds since the epoch after which the manager's worker removes this model from the
     * match queue.
     */
    public long expireTime;
    public String traceId;

    public CompareModel() {
        compareItems = new ArrayList<>();
    }

    /**
     * Pairs a group with the positions that failed to resolve in it, keyed by position key.
     */
    public class GroupMatch {
        public HashMap<String, PositionInfo> positions;
        public ELinkCompareGroup group;

        public GroupMatch(HashMap<String, PositionInfo> positions, ELinkCompareGroup group) {
            this.positions = positions;
            this.group = group;
        }
    }

    /**
     * 提取
     */
    public void extractValue(Object object, ToComputeUnit toComputeUnit, ComputeCallback computeCallback) {

        // Applies one path step. AllObject emits each entry of the named child object, or of the
        // object itself when name is empty. Array emits each array item. ArrayIndex emits the
        // single item at index. ObjectKey, ObjectValue and BaseObject emit the named field. A
        // wrong input type, a missing field or an unknown type calls onMissing.
        if (object == null || toComputeUnit == null) {
            computeCallback.onMissing();
            return;
        }

        switch (toComputeUnit.type) {
            case ComputeUnitTypeAllObject:
                if (!(object instanceof JSONObject)) {
                    computeCallback.onMissing();
                    return;
                }
                JSONObject objectJo;
                if (!StringUtils.isEmpty(toComputeUnit.name)) {
                    JSONObject currentJo = (JSONObject) object;
                    try {
                        objectJo = currentJo.getJSONObject(toComputeUnit.name);
                    } catch (JSONException e) {
                        computeCallback.onMissing();
                        return;
                    }
                } else {
                    objectJo = (JSONObject) object;
                }
                if (objectJo == null) {
                    computeCallback.onMissing();
                    return;
                }

                Iterator<String> iter = objectJo.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        Object value = objectJo.get(key);
                        JSONObject keyValJo = new JSONObject();
                        // Each entry becomes an object with the fields key() and value(), so a
                        // following step that reads a named field can pick either the key or the
                        // value.
                        keyValJo.put("key()", key);
                        keyValJo.put("value()", value);
                        computeCallback.onValue(keyValJo);
                    } catch (JSONException e) {
                        computeCallback.onMissing();
                        return;
                    }
                }

                break;
            case ComputeUnitTypeArray:
                JSONArray arrayJa;
                if (!StringUtils.isEmpty(toComputeUnit.name)) {
                    if (!(object instanceof JSONObject)) {
                        computeCallback.onMissing();
                        return;
                    }
                    JSONObject currentJo = (JSONObject) object;
                    try {
                        arrayJa = currentJo.getJSONArray(toComputeUnit.name);
                    } catch (JSONException e) {
                        computeCallback.onMissing();
                        return;
                    }

                } else {
                    if (!(object instanceof JSONArray)) {
                        computeCallback.onMissing();
                        return;
                    }
                    arrayJa = (JSONArray) object;
                }
                if (arrayJa == null) {
                    computeCallback.onMissing();
                    return;
                }

                // Items are emitted in order; a failing item stops the loop after the earlier
                // items were already passed on.
                for (int i = 0; i < arrayJa.length(); i++) {
                    Object arrayItem;
                    try {
                        arrayItem = arrayJa.get(i);
                    } catch (JSONException e) {
                        computeCallback.onMissing();
                        return;
                    }
                    computeCallback.onValue(arrayItem);
                }

                break;
            case ComputeUnitTypeArrayIndex:
                JSONArray arrayItemJa;
                if (!StringUtils.isEmpty(toComputeUnit.name)) {
                    if (!(object instanceof JSONObject)) {
                        computeCallback.onMissing();
                        return;
                    }
                    JSONObject currentJo = (JSONObject) object;
                    try {
                        arrayItemJa = currentJo.getJSONArray(toComputeUnit.name);
                    } catch (JSONException e) {
                        computeCallback.onMissing();
                        return;
                    }
                } else {
                    if (!(object instanceof JSONArray)) {
                        computeCallback.onMissing();
                        return;
                    }
                    arrayItemJa = (JSONArray) object;
                }
                if (arrayItemJa == null) {
                    computeCallback.onMissing();
                    return;
                }
                try {
                    // An index out of range throws and is reported as missing, for example index 3
                    // on a two-item array.
                    Object value = arrayItemJa.get(toComputeUnit.index);
                    computeCallback.onValue(value);
                } catch (Exception e) {
                    computeCallback.onMissing();
                    return;
                }
                break;

            // All three types read the single field named by name here.
            case ComputeUnitTypeObjectKey:
            case ComputeUnitTypeObjectValue:
            case ComputeUnitTypeBaseObject:
                if (!(object instanceof JSONObject)) {
                    computeCallback.onMissing();
                    return;
                }
                JSONObject currentJo = (JSONObject) object;
                Object objVal;
                try {
                    objVal = currentJo.get(toComputeUnit.name);
                    computeCallback.onValue(objVal);
                } catch (JSONException e) {
                    computeCallback.onMissing();
                    return;
                }
                break;
            default:
                computeCallback.onMissing();
                return;
        }
    }

    /**
     * 拿到唯一取值
     */
    public void collectPositions(final PositionInfo position, final String groupId, Object object, final int index, final ComputeResult nextResult,
                                  final List<ComputeResult> mResultList, final HashMap<String, PositionInfo> computeErrorMap) {

        // Depth-first walk of position.nodeList, where index is the current step. Each value a
        // step emits recurses with index + 1, so a path that crosses a 3-item array produces 3
        // results. Past the last node the value is transformed and stored under position.key in a
        // new result that also copies nextResult's maps. A null after the transform records the
        // position as failed instead.
        if (position == null || position.nodeList == null) {
            return;
        }
        if (index >= position.nodeList.size()) {

            ComputeResult mResult = new ComputeResult();
            mResult.groupId = groupId;

            Object transformObject = transformValue(object, position.transformType, position.transformRule);
            if (transformObject != null) {
                putComputeValue(mResult, position, transformObject);

                if (nextResult != null) {
                    mergeItem(mResult, nextResult);
                }

                mResultList.add(mResult);
            } else {
                computeErrorMap.put(position.key, position);
            }

            return;
        }

        ComputeNode node = position.nodeList.get(index);
        final ComputeResult mResult;

        if (node == null) {
            return;
        }

        // Before stepping, each related position is resolved from the current object, starting at
        // its own first node, and its first result is merged into a fresh accumulator. An error,
        // or a result count other than one, records that position as failed and abandons this
        // branch, unless the related position is CUSTOM, in which case the failure is still
        // recorded but the walk continues.
        if (node.mRelatedPositionInfoList != null) {
            mResult = new ComputeResult();
            // Copying nextResult keeps the values gathered by outer nodes in the new accumulator.
            mergeItem(mResult, nextResult);

            for (PositionInfo relatedPosition : node.mRelatedPositionInfoList) {
                List<ComputeResult> relatedResults = new ArrayList<>();
                HashMap<String, PositionInfo> relatedErrors = new HashMap<>();

                collectPositions(relatedPosition, groupId, object, 0, null, relatedResults, relatedErrors);

                if (relatedResults.size() > 0) {
                    ComputeResult mResult1 = relatedResults.get(0);
                    mergeItem(mResult, mResult1);
                }

                if (relatedErrors.size() > 0) {
                    computeErrorMap.putAll(relatedErrors);
                    if (!"CUSTOM".equals(relatedPosition.type)) {
                        return;
                    }
                } else if (relatedResults.size() != 1) {
                    computeErrorMap.put(relatedPosition.key, relatedPosition);
                    if (!"CUSTOM".equals(relatedPosition.type)) {
                        return;
                    }
                }
            }
        } else {
            // Without related positions, the incoming accumulator is passed down unchanged. It is
            // shared by every value this step emits and is only read at the leaf, which copies it
            // into a new result.
            mResult = nextResult;
        }

        extractValue(object, node.mToComputeUnit, new ComputeCallback() {
            @Override
            public void onValue(Object value) {
                collectPositions(position, groupId, value, index + 1, mResult, mResultList, computeErrorMap);
            }

            @Override
            public void onMissing() {
                // One missing step marks the whole position as failed, even if other branches
                // produced results.
                computeErrorMap.put(position.key, position);
            }
        });
    }

    /**
     * Runs every group against the same source and gathers all results into one list.
     */
    public void parseGroups(JSONObject source) {
        if (source == null || rule == null || rule.groups == null) {
            return;
        }

        ArrayList<ComputeResult> resultList = new ArrayList<>();

        for (ELinkCompareGroup group : rule.groups) {
            if (group == null) {
                continue;
            }
            // A group with a complete precondition runs only if its value's contains check accepts
            // the string form of the named top-level field; optString reads a missing field as an
            // empty string.
            if (group.preCondition != null && !StringUtils.isEmpty(group.preCondition.position) && group.preCondition.value != null) {
                String value = source.optString(group.preCondition.position);
                if (!group.preCondition.value.contains(value)) {
                    continue;
                }
            }
            HashMap<String, PositionInfo> computeErrorMap = new HashMap<>();

            // Results carry group.id, so findGroup can recover the group when a match is reported.
            collectPositions(group.anchor, group.id, source, 0, null, resultList, computeErrorMap);

            if (computeErrorMap.size() > 0) {
                if (groupMatches == null) {
                    groupMatches = new ArrayList<>();
                }
                groupMatches.add(new GroupMatch(computeErrorMap, group));
            }
        }

        // Assigned even when empty, replacing the list created by the constructor.
        compareItems = resultList;
    }

    public ELinkCompareGroup findGroup(String groupId) {
        if (rule != null && rule.groups != null && groupId != null) {
            for (ELinkCompareGroup group : rule.groups) {
                if (group != null && groupId.equals(group.id)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Both loops stop at the first matching pair, so at most one pair is reported per call; the
     * method returns false after a match and true when nothing matched. otherItem walks this
     * model's items and currentItem the other model's items. The group is looked up in this
     * model's rule and reported only if its sample check passes, with this model listed first.
     */
    public boolean matchAgainst(CompareModel other, String requestUrl) {
        boolean shouldContinue = true;
        for (ComputeResult otherItem : compareItems) {
            for (ComputeResult currentItem : other.compareItems) {
                if (otherItem.matches(currentItem, requestUrl, other.url)) {
                    ELinkCompareGroup mGroup = findGroup(otherItem.groupId);
                    if(mGroup != null && HornConfigManager.getInstance().shouldSample(mGroup.compareSample)){
                        CompareReporter.getInstance().reportCompareResult(this, other, otherItem, currentItem);
                    }
                    shouldContinue = false;
                    break;
                }
            }
            if (!shouldContinue) {
                break;
            }
        }
        return shouldContinue;
    }

    /**
     * Copies all three maps into mResult; on equal keys the source value wins. A null on either
     * side does nothing.
     */
    public void mergeItem(ComputeResult mResult, ComputeResult sourceItem) {
        if (mResult == null || sourceItem == null) {
            return;
        }
        mResult.getCompareMap().putAll(sourceItem.getCompareMap());
        mResult.getConditionMap().putAll(sourceItem.getConditionMap());
        mResult.getCustomMap().putAll(sourceItem.getCustomMap());
    }

    /**
     * computeDuration is the milliseconds since currentTime, which onRuleFetched takes before
     * parsing. traceId is read here, so it must be set before this call. userId is added only when
     * an environment is available.
     */
    public void fillRequestInfo(JSONObject request, final String httpClie, long currentTime, long startTimeStamp) {
        try {
            this.commonParams.put("computeDuration", System.currentTimeMillis() - currentTime);
            this.commonParams.put("startTime", startTimeStamp);
            this.commonParams.put("httpClient", httpClie);
            this.commonParams.put("request", request);
            this.commonParams.put("traceId", traceId);
            if (KNBWebManager.getEnvironment() != null) {
                this.commonParams.put("userId", KNBWebManager.getEnvironment().getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value in the compare, condition or custom map according to the position type; any
     * other type stores nothing but still returns mResult.
     */
    public ComputeResult putComputeValue(ComputeResult mResult, PositionInfo position, Object transformObject) {
        if (mResult == null || position == null) {
            return null;
        }
        switch (position.type) {
            case "COMPARE":
                mResult.putCompare(position.key, transformObject);
                break;
            case "CONDITION":
                mResult.putCondition(position.key, transformObject);
                break;
            case "CUSTOM":
                mResult.putCustom(position.key, transformObject);
                break;
            default:
                break;
        }

        return mResult;
    }

    /**
     * Sends one compute-error report per group that had unresolved positions, and only while error
     * reporting is enabled in config.
     */
    public void reportMatches() {
        if (!HornConfigManager.getInstance().isErrorReportEnabled()) {
            return;
        }
        if (groupMatches != null) {
            for (GroupMatch mGroupMatch : groupMatches) {
                CompareReporter.getInstance().reportComputeError(mGroupMatch.group, mGroupMatch.positions, this);
            }
        }
    }

    /**
     * With the regex type, the rule is applied to the value's string form and the first capture
     * group is returned, so rule id=(\d+) on id=42&x=1 gives 42. No match, a pattern without a
     * group, or an invalid pattern gives null, which collectPositions records as a failed
     * position. An empty type or rule, or any other type, returns the value unchanged.
     */
    public Object transformValue(Object object, String transformType, String transformRule) {
        if (object == null || StringUtils.isEmpty(transformType) || StringUtils.isEmpty(transformRule)) {
            return object;
        }
        switch (transformType) {
            case "regex":
                try {
                    Pattern pattern = Pattern.compile(transformRule);
                    Matcher matcher = pattern.matcher(object.toString());
                    boolean ret = matcher.find();
                    if (ret) {
                        return matcher.group(1);
                    }
                    return null;
                } catch (Exception e) {
                    CompareLog.logError(e);
                    return null;
                }
            default:
        }
        return object;
    }
}
