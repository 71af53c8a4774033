/*
 * Scans IMMessage lists for two kinds of message: final ones as judged by IMUIMsgUtils, and error
 * ones whose extension JSON has msgErrorType 20001 or 20002. Both scans return true at the first
 * match and false for a null or empty list.
 */
package com.sankuai.xm.imui.session.manager;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;

import java.util.List;

import org.json.JSONObject;

public class MessageStateManager {
    public static MessageStateManager instance;

    public static MessageStateManager getInstance() {
        if (instance == null) {
            instance = new MessageStateManager();
        }
        return instance;
    }

    public boolean hasFinalMsg(List<IMMessage> messageList) {
        if (messageList != null && messageList.size() > 0) {
            for (IMMessage message : messageList) {
                if (IMUIMsgUtils.isFinalMsg(message)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasErrorMsg(List<IMMessage> messageList) {
        if (messageList != null && messageList.size() > 0) {
            for (IMMessage message : messageList) {
                if (isErrorMsg(message)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isErrorMsg(IMMessage message) {
        // An empty extension returns false before any parsing.
        if (message == null || message.getExtension().isEmpty()){
            return false;
        }

        // Malformed JSON is caught and counted as not an error.
        try{
            String extension = message.getExtension();
            JSONObject jsonObject = new JSONObject(extension);
            // optInt gives 0 when the key is missing or not numeric, so such messages are not
            // errors; an extension of msgErrorType 20002 returns true.
            int msgErrorType = jsonObject.optInt("msgErrorType");
            if (msgErrorType == 20001 || msgErrorType == 20002){
                return true;
            }
        } catch (Exception e){

        }
        return false;
    }
}
