/*
 * Parses an imgList JSON array into ItemImage objects, each carrying an original URL, a scaled
 * URL, a validity flag and a failure reason. The outer list is created only when the array is
 * present, so getImageList can return null. isValid treats both a null list and an empty list as
 * invalid, whatever the items' own flags say. The setters on the entity and its items let callers
 * replace parsed values afterwards.
 */
package com.sankuai.xm.imui.session.entity.msg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagesMsgEntity {

    private List<ItemImage> imageList;

    public ImagesMsgEntity(JSONObject jsonObject) {
        JSONArray imgList = jsonObject.optJSONArray("imgList");
        // If imgList is absent or not an array, imageList stays null rather than becoming an empty
        // list.
        if (imgList != null) {
            this.imageList = new ArrayList<>();
            for (int i = 0; i < imgList.length(); i++) {
                JSONObject imgJsonObject = imgList.optJSONObject(i);
                // Non-object elements are skipped, so the list can be shorter than the array;
                // three elements, one of them a number, yield two items.
                if (imgJsonObject != null) {
                    String imgUrl = imgJsonObject.optString("imgUrl");
                    String scaledImgUrl = imgJsonObject.optString("scaledImgUrl");
                    // Missing fields fall back to empty strings and false through the opt methods.
                    boolean isValid = imgJsonObject.optBoolean("isValid");
                    String failReason = imgJsonObject.optString("failReason");
                    this.imageList.add(new ItemImage(imgUrl, isValid, failReason, scaledImgUrl));
                }
            }
        }
    }

    public List<ItemImage> getImageList() {
        return imageList;
    }

    public boolean isValid() {
        if (this.imageList != null && this.imageList.size() > 0) {
            return true;
        }
        return false;
    }

    public void setImageList(List<ItemImage> imageList) {
        this.imageList = imageList;
    }


    /**
     * The constructor takes its arguments in the order url, valid, reason, scaled, which differs
     * from the field order, so callers must match that order.
     */
    public static final class ItemImage {

        //原始的图片链接
        private String imgUrl;
        //边缘缩放处理后的链接
        private String scaledImgUrl;
        //图片有效性
        private boolean isValid;
        //不合法的情况下失败原因
        private String failReason;

        public ItemImage(String imgUrl, boolean isValid, String failReason, String scaledImgUrl) {
            this.imgUrl = imgUrl;
            this.scaledImgUrl = scaledImgUrl;
            this.isValid = isValid;
            this.failReason = failReason;
        }

        public String getFailReason() {
            return failReason;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getScaledImgUrl() {
            return scaledImgUrl;
        }

        public boolean isValid() {
            return isValid;
        }

        public void setFailReason(String failReason) {
            this.failReason = failReason;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setScaledImgUrl(String scaledImgUrl) {
            this.scaledImgUrl = scaledImgUrl;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }
    }
}
