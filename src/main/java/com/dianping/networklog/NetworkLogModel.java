/*
 * Carries one queued request for the dispatch thread: its type selects whether the write payload
 * or the send payload is used.
 */
package com.dianping.networklog;

public class NetworkLogModel {

    public ActionType type;
    public WriteAction writeAction;
    public SendAction sendAction;

    /**
     * Only the payload that matches the type is checked, and the other one may be null. A null
     * type is always invalid.
     */
    public boolean isValid() {
        if (type == null || (type == ActionType.SEND && (sendAction == null || !sendAction.isValid())) ||
                (type == ActionType.WRITE && (writeAction == null || !writeAction.isValid()))) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "NetworkLogModel{" +
                "action=" + type +
                ", writeAction=" + writeAction +
                ", sendAction=" + sendAction +
                '}';
    }

    public enum ActionType {WRITE, SEND}
}
