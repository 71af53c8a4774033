/*
 * Holds an input-box draft (serialized text, a timestamp and an optional session id) and converts
 * it to and from a JSON string. create() serializes an Editable through the shared
 * MentionProcessor, and toString() writes that form out as JSON. parse() reads the JSON back,
 * restoring mentions and then emotions to rebuild displayable text.
 */
package com.sankuai.xm.imui.entity;

import android.text.Editable;
import android.text.TextUtils;

import com.sankuai.xm.base.lifecycle.LifecycleManager;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.imui.common.processors.EmotionProcessorFactory;
import com.sankuai.xm.imui.common.processors.MentionProcessor;
import com.sankuai.xm.monitor.statistics.StatisticsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class Draft {
    /**
     * Shared by create(), parse() and getContent(), so serializing and processing use the same
     * mention format.
     */
    public static final MentionProcessor textProcessor = new MentionProcessor();
    public static Draft create(Editable editable, SessionId sessionId) {
        Draft draft = new Draft();
        draft.time = System.currentTimeMillis();
        draft.content = textProcessor.serialize(editable);
        draft.sessionId = sessionId;
        return draft;
    }

    public static Draft parse(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            Draft draft = new Draft();
            JSONObject jsonObject = new JSONObject(str);
            draft.time = jsonObject.optLong("time");
            // A missing "content" makes getString throw, so the whole draft is rejected and null
            // is returned; a missing "time" just becomes 0 through optLong.
            CharSequence mentionContent = textProcessor.process(jsonObject.getString("content"));
            // Emotions are rendered after mentions, using the emotion processor for the
            // application context held by LifecycleManager.
            draft.content = EmotionProcessorFactory.getInstance().getProcessor(LifecycleManager.getInstance().getContext())
                    .process(mentionContent);
            String sidJson = jsonObject.optString("sid");
            if (!TextUtils.isEmpty(sidJson)) {
                draft.sessionId = SessionId.parse(sidJson);
            }
            return draft;
        } catch (JSONException e) {
            StatisticsReporter.reportException("imui", "IInputPlugin::Draft::getDraft", e);
            IMLog.e(e);
        }
        return null;
    }

    public CharSequence content;
    public long time;
    public SessionId sessionId;

    public Draft() {
    }

    @Override
    public String toString() {
        // A draft with no content serializes to "", which parse() turns back into null.
        if (content != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("time", time);
                jsonObject.put("content", content.toString());
                // "sid" is optional: parse() accepts drafts without it
                jsonObject.put("sid", sessionId != null ? sessionId.serialize() : null);
                // org.json drops a key whose value is null, so the JSON has no "sid" field when
                // sessionId is null.
                return jsonObject.toString();
            } catch (JSONException e) {
                StatisticsReporter.reportException("imui", "IInputPlugin::Draft::getDraft", e);
                IMLog.e(e);
            }
        }
        return "";
    }

    public CharSequence getContent() {
        // Runs the mention processor over the stored content, turning the serialized form that
        // create() stores back into display text.
        return textProcessor.process(content);
    }

    public SessionId getSessionId() {
        return this.sessionId;
    }
}
