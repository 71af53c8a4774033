/*
 * Saves the composer's draft images as one JSON string in a private SharedPreferences file and
 * reads them back. saveDrafts turns the list into JSON with Gson and writes it with apply. A null
 * or empty list is stored as an empty string, and loadDrafts reads that as "no draft". Errors are
 * logged and never thrown: a failed save leaves the stored value as it was, and a failed load
 * returns an empty list. One lazily created instance is shared by all callers.
 */
package com.sankuai.xm.imui.common.panel.plugin.banban;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.imui.common.panel.plugin.view.imagebasket.BanbanImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BanbanImageDraftManager {
    private static final String TAG = "BanbanImageDraftManager";
    private static final String PREF_NAME = "banban_image_draft";
    private static final String KEY_DRAFT_IMAGES = "draft_images";

    /**
     * Must stay volatile for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile BanbanImageDraftManager instance;

    private BanbanImageDraftManager() {
    }

    public static BanbanImageDraftManager getInstance() {
        if (instance == null) {
            // The first null check skips the lock once the instance exists. The second check, made
            // inside the lock, stops two threads that both passed the first check from each
            // creating one.
            synchronized (BanbanImageDraftManager.class) {
                if (instance == null) {
                    instance = new BanbanImageDraftManager();
                }
            }
        }
        return instance;
    }

    /**
     * serializeNulls writes null fields as explicit JSON nulls instead of leaving them out, so
     * each saved image has the same set of keys.
     */
    private final Gson gson = new GsonBuilder()
            .serializeNulls()
            .create();

    /**
     * 保存草稿图片数据
     *
     * @param images 需要保存的图片列表，如果为空或 null 则清空草稿
     */
    public void saveDrafts(List<BanbanImage> images) {
        // Errors from getting the application or its preferences land in the catch below and are
        // only logged. In that case nothing is written.
        try {
            Context context = MainApplication.getInstance();
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            
            // A null or empty list becomes the empty string, which overwrites any earlier draft.
            // This is how a draft is cleared.
            String serialized = serializeImages(images);
            editor.putString(KEY_DRAFT_IMAGES, serialized);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background. A disk write failure is never reported to this method.
            editor.apply();
            
            // The count logged is the size of the list passed in, for example 3 for three images
            // and 0 for null.
            LogUtil.reportLoganWithTag(TAG, "草稿保存成功，数量：" + (images == null ? 0 : images.size()));
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "保存草稿异常：" + e.getMessage());
        }
    }

    /**
     * 加载草稿图片数据
     *
     * @return 草稿图片列表，如果不存在则返回空列表
     */
    public List<BanbanImage> loadDrafts() {
        // Every path returns this list, so callers never receive null.
        List<BanbanImage> images = new ArrayList<>();
        
        try {
            Context context = MainApplication.getInstance();
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            
            // A missing key defaults to the empty string, which is handled the same way as a
            // cleared draft.
            String serialized = prefs.getString(KEY_DRAFT_IMAGES, "");
            if (TextUtils.isEmpty(serialized)) {
                return images;
            }
            
            // deserializeImages returns an empty list for malformed JSON. A corrupted stored value
            // therefore acts like no draft and does not throw here.
            List<BanbanImage> deserialized = deserializeImages(serialized);
            // The parsed images are copied into the list created above. If the stored array is
            // empty, the list stays empty and nothing is logged.
            if (!deserialized.isEmpty()) {
                images.clear();
                images.addAll(deserialized);
                LogUtil.reportLoganWithTag(TAG, "草稿加载成功，数量：" + images.size());
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "加载草稿异常：" + e.getMessage());
        }
        
        return images;
    }

    /**
     * 序列化图片列表为 JSON 字符串
     */
    private String serializeImages(List<BanbanImage> images) {
        try {
            if (images == null || images.isEmpty()) {
                return "";
            }
            // The list is written as a JSON array, one object per image. For example, two images
            // produce "[{...},{...}]".
            return gson.toJson(images);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "序列化图片列表异常：" + e.getMessage());
            return "";
        }
    }

    /**
     * 从 JSON 字符串反序列化图片列表
     */
    private List<BanbanImage> deserializeImages(String serialized) {
        try {
            if (TextUtils.isEmpty(serialized)) {
                return new ArrayList<>();
            }
            
            // The anonymous TypeToken subclass keeps the generic type ArrayList<BanbanImage>.
            // Without it, Gson could not know the element type and would not build BanbanImage
            // objects.
            Type listType = new TypeToken<ArrayList<BanbanImage>>() {}.getType();
            List<BanbanImage> images = gson.fromJson(serialized, listType);
            
            // Gson can return null, for example for the literal JSON null. It is turned into an
            // empty list so callers never need a null check.
            if (images == null) {
                return new ArrayList<>();
            }
            
            return images;
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "反序列化图片列表异常：" + e.getMessage());
            return new ArrayList<>();
        }
    }

}
