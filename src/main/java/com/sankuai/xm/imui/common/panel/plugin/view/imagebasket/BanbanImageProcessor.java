/*
 * Drives each image through three asynchronous RxJava steps on the io scheduler: fetch an upload
 * token, post the file as multipart form data to an endpoint chosen by environment, then request a
 * content audit of the returned link. Each step writes its stage into the image's status and posts
 * a callback to the UI thread through a weakly held listener. In-flight pipelines are tracked per
 * image id in a concurrent map, which blocks duplicate starts and lets callers cancel one image or
 * all of them.
 */
package com.sankuai.xm.imui.common.panel.plugin.view.imagebasket;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.network.modules.image.ImageAuditRequest;
import com.meituan.like.android.common.network.modules.image.ImageAuditResponse;
import com.meituan.like.android.common.network.modules.image.ImageUploadResponse;
import com.meituan.like.android.common.network.modules.image.ImageUploadTokenResponse;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.kernel.net.msi.callfactory.MsiCallFactoryProvider;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.RequestBodies;
import com.sankuai.meituan.retrofit2.Headers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class BanbanImageProcessor {
    /**
     * Keyed by image id; an entry exists from the start of processImage until the pipeline
     * finishes, fails or is cancelled.
     */
    private final ConcurrentHashMap<String, Subscription> imageUploadSubscriptions = new ConcurrentHashMap<>();
    
    /**
     * 图片状态变化监听接口
     */
    public interface OnImageStatusChangeListener {
        /**
         * Called on the UI thread with the status passed to that update, which can lag the image's
         * current status if it changed again before the post ran.
         */
        void onImageStatusChanged(String imageId, BanbanImage image, int status);
    }
    
    /**
     * 处理图片：上传、审核、更新状态
     * @param image 需要处理的图片
     */
    public void processImage(BanbanImage image) {
        if (image == null || image.getId() == null) return;
        
        final String imageId = image.getId();
        
        // 检查是否已经在处理中
        if (imageUploadSubscriptions.containsKey(imageId)) {
            return;
        }
        
        // 已有审核结果的图片不再处理
        if (image.getStatus() == BanbanImage.STATUS_AUDIT_SUCCEED
                || image.getStatus() == BanbanImage.STATUS_AUDIT_FAIL) {
            return;
        }
        
        // 先获取上传Token
        Subscription subscription = getImageUploadTokenObservable(image)
                .flatMap(tokenResponse -> {
                    // A null token response is passed on as null, and the upload step turns it
                    // into an error before reading the file.
                    ImageUploadTokenResponse tokenData = tokenResponse != null ? tokenResponse.data : null;
                    return getImageUploadObservable(image, tokenData);
                })
                .flatMap(uploadedImage -> getImageAuditObservable(uploadedImage))
                .subscribe(
                        auditResult -> {
                            final int status;
                            // Only the first audit result counts: a list whose first entry has
                            // passed() true gives audit succeed, while a null or empty list is
                            // treated as a failed audit.
                            if (auditResult != null && auditResult.data != null
                                    && !auditResult.data.isEmpty()) {
                                status = auditResult.data.get(0).passed() ? BanbanImage.STATUS_AUDIT_SUCCEED : BanbanImage.STATUS_AUDIT_FAIL;
                            } else {
                                status = BanbanImage.STATUS_AUDIT_FAIL;
                            }
                            updateImageStatus(image, status);
                            // 处理完成，清理订阅
                            imageUploadSubscriptions.remove(imageId);
                        },
                        error -> {
                            // 出错时清理订阅
                            LogUtil.reportLoganWithTag(TAG, "图片" + imageId + "处理失败: " + error.getMessage());
                            // Removing the id on error lets a later processImage call retry the
                            // same image.
                            imageUploadSubscriptions.remove(imageId);
                        }
                );
        
        // 将订阅存储起来，以便后续可以取消
        imageUploadSubscriptions.put(image.getId(), subscription);
    }
    
    /**
     * 批量处理图片
     * @param images 需要处理的图片列表
     */
    public void processImages(List<BanbanImage> images) {
        // Each image goes through processImage, so in-flight and already audited images are
        // skipped one by one.
        if (images == null || images.isEmpty()) return;
        for (BanbanImage image : images) {
            processImage(image);
        }
    }
    
    /**
     * 停止处理所有图片
     */
    public void stopProcessAllImages() {
        // Images keep whatever status they had reached; since their ids are no longer tracked,
        // processImage can start them again.
        for (Subscription subscription : imageUploadSubscriptions.values()) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        imageUploadSubscriptions.clear();
    }
    
    /**
     * 停止处理指定图片
     * @param imageId 图片ID
     */
    public void stopProcessImage(String imageId) {
        if (TextUtils.isEmpty(imageId)) return;
        
        // The id is removed before unsubscribing, so it is free for a new processImage call right
        // away.
        Subscription subscription = imageUploadSubscriptions.remove(imageId);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
    
    private static final String TAG = "BanbanImageProcessor";
    
    private static final String IMAGE_UPLOAD_URL = "https://images.example/extrastorage/messages";
    private static final String TEST_IMAGE_UPLOAD_URL = "https://images.example/extrastorage/tmessages";
    
    /**
     * Held weakly, so the caller must keep its own reference to the listener or status callbacks
     * stop once it is collected.
     */
    private WeakReference<OnImageStatusChangeListener> weakListener;
    
    /**
     * A local-domain setting wins; otherwise the test endpoint is used only when both the offline
     * build check and the offline domain check hold, and the production endpoint in every other
     * case.
     */
    private String getImageUploadUrl() {
        // The local environment setting points the upload at this machine's image service.
        if (EnvUtils.getInstance().isDomainLocal()) {
            return EnvUtils.getInstance().getLocalHost() + "/extrastorage/messages";
        }
        if (EnvUtils.isOffline() && EnvUtils.getInstance().isDomainOffline()) {
            return TEST_IMAGE_UPLOAD_URL;
        } else {
            return IMAGE_UPLOAD_URL;
        }
    }
    
    /**
     * Sets uploading when subscribed and upload fail if the token request errors; both updates
     * also notify the listener.
     */
    private Observable<BaseResponse<ImageUploadTokenResponse>> getImageUploadTokenObservable(BanbanImage image) {
        return BusinessApiService.getInstance().apis.getUploadImageToken()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(() -> updateImageStatus(image, BanbanImage.STATUS_UPLOADING))
                .doOnError(throwable -> updateImageStatus(image, BanbanImage.STATUS_UPLOAD_FAIL));
    }
    
    /**
     * Wraps a blocking multipart upload in an Observable that emits the same image, with its
     * online URL set, once on success.
     */
    private Observable<BanbanImage> getImageUploadObservable(BanbanImage image,
                                                             ImageUploadTokenResponse imageUploadTokenResponse) {
        return Observable.<BanbanImage>create(subscriber -> {
            if (imageUploadTokenResponse == null || TextUtils.isEmpty(imageUploadTokenResponse.getToken())) {
                subscriber.onError(new Exception("Upload token is null"));
                return;
            }
            LogUtil.reportLoganWithTag(TAG, "获取token成功: expireTime = "
                    + imageUploadTokenResponse.getExpireTime());
            
            String filePath = image.getLocalPath();
            // 文件名包含用户ID
            String picName = UserCenter.getInstance().getUserId() + "_" + UUID.randomUUID().toString();
            LogUtil.reportLoganWithTag(TAG, "获取图片基本数据: filePath = " + filePath + ", name = " + picName);
            
            // Checked after logging, so a null path still shows up in the log.
            if (filePath == null) {
                subscriber.onError(new Exception("filePath is null"));
                return;
            }
            
            File file = new File(filePath);
            if (!file.exists()) {
                subscriber.onError(new Exception("file not exists"));
                return;
            }
            
            // 构建multipart请求体
            MultipartBody.Builder multipartBody = new MultipartBody.Builder();
            multipartBody.setType(MultipartBody.FORM);
            // One form part: name picName, filename the file's own name, body the file typed by
            // getMIME.
            multipartBody.addPart(MultipartBody.Part.createFormData(picName, file.getName(),
                    RequestBodies.create(file, getMIME(filePath))));
            
            // 构建请求头
            Map<String, String> headerMap = new HashMap<>();
            // The token goes in the Authorization header and its expiry time in a header named
            // time.
            headerMap.put("Authorization", imageUploadTokenResponse.getToken());
            headerMap.put("time", "" + imageUploadTokenResponse.getExpireTime());
            Headers headers = Headers.of(headerMap);
            
            final String uploadUrl = getImageUploadUrl();
            // 构建 Request
            Request.Builder requestBuilder = new Request.Builder()
                    .headers(headers.list())
                    .url(uploadUrl)
                    .body(multipartBody.build())
                    .method("POST");
            requestBuilder.timeout(60 * 1000);
            
            // A new Retrofit is built for each upload with the call factory named upload; newCall
            // then runs the fully built Request, whose absolute URL comes from getImageUploadUrl.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HttpUrl.parse("http://localhost/"))
                    .callFactory(MsiCallFactoryProvider.getCallFactory("upload"))
                    .build();
            
            Call<ResponseBody> call = retrofit.newCall(requestBuilder.build());
            // execute blocks this io thread until the server answers; any exception from the call
            // or from the JSON parsing below is forwarded to onError by the catch.
            try {
                // 执行请求
                Response<ResponseBody> response = call.execute();
                
                // 处理响应
                if (response != null) {
                    int responseCode = response.code();
                    ResponseBody responseBody = response.body();
                    String modifiedData = null;
                    if (responseBody != null) {
                        modifiedData = responseBody.string();
                    }
                    LogUtil.reportLoganWithTag(TAG, "图片上传返回结果: code = " + responseCode + ", data = " + modifiedData);
                    
                    // The body is read as JSON with a boolean success and a data field holding the
                    // upload result; a missing success reads as false.
                    JSONObject dataJsonObject = new JSONObject(modifiedData);
                    String jsonData = dataJsonObject.optString("data");
                    boolean success = dataJsonObject.optBoolean("success");
                    
                    if (success) {
                        Gson gson = new Gson();
                        ImageUploadResponse imageUploadResponse =
                                gson.fromJson(jsonData, ImageUploadResponse.class);
                        // An empty original link counts as a failure even when success is true.
                        if (!TextUtils.isEmpty(imageUploadResponse.getOriginalLink())) {
                            image.setOnlineUrl(imageUploadResponse.getOriginalLink());
                            // Status is set before onNext, so the listener sees upload succeed
                            // before the audit step switches to auditing.
                            updateImageStatus(image, BanbanImage.STATUS_UPLOAD_SUCCEED);
                            subscriber.onNext(image);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Exception("图片上传失败: imageUploadResponse.getOriginalLink() is null"));
                        }
                    } else {
                        subscriber.onError(new Exception("图片上传失败: success is false"));
                    }
                } else {
                    subscriber.onError(new Exception("图片上传失败: response is null"));
                }
            } catch (Exception e) {
                subscriber.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> updateImageStatus(image, BanbanImage.STATUS_UPLOAD_FAIL));
    }
    
    /**
     * Sends the image's online URL for audit, setting auditing on subscribe and audit fail if the
     * request errors; the pass or fail of the result itself is decided in processImage.
     */
    private Observable<BaseResponse<List<ImageAuditResponse.ImageAuditResult>>> getImageAuditObservable(BanbanImage image) {
        return BusinessApiService.getInstance().apis.auditUserSendImage(new ImageAuditRequest(image.getOnlineUrl()))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(() -> updateImageStatus(image, BanbanImage.STATUS_AUDITING))
                .doOnError(throwable -> updateImageStatus(image, BanbanImage.STATUS_AUDIT_FAIL));
    }
    
    /**
     * Maps the path's extension through Android's MimeTypeMap, so photo.jpg gives image/jpeg; no
     * extension or an unknown one falls back to application/octet-stream.
     */
    private String getMIME(String path) {
        String mime = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (!TextUtils.isEmpty(extension)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (mime == null) {
            mime = "application/octet-stream";
        }
        return mime;
    }
    
    private void updateImageStatus(BanbanImage image, int status) {
        if (image == null) return;
        
        // The status is written on the calling thread, usually an io thread, while the listener
        // call is posted to the UI thread with the value captured here.
        image.setStatus(status);
        UIHandlerUtils.runOnUiThread(() -> {
            // The weak reference is checked when the post runs, so no callback happens once the
            // listener has been collected.
            if (weakListener != null && weakListener.get() != null) {
                weakListener.get().onImageStatusChanged(image.getId(), image, status);
            }
        });
    }
    
    public void setOnImageStatusChangeListener(OnImageStatusChangeListener listener) {
        // Replaces any previous listener; passing null wraps null and turns callbacks off.
        this.weakListener = new WeakReference<>(listener);
    }
}
