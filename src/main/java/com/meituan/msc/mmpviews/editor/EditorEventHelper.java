/*
 * Turns an editor event code into an Event for the view. The code picks the event name, and only
 * the input code puts html, delta and text into the payload.
 */
package com.meituan.msc.mmpviews.editor;

import com.meituan.msc.uimanager.events.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor's events by the codes EditorTextWatcher sends: 4 input (with the contents), 6 an
 * image loaded, 7 an image failed.
 */
public class EditorEventHelper {
    public static final int EVENT_INPUT = 4;
    public static final int EVENT_IMAGE_LOAD = 6;
    public static final int EVENT_IMAGE_ERROR = 7;

    public static boolean needsContents(int event) {
        return event == EVENT_INPUT;
    }

    public static String eventName(int event) {
        switch (event) {
            case EVENT_INPUT:
                return "onInput";
            case EVENT_IMAGE_LOAD:
                return "onImageLoad";
            case EVENT_IMAGE_ERROR:
                return "onImageError";
            default:
                // Any code other than 4, 6 or 7 gets this generic name.
                return "onEditorEvent";
        }
    }

    public static Event createEvent(int viewId, int event, String html, JSONObject delta, String text, EditorView editorView) {
        JSONObject data = new JSONObject();
        try {
            if (needsContents(event)) {
                data.put("html", html);
                // JSONObject.put with a null value removes the key rather than storing null, so a
                // missing delta leaves no "delta" entry.
                data.put("delta", delta);
                data.put("text", text);
            }
        } catch (JSONException e) {
            // values are plain strings and objects
        }
        // Image events get an empty JSON object as their data.
        return new Event(viewId, eventName(event), data);
    }
}
