/*
 * Chooses one location fix from a fresh entry and a list of candidates, then records the reasoning
 * and a JSON snapshot of the candidates in a string map for reporting. selectCandidate takes the
 * entry out of the list and scores every candidate through scorePoint, which also stores the score
 * and its parts on each candidate. It then calls recordRankInfo so the serialised candidates carry
 * those scores, and only after that applies the rules that favour the entry. The class keeps no
 * state apart from the lazily created shared instance.
 */
package com.meituan.android.common.locate.fusionlocation;

import com.meituan.android.common.locate.fusionlocation.bean.FusionLocationCandidate;
import com.meituan.android.common.locate.util.GeoUtils;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleFusionRankerManager {
    /**
     * Declared volatile so that the double-checked locking in getInstance never gives another
     * thread a partly built instance.
     */
    public static volatile SingleFusionRankerManager instance;

    public static SingleFusionRankerManager getInstance() {
        if (instance == null) {
            synchronized (SingleFusionRankerManager.class) {
                if (instance == null) {
                    instance = new SingleFusionRankerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null only when there is no entry and the list is empty. The rules run in order: a
     * gears entry with accuracy of 60 or less wins outright; otherwise the entry wins when there
     * is no best candidate, when its score ties or beats the best, or when it lies closer than 50
     * to the best. In every other case the best candidate wins, and "rankMethod" names the rule
     * that decided.
     */
    public FusionLocationCandidate selectCandidate(FusionLocationCandidate entry, ArrayList<FusionLocationCandidate> candidateList, long timestamp, ConcurrentHashMap<String, String> businessInfo) {
        if (businessInfo == null) {
            businessInfo = new ConcurrentHashMap<String, String>();
        }
        if (entry != null) {
            businessInfo.put("refreshInvokeInside", String.valueOf(true));
            // Taking the entry out of the caller's list keeps it from being scored a second time
            // and from competing with itself.
            candidateList.remove(entry);
        } else {
            businessInfo.put("refreshInvokeInside", String.valueOf(false));
        }
        if (entry == null && candidateList.isEmpty()) {
            businessInfo.put("rankMethod", "entry null candi empty");
            return null;
        }
        FusionLocationCandidate selection = null;
        // The loop starts from the lowest int, so the first candidate is always taken, since
        // scorePoint returns -1 or more. A strict comparison means a tie keeps the earlier
        // candidate.
        int selectionScore = Integer.MIN_VALUE;
        for (FusionLocationCandidate c : candidateList) {
            int score = scorePoint(c, timestamp);
            if (score > selectionScore) {
                selection = c;
                selectionScore = score;
            }
        }
        int entryScore = -2;
        if (entry != null) {
            entryScore = scorePoint(entry, timestamp);
        }
        // Runs after scoring so the snapshot includes the scores. A null selection makes
        // "selection" an empty JSON object.
        recordRankInfo(entry, candidateList, null, businessInfo, timestamp);
        if (entry != null) {
            if ("gears".equals(entry.location.getProvider()) && entry.location.getAccuracy() <= 60.0F) {
                businessInfo.put("rankMethod", "gears high confidence");
                return entry;
            }
            if (selection == null) {
                businessInfo.put("rankMethod", "selection null");
                return entry;
            }
            // A tie goes to the entry: an entry scoring 120 against a best candidate of 120 is
            // returned.
            if (entryScore >= selectionScore) {
                businessInfo.put("rankMethod", "entry higher score");
                return entry;
            }
            double lat2 = selection.location.getLatitude();
            double lng2 = selection.location.getLongitude();
            double dist = GeoUtils.distance(entry.location.getLatitude(), entry.location.getLongitude(), lat2, lng2);
            businessInfo.put("dist", String.valueOf(FusionLocationCandidate.formatDistance(dist)));
            if (dist < 50) {
                businessInfo.put("rankMethod", "tiny dist");
                return entry;
            }
        }
        businessInfo.put("rankMethod", "final selection");
        return selection;
    }

    public final int scorePoint(FusionLocationCandidate candidate, long timeStamp) {
        // Age in seconds. For example, a timestamp of 10000 ms and a fix time of 7500 ms give 2.5;
        // a fix newer than the timestamp gives a negative age.
        float tAge = (float)(timeStamp - candidate.location.getTime()) / 1000;
        int pA = FusionLocationCandidate.accuracyScore(candidate.getProviderFromSource(), candidate.location.getAccuracy());
        int pt = FusionLocationCandidate.ageScore(candidate.getProviderFromSource(), tAge);
        Integer pB = FusionLocationCandidate.pkindScoreMap.get(candidate.getPkind());
        Integer pC = FusionLocationCandidate.providerScoreMap.get(candidate.getProviderFromSource());

        // -404 marks a score that could not be looked up
        int tB = -404;
        int tC = -404;
        if (pB != null) {
            tB = pB.intValue();
        }
        if (pC != null) {
            tC = pC.intValue();
        }
        candidate.setScoreDetail(new int[]{tB, tC, pA, pt});
        int finalScore = -1;
        // If any part is missing, the score is -1, which is below any valid total because valid
        // totals are clamped to 0 or more. For example, 30 + 20 - 80 + 10 = -20 becomes 0.
        if (pA != -404 && pt != -404 && tB != -404 && tC != -404) {
            finalScore = Math.max(pA + pt + tB + tC, 0);
        } else {
            LogUtils.log("SingleFusionRankerManager::scorePoint: SCORE NOT FOUND due to invalid ptype, score detail: " +
                    candidate.getScoreDetail() + "; point info: " + candidate.getPkind() + "#" + candidate.getProviderFromSource() + "#" +
                    candidate.location.getAccuracy() + "#" + tAge);
        }
        candidate.setScore(finalScore);
        return candidate.getScore();
    }

    public final void recordRankInfo(FusionLocationCandidate entry, ArrayList<FusionLocationCandidate> candidateList,
            FusionLocationCandidate selection, ConcurrentHashMap<String, String> businessInfo, long timestamp) {
        // perCandi starts empty, so "selection" is written as "{}" unless a selection is
        // serialised. If locationToJson returns null for the selection, the key is left out.
        JSONArray jsonArrayCandis = new JSONArray();
        JSONObject perCandi = new JSONObject();
        try {
            JSONObject jsonObjGearsCache = null;
            if (entry != null) {
                jsonObjGearsCache = LogUtils.locationToJson(entry.location, timestamp);
            }
            if (jsonObjGearsCache != null) {
                jsonObjGearsCache.put("pkind", entry.getPkind());
                jsonObjGearsCache.put("score", entry.getScore());
                jsonObjGearsCache.put("scoreDetail", entry.getScoreDetail());
                jsonObjGearsCache.put("coord", entry.getCoord());
            }
            // The entry's slot always goes in first, ahead of the candidates, even when no entry
            // JSON was built.
            jsonArrayCandis.put(jsonObjGearsCache);
            if (candidateList != null) {
                for (FusionLocationCandidate c : candidateList) {
                    JSONObject jsonObj = LogUtils.locationToJson(c.location, timestamp);
                    if (jsonObj != null) {
                        jsonObj.put("pkind", c.getPkind());
                        jsonObj.put("score", c.getScore());
                        jsonObj.put("scoreDetail", c.getScoreDetail());
                        jsonObj.put("coord", c.getCoord());
                        jsonArrayCandis.put(jsonObj);
                    }
                }
            }
            if (selection != null) {
                perCandi = LogUtils.locationToJson(selection.location, timestamp);
                if (perCandi != null) {
                    perCandi.put("pkind", selection.getPkind());
                    perCandi.put("score", selection.getScore());
                    perCandi.put("scoreDetail", selection.getScoreDetail());
                    perCandi.put("coord", selection.getCoord());
                }
            }
        } catch (Exception e) {
            // A JSON error stops the filling partway, but whatever was already collected is still
            // written to businessInfo below.
            LogUtils.log("SingleFusionRankerManager::inflateBabelInfo: " + e.getMessage());
        }
        businessInfo.put("candidates", jsonArrayCandis.toString());
        if (perCandi != null) {
            businessInfo.put("selection", perCandi.toString());
        }
    }
}
