// Stand-in for the Horn remote-config client (com.meituan.android.common.horn): an in-process config store with no server.
package com.meituan.android.common.horn.log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One entry of the Horn client's log, written out as JSON by toString().
 */
public class LogEntry {
    private final JSONObject json = new JSONObject();

    public LogEntry(LogEvent event) {
        put("event", event == null ? null : event.name());
    }

    public LogEntry batch(boolean batch) {
        return put("batch", batch);
    }

    public LogEntry types(List<String> types) {
        return put("types", types == null ? null : String.valueOf(types));
    }

    public LogEntry put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // a key that JSON refuses is left out
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
