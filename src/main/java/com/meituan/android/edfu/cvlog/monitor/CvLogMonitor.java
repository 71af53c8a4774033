/*
 * Samples camera frames from the algorithm layer and uploads a few of them as JPEGs with JSON
 * metadata, within limits set by a remotely fetched configuration. fetchConfig must run first: it
 * builds the service, stamps startTime and subscribes for the config, whose arrival sets
 * configured. Each uploadFrame call must pass shouldUpload's gates. The frame is then copied into
 * one of three reusable RawImage slots and handed to a background task that encodes, Base64-wraps
 * and sends it, freeing the slot afterwards. Counters, timestamps and slot flags are shared by the
 * caller's thread, the config callback and the upload tasks.
 */
package com.meituan.android.edfu.cvlog.monitor;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.android.edfu.cvlog.netservice.CvLogService;
import com.meituan.android.edfu.cvlog.netservice.bean.ConfigResult;
import com.meituan.android.edfu.cvlog.netservice.bean.ImageResult;
import com.meituan.android.edfu.cvlog.netservice.bean.ImageSaveRequest;
import com.meituan.android.edfu.edfucamera.argorithm.RawImage;
import com.sankuai.android.jarvis.Jarvis;

import rx.Observer;
import rx.Subscription;

public class CvLogMonitor {

    private final String TAG = CvLogMonitor.class.getSimpleName();

    private Context context;

    private CvLogService apiService;

    private Subscription subscription;

    //默认配置值
    private int defaultTimeoutSec = 5;
    private int defaultIntervalSec = 2; //上传间隔时间2s
    private int defaultMaxFrames = 5; //最多上传5张图
    private int defaultImageWidth = 300;
    private int defaultImageHeight = 400;

    private int defaultImageQuality = 85;

    private boolean uploadEnabled = false; //是否上传

    private boolean configured = false;//是否设定了配置参数
    //config 配置参数
    private int timeoutMillis = defaultTimeoutSec * 1000;
    /**
     * These config fields start from the defaults and keep them until a config arrives, and also
     * for any config value outside applyConfig's accepted range.
     */
    private int intervalMillis = defaultIntervalSec * 1000;
    private int imageQuality = defaultImageQuality;
    private int imageWidth = defaultImageWidth;
    private int imageHeight = defaultImageHeight;
    private int maxFrames = defaultMaxFrames;

    private long startTime; //开始时间
    private long lastUploadTime;//最后一次上传时间

    /**
     * bufferIndex points at the slot used last; the next frame goes into the following slot,
     * wrapping through 0, 1, 2.
     */
    private int bufferIndex = 0;
    private int bufferSize = 3;
    private RawImage[] imageBuffer;

    private int uploadCount; //上传帧数

    private ConfigResult.Config config;

    private String sessionId = "";//暂不使用
    private String projectId = "";
    private String groupId = "";

    private static volatile CvLogMonitor instance = null;
    /**
     * Double-checked lazy singleton on the volatile field; only the first caller's Context is
     * kept, and later ones are ignored.
     */
    public static CvLogMonitor getInstance(Context context){
        if (instance == null) {
            synchronized (CvLogMonitor.class) {
                if (instance == null) {
                    instance = new CvLogMonitor(context);
                }
            }
        }
        return instance;
    }

    private CvLogMonitor(Context context){
        this.context = context;
        imageBuffer = new RawImage[bufferSize];
        for (int i = 0; i < bufferSize; ++i) {
            imageBuffer[i] = new RawImage();
        }
        bufferIndex = 0;
    }

    /**
     * Accepts timeout 1-20 s, quality 1-100, interval 1-10 s, max frames 1-10 and width 1-5000,
     * each checked on its own. For example, timeout 30 keeps the previous 5 s while interval 3
     * becomes 3000 ms. The upload flag is taken as sent. Returns false only for a null config.
     */
    private boolean applyConfig(ConfigResult.Config config){
        if (config == null){
            return false;
        }

        uploadEnabled = config.getUpload();
        if (config.getTimeout() > 0 && config.getTimeout() <= 20) {
            timeoutMillis = config.getTimeout() * 1000;
        }
        if (config.getImagequality() > 0 && config.getImagequality() <= 100) {
            imageQuality = config.getImagequality();
        }
        if (config.getInterval() > 0 && config.getInterval() <= 10) {
            intervalMillis = config.getInterval() * 1000;
        }
        if (config.getMaxframe() > 0 && config.getMaxframe() <= 10) {
            maxFrames = config.getMaxframe();
        }
        if (config.getImagewidth() > 0 && config.getImagewidth() <= 5000) {
            imageWidth = config.getImagewidth();
        }

        return true;
    }

    //判断当前是否允许上传
    private boolean shouldUpload() {
        // Gates run in order, and only a passing call stamps lastUploadTime, so a true result
        // reserves the interval. Example with the defaults: nothing is sent until 5 s after
        // fetchConfig, then at most one frame per 2 s, 5 frames in all. Time is measured from
        // startTime, so this timeout acts as a start delay.
        if (!configured) {
            return false;
        }
        if (!uploadEnabled) {
            return false;
        }
        if (System.currentTimeMillis() - startTime < timeoutMillis) {
            return false;
        }
        if (uploadCount >= maxFrames) {
            return false;
        }
        if (lastUploadTime == 0) {
            lastUploadTime = System.currentTimeMillis();
            return true;
        }
        if (System.currentTimeMillis() - lastUploadTime < intervalMillis) {
            return false;
        }
        lastUploadTime = System.currentTimeMillis();
        return true;
    }

    //把数据拷贝到rawimage
    private RawImage fillImage(RawImage rawImage, byte[] imageData, int imgWidth, int imgHeight, int stride, int imageFormat, int orientation, boolean mirror){
        // Calls destroyData when the slot last held a frame of other dimensions; the array below
        // is allocated only when m_jDataObj is null.
        if (rawImage.imageWidth() > 0 && rawImage.imageHeight() > 0 &&
                (rawImage.imageWidth() != imgWidth || rawImage.imageHeight() != imgHeight)) {
            rawImage.destroyData();
        }

        if (imageData == null) {
            return null;
        }

        rawImage.m_nOrientation = orientation;

        try {
            if (rawImage.m_jDataObj == null){
                rawImage.m_jDataObj = new byte[imageData.length];
            }
            // If a kept array is shorter than imageData, arraycopy throws and the catch turns that
            // into a null result, which drops the frame.
            System.arraycopy(imageData, 0, rawImage.m_jDataObj, 0, imageData.length);
            rawImage.m_nImgWidth = imgWidth;
            rawImage.m_nStride = stride;
            rawImage.m_nImgHeight = imgHeight;
            rawImage.m_imageFormat = imageFormat;
            rawImage.m_nOrientation = orientation;
            rawImage.mMirror = mirror;

            return rawImage;
        } catch (Throwable e) {
            return null;
        }
    }

    //将yuv或者rgb数据编码成服务器要求的并且符合参数要求的jpeg
    private byte[] encodeImage(byte[] data, int imageFormat, int imgWidth, int imgHeight) {
        // The scale factor comes from width alone, since computeChunkCount never reads the height.
        // Formats other than 3 and 1 yield null, which the upload task treats as nothing to send.
        int retMinSize = computeChunkCount(imgWidth, imgHeight, imageWidth, imageHeight);

        byte[] imageBuffer = null;
        if (imageFormat == 3) { // rgb
            imageBuffer = ImageConverter.compressRgb(data, imgWidth, imgHeight, imageQuality, retMinSize);
        } else if (imageFormat == 1) { // nv21
            imageBuffer = ImageConverter.compressYuv(data, imgWidth, imgHeight, imageQuality, retMinSize);
        }

        return imageBuffer;
    }

    // 按宽度计算缩小倍数，向上取整
    private int computeChunkCount(int imgWidth, int imgHeight, int reqWidth, int reqHeight) {
        // Ceiling of imgWidth / reqWidth, at least 1. Example: 1280 against 300 gives 4 remainder
        // 80, so 5; a width of 300 or less gives 1.
        int w = imgWidth;
        int retMinSize = 1;
        if (w > reqWidth) {
            retMinSize = w / reqWidth;
            if (w % reqWidth != 0) {
                retMinSize += 1;
            }
        }

        return retMinSize;
    }

    public void fetchConfig(@NonNull UploadParams params) {
        if (params == null){
            return;
        }

        apiService = new CvLogService.Builder().setHost("https://ar.example").setTestHost("http://ar.vision.test.example")
            .setUploadEnabled(params.isUploadEnabled())
                .build();
        apiService.init(context);

        projectId = params.getProjectId();
        groupId = params.getGroupId();
        // startTime is reset on every call, which restarts the delay checked in shouldUpload.
        startTime = System.currentTimeMillis();
        subscription = apiService.getConfig(projectId, groupId).subscribe(new Observer<ConfigResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, " GET CONFIG ERROR");
                // A failed fetch sets configured to false, so shouldUpload refuses every frame
                // until a later config arrives.
                configured = false;
            }

            @Override
            public void onNext(ConfigResult configResult) {
                Log.d(TAG, " GET CONFIG RESULT");
                // A response without a result is ignored and the previous state is kept.
                if (configResult != null && configResult.getResult() != null) {
                    config = configResult.getResult();
                    applyConfig(config);
                    configured = true;
                }
            }
        });
    }

    private RawImage nextFreeImage() {
        // Looks only at the next slot; if its upload is still running, null is returned and the
        // frame is dropped rather than waiting. The lock covers only the slot check and the index
        // move.
        int slot = (bufferIndex + 1) % imageBuffer.length;
        RawImage retImage = null;
        synchronized (imageBuffer) {
            if (imageBuffer[slot].readyToUse) {
                retImage = imageBuffer[slot];
                retImage.mTimeStamp = System.currentTimeMillis();
                bufferIndex = slot;
            }
        }
        return retImage;
    }

    private RawImage obtainImage(byte[] imageData, int imgWidth, int imgHeight, int stride, int imageFormat, int orientation, boolean mirror) {
        RawImage image = nextFreeImage();
        if (image != null) {
            return fillImage(image, imageData, imgWidth, imgHeight, stride, imageFormat, orientation, mirror);
        }
        return image;
    }

    //算法层image,json上传
    public void uploadFrame(RawImage image, Object jsonData) {
        if (!shouldUpload()) {
            return;
        }

        // shouldUpload has already counted the interval by now, so a frame dropped for lack of a
        // free slot still starts a new interval.
        RawImage rawImage = obtainImage(image.m_jDataObj, image.m_nImgWidth, image.m_nImgHeight,
                image.m_nStride, image.m_imageFormat, image.m_nOrientation, image.mMirror);

        String jsonString = "";
        if (jsonData != null){
            // Metadata is serialized with Gson; null metadata is sent as an empty string.
            Gson gson = new GsonBuilder().create();
            jsonString = gson.toJson(jsonData);
        }

        upload(rawImage, jsonString);
    }

    private void upload(final RawImage image, final String json) {
        if (image == null) {
            return;
        }
        // The slot is marked busy and the frame counted on the caller's thread before the task is
        // queued, so later calls already see both.
        image.readyToUse = false;
        uploadCount++;

        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, " UPLOAD IMAGE");
                try {
                    long start = System.currentTimeMillis();
                    byte[] data = encodeImage(image.m_jDataObj, image.m_imageFormat, image.m_nImgWidth, image.m_nImgHeight);
                    long end = System.currentTimeMillis();
                    Log.d(TAG, " image convert time is: " + (end - start));
                    if (data == null) {
                        return;
                    }

                    ImageSaveRequest imageSaveRequest = new ImageSaveRequest();
                    imageSaveRequest.setProject_id(projectId);
                    imageSaveRequest.setGroup_id(groupId);
                    imageSaveRequest.setMeta(json);
                    imageSaveRequest.setSession_id(sessionId);
                    // The JPEG goes into the request as Base64 without line breaks; errors
                    // reported by the upload call are ignored.
                    imageSaveRequest.setContent(Base64.encodeToString(data, Base64.NO_WRAP));

                    apiService.uploadImage(imageSaveRequest)
                            .subscribe(new Observer<ImageResult>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(ImageResult imageResult) {
                                    Log.d(TAG, " GET RESULT" + imageResult.getMessage());
                                }
                            });
                } catch (Throwable e) {
                    Log.d(TAG, " UPLOAD IMAGE ERROR");
                } finally {
                    // The buffer becomes reusable once encoding and issuing the request are done
                    // or have failed.
                    image.readyToUse = true;
                }
            }
        });
    }
}
