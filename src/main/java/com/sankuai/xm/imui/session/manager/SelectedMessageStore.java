/*
 * Keeps one process-wide selection of UIMessage objects in static state: an ordered list plus a
 * set of their uuids, which add, remove and clear keep in step. addIfAbsent uses the uuid set to
 * skip duplicates, while add appends without checking. Reads expose the list unmodifiable, or as
 * message ids in a list or comma-joined text, and getSortedMessages can sort the list in place by
 * raw id first.
 */
package com.sankuai.xm.imui.session.manager;

import androidx.annotation.Nullable;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class SelectedMessageStore {
    public static final HashSet<String> uuids = new HashSet<>();
    public static final List<UIMessage> messages = new ArrayList<>();
    public static void add(UIMessage message) {
        if(message == null) {
            return;
        }
        // For call-record messages the raw sender uid is overwritten with the current IMClient
        // uid, changing the shared raw message itself.
        if (message.getRawMsg() != null &&message.isCallRecordsType()){
            message.getRawMsg().setFromUid(IMClient.getInstance().getUid());
        }
        messages.add(message);
        uuids.add(message.getMsgUuid());
    }

    public static void addIfAbsent(UIMessage message){
        if(message == null) {
            return;
        }
        if(uuids.contains(message.getMsgUuid())){
            return;
        }
        add(message);
    }

    public static void clear() {
        messages.clear();
        uuids.clear();
    }

    @Nullable
    public static List<String> getMsgIds() {
        // Returns null, not an empty list, when nothing is selected.
        if (messages.isEmpty()){
            return null;
        }
        List<String> msgIds = new ArrayList<>();
        for (UIMessage message : messages) {
            if (message != null){
                msgIds.add(String.valueOf(message.getMsgID()));
            }
        }
        return msgIds;
    }

    public static String getMsgIdsText() {
        // Ids 12 and 34 give "12,34"; the trailing comma is removed below.
        if (messages.isEmpty()){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (UIMessage message : messages) {
            if (message != null){
                builder.append(message.getMsgID()).append(",");
            }
        }
        int len = builder.length();
        if (len > 0){
            builder.deleteCharAt(len - 1);
        }
        return builder.toString();
    }

    public static List<UIMessage> getSortedMessages(boolean sorted) {
        if (sorted) {
            sortByMsgId();
        }
        // The view is live, so later changes to the store show through it.
        return Collections.unmodifiableList(messages);
    }

    public static void remove(UIMessage message) {
        if(message == null) {
            return;
        }
        // List removal matches by equals, while the set is keyed by getMsgUuid.
        messages.remove(message);
        uuids.remove(message.getMsgUuid());
    }

    public static int size(){
        return messages.size();
    }

    public static boolean contains(UIMessage message){
        if(message == null) {
            return false;
        }
        return messages.contains(message);
    }

    public static boolean isEmpty() {
        return messages.isEmpty();
    }

    /**
     * True at 50 or more entries; add itself does not check this.
     */
    public static boolean isFull(){
        return messages.size() >= 50;
    }

    public static List<UIMessage> getMessages(){
        return Collections.unmodifiableList(messages);
    }

    public static void sortByMsgId(){
        // Reorders the shared list in place, ascending by raw id; getRawMsgId expects every
        // message to have a raw message.
        messages.sort(Comparator.comparingLong(SelectedMessageStore::getRawMsgId));
    }

    public static long getRawMsgId(UIMessage o){
        return o.getRawMsg().getMsgId();
    }
}
