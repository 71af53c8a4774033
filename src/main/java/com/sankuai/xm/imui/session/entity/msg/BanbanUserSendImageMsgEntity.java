/*
 * Reads an image message from a JSONObject once, at construction, into two final fields: a list of
 * image URL strings and an integer reply flag. Neither field is reassigned after construction.
 */
package com.sankuai.xm.imui.session.entity.msg;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BanbanUserSendImageMsgEntity {

    private final List<String> imageList;
    private final int needReply;

    public BanbanUserSendImageMsgEntity(JSONObject jsonObject) {
        this.imageList = new ArrayList<>();
        final JSONArray jsonArray = jsonObject.optJSONArray("imageList");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String imgUrl = jsonArray.optString(i);
                // Entries that read as empty strings are dropped, so the list may be empty but is
                // never null.
                if (!TextUtils.isEmpty(imgUrl)) {
                    this.imageList.add(imgUrl);
                }
            }
        }
        // A missing or non-numeric needReply becomes 0.
        this.needReply = jsonObject.optInt("needReply", 0);
    }

    public List<String> getImageList() {
        return imageList;
    }

    public int getNeedReply() {
        return needReply;
    }
}
