package com.squareup.picasso;

import java.util.Map;

/**
 * Each report carries two maps, a short basic one and a detailed full one.
 */
public interface ImageDataReporter {
    /**
     * 上报图片数据
     *
     * @param basicMap 基础图片数据点
     * @param fullMap  详细图片数据点
     */
    void reportImageData(Map<String, Object> basicMap, Map<String, Object> fullMap);

    /**
     * 上报加载错误
     *
     * @param keyValues 错误数据点
     * @param fullMap   详细图片数据点
     */
    void onLoadError(Map<String, Object> keyValues, Map<String, Object> fullMap);
}
