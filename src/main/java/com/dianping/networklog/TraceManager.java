/*
 * Holds the latest upload state of each SendAction in a concurrent map. Every updateStatus
 * replaces the entry for the action's key, so only the last state is kept.
 */
package com.dianping.networklog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the state of each upload task, by task id (or date when there is none).
 */
public final class TraceManager {

    private static final TraceManager INSTANCE = new TraceManager();

    private final Map<String, TraceStatus> traces = new ConcurrentHashMap<>();

    public static TraceManager getInstance() {
        return INSTANCE;
    }

    static String keyOf(SendAction action) {
        // Prefers taskId. Without one, all actions for the same date share a single entry, and a
        // null date becomes the key "null".
        return action.taskId != null ? action.taskId : String.valueOf(action.sendDate);
    }

    public void updateStatus(SendAction action, TraceStatus.Status status) {
        // A null action is ignored, and getStatus returns null for it.
        if (action == null) {
            return;
        }
        traces.put(keyOf(action), new TraceStatus(action.sendDate, status));
    }

    public TraceStatus getStatus(SendAction action) {
        return action == null ? null : traces.get(keyOf(action));
    }
}
