/*
 * Mutable record of one image load's timings, sizes, cache and error details, filled field by
 * field and then turned into maps for reporting. toBasicMap gives a short set of durations and
 * network identifiers, toFullMap gives nearly every field, and toErrorMap extends the full map
 * with error keys. toFullMap derives systemError from errCode, so setError should run before the
 * maps are built for a failed load. Each map method allocates a new HashMap, so callers may change
 * the result freely.
 */
package com.squareup.picasso;

import java.util.HashMap;
import java.util.Map;

public class LoadMetrics {
    /*
     * 图片原始大小信息
     * 宽x高
     */
    public String originalSize;

    /*
     * 图片原始url
     */
    public String originalUrl;

    /*
     * 第一次消息 开始请求图片时间
     */
    public long t1StartRequestImageTime;

    /*
     * 第二次消息 开始请求缓存时间
     */
    public long t2StartRequestCacheTime;

    /*
     * 第三次消息 开始排队时间
     */
    public long t3StartQueueingTime;

    /*
     * 第四次消息 开始下载时间
     */
    public long t4StartDownloadTime;

    /*
     * 第五次消息 开始解码时间
     */
    public long t5StartDecodeTime;

    /*
     * 第六次消息 开始转换时间
     */
    public long t6StartTransformTime;

    /*
     * 第七次消息 请求图片结束时间
     */
    public long t7EndRequestImageTime;

    public boolean success;

    public boolean prefetch;

    public String transformedUrl;

    /*
     * Bitmap size
     */
    public String bitmapSize;

    /**
     * Reported in the basic map only when non-zero.
     */
    public long bitmapPixel;
    /**
     * bitmap像素级别
     */
    public int bitmapPixelLevel;

    /**
     * 当前正在下载的任务个数
     */
    public int currentDownloadCount;

    /*
     * 是否解码成功
     */
    public boolean decodeSuccess;

    public boolean downloadSuccess;

    /*
     * 转换后图片的大小信息
     * 宽x高
     */
    public String transformedSize;

    public long timestamp;

    public String bitmapType;

    public int viewWidth;
    public int viewHeight;

    public int bitmapWidth;
    public int bitmapHeight;

    public int originalWidth;
    public int originalHeight;

    public String viewSize;

    /**
     * Starts at -1, and toFullMap reports that value as is when no cache type has been set.
     */
    public int cacheType = -1;
    /**
     * 磁盘缓存策略
     */
    public String cacheStrategy;
    /**
     * 是否自适应裁剪
     */
    public boolean adaptiveCrop;

    /*
     * 在队列中的时间
     */
    public long queuingDuration;

    /**
     * 硬盘读文件时间
     */
    public long readCacheDuration;

    /**
     * url转换消耗时间
     */
    public long urlTransformDuration;

    /**
     * 服务端类型
     */
    public int serverType;
    /*
     * 下载时间
     */
    public long downloadDuration;

    /*
     * 解码时间
     */
    public long decodeDuration;

    /*
     * Bitmap转换时间
     */
    public long transformDuration;

    /*
     * 总耗时
     */
    public long totalDuration;

    /**
     * Passed through putIfNotNull as a boxed int, so it is always present in the full map.
     */
    public int hitRequestCache;

    /**
     * 模块名
     */
    public String module;

    public String mimeType;

    /**
     * 是否进行了转换
     */
    public boolean transformed;

    /**
     * Filled by setError; toErrorMap always puts it, even when it is null.
     */
    public String errorMsg;

    /**
     * 错误码
     */
    public int errCode;

    public String subErrMsg;

    /**
     * 是否是系统类错误
     */
    public boolean systemError;

    /**
     * 页面信息
     */
    public String pageName;

    /**
     * Always present in the full map, since the boolean is boxed before the null check.
     */
    public boolean shrinked;
    /**
     * 最大并发数
     */
    public int maxConcurrentCount;
    /**
     * 图片是否是动图,true:是动图，false：非动图
     */
    public boolean animation;
    /**
     * 动图的总帧数
     **/
    public int frameCount;
    /**
     * 生效的加载策略
     **/
    public long optimizeStrategy = 0;
    /**
     * 是否为Venus域名
     */
    public boolean venusDomain;
    /**
     * 下载图片的真实大小
     */
    public long downloadSize;
    /**
     * 是否命中WebP hash
     */
    public boolean hitWebpHash;
    /**
     * 服务器ip
     */
    public String serverIp;
    /**
     * 网络层返回traceId
     */
    public String traceId;

    /**
     * 设置错误信息
     */
    public void setError(Exception e) {
        // A null exception stands for a cache-only load that found nothing and gets code -1001;
        // any other exception keeps its message and gets -1003. Both codes are negative, so
        // toFullMap later reports isSystemError as true.
        if (e == null) {
            errorMsg = "only cache, but resource not found";
            errCode = -1001;
        } else {
            errorMsg = e.getMessage();
            errCode = -1003;
        }
    }

    public Map<String, Object> toBasicMap() {
        Map<String, Object> keyValues = new HashMap<>();
        // Durations, pixel count and download size are left out when zero, so a missing key means
        // that stage recorded nothing; totalDuration and the two network identifiers are always
        // put, even when null.
        putIfNonZero(keyValues, "readCacheDuration", readCacheDuration);
        putIfNonZero(keyValues, "queuingDuration", queuingDuration);
        putIfNonZero(keyValues, "urlTransformDuration", urlTransformDuration);
        keyValues.put("totalDuration", totalDuration);
        putIfNonZero(keyValues, "downloadDuration", downloadDuration);
        putIfNonZero(keyValues, "decodeDuration", decodeDuration);
        putIfNonZero(keyValues, "bitmapPixel", bitmapPixel);
        putIfNonZero(keyValues, "transformDuration", transformDuration);
        putIfNonZero(keyValues, "downloadSize", downloadSize);
        keyValues.put("server-ip", serverIp);
        keyValues.put("M-TraceId", traceId);
        return keyValues;
    }

    public Map<String, Object> toErrorMap() {
        // Starting from the full map recomputes systemError here as well; the two over-time keys
        // are then written again with the same values toFullMap already put.
        Map<String, Object> keyValues = toFullMap();
        keyValues.put("isTotalOverTime", totalDuration > 5000);
        keyValues.put("isDecodeOverTime", decodeDuration > 200);
        keyValues.put("errorMsg", errorMsg);
        // Boolean.FALSE is never null, so isSuccess always ends up false in this map, whatever
        // success holds.
        putIfNotNull(keyValues, "isSuccess", Boolean.FALSE);
        return keyValues;
    }

    public Map<String, Object> toFullMap() {
        // Any negative errCode marks a system error; with the default 0 it is false, and after
        // setError(null) the code -1001 makes it true.
        systemError = errCode < 0;
        Map<String, Object> keyValues = new HashMap<>();
        // putIfNotNull receives primitives boxed, so every primitive field here is always put;
        // only String fields such as originalSize or pageName can be left out when null.
        putIfNotNull(keyValues, "shrinked", shrinked);
        putIfNotNull(keyValues, "originalSize", originalSize);
        putIfNotNull(keyValues, "t1_startReqImgT", t1StartRequestImageTime);
        putIfNotNull(keyValues, "t2_startReqCacheT", t2StartRequestCacheTime);
        putIfNotNull(keyValues, "t3_startQueueingT", t3StartQueueingTime);
        putIfNotNull(keyValues, "t4_startDownloadT", t4StartDownloadTime);
        putIfNotNull(keyValues, "t5_startDecodeT", t5StartDecodeTime);
        putIfNotNull(keyValues, "t6_startTransformT", t6StartTransformTime);
        putIfNotNull(keyValues, "t7_endReqImgT", t7EndRequestImageTime);
        putIfNotNull(keyValues, "isSuccess", success);
        putIfNotNull(keyValues, "isPrefetch", prefetch);
        putIfNotNull(keyValues, "originalUrl", originalUrl);
        putIfNotNull(keyValues, "transformedUrl", transformedUrl);
        putIfNotNull(keyValues, "bitmapSize", bitmapSize);
        putIfNotNull(keyValues, "isDecodeSuccess", decodeSuccess);
        putIfNotNull(keyValues, "isDownloadSuccess", downloadSuccess);
        putIfNotNull(keyValues, "transformedSize", transformedSize);
        putIfNotNull(keyValues, "hitRequestCache", hitRequestCache);
        putIfNotNull(keyValues, "maxConcurrentCount", maxConcurrentCount);
        putIfNotNull(keyValues, "bitmapType", bitmapType);
        putIfNotNull(keyValues, "module", module);
        // module is written under two keys, module and businessSceneId.
        putIfNotNull(keyValues, "businessSceneId", module);
        putIfNotNull(keyValues, "isTransformed", transformed);
        putIfNotNull(keyValues, "viewSize", viewSize);
        // currentDownloadCount is the one field in this map that is dropped when zero.
        putIfNonZero(keyValues, "currentDownloadCount", currentDownloadCount);
        putIfNotNull(keyValues, "mimeType", mimeType);
        putIfNotNull(keyValues, "subErrMsg", subErrMsg);
        putIfNotNull(keyValues, "page_name", pageName);
        keyValues.put("isVenusDomain", venusDomain);
        keyValues.put("isAnimation", animation);
        keyValues.put("frameCount", frameCount);
        keyValues.put("serverType", serverType);
        keyValues.put("isSystemError", systemError);
        keyValues.put("bitmapPixelLevel", bitmapPixelLevel);
        // 下面几个字段不使用putIfNotNull
        keyValues.put("view_width", viewWidth);
        keyValues.put("view_height", viewHeight);
        keyValues.put("bitmap_width", bitmapWidth);
        keyValues.put("bitmap_height", bitmapHeight);
        keyValues.put("original_width", originalWidth);
        keyValues.put("original_height", originalHeight);
        keyValues.put("cacheType", cacheType);
        keyValues.put("errCode", errCode);
        keyValues.put("cacheStrategy", cacheStrategy);
        keyValues.put("adaptiveCropStrategy", adaptiveCrop);
        // A totalDuration of 5001 ms gives true and exactly 5000 gives false; decodeDuration is
        // compared with 200 ms the same way.
        keyValues.put("isTotalOverTime", totalDuration > 5000);
        keyValues.put("isDecodeOverTime", decodeDuration > 200);
        keyValues.put("hitWebpHash", hitWebpHash);
        keyValues.put("optimizeStrategy", optimizeStrategy);
        return keyValues;
    }

    /**
     * Skips only null; boxed primitives are never null, so they always pass.
     */
    public final void putIfNotNull(Map<String, Object> keyValue, String key, Object value) {
        if (value != null) {
            keyValue.put(key, value);
        }
    }

    /**
     * Skips a value of exactly 0; int fields widen to long on the way in.
     */
    public final void putIfNonZero(Map<String, Object> keyValue, String key, long value) {
        if (value != 0) {
            keyValue.put(key, value);
        }
    }

}
