package com.sankuai.xm.im.utils;

import com.sankuai.xm.im.message.bean.DataMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns messages into the lists the listeners take.
 */
public class MessageConverter {
    public static List<DataMessage> convert(DataMessage msg) {
        List<DataMessage> list = new ArrayList<>();
        if (msg != null) {
            list.add(msg);
        }
        return list;
    }
}
