/*
 * Resolves a shared link to its page title in the background and publishes the outcome. onReceive
 * parses the JSON "data" extra. With a longUrl it fetches that page's title; otherwise, with a
 * shortUrl, it first follows one redirect through getLongUrl and then fetches the title. Work runs
 * on the io scheduler and results come back on the main thread, where publishResult or
 * publishError posts a JSON object under RESULT_ACTION through PublishCenter. A single
 * subscription field holds the request in flight, and each new request cancels the previous one.
 */
package com.meituan.like.android.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.metrics.traffic.hurl.HttpURLConnectionWrapper;
import com.sankuai.titans.protocol.utils.PublishCenter;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SocialLinkResolveReceiver extends BroadcastReceiver {
    public static final String TAG = "SocialLinkResolveReceiver";
    public static final String ACTION = "WowResolveXhsShareLink";
    public static final String RESULT_ACTION = "WowXhsShareLinkResult";

    /**
     * Only the latest resolution is tracked; clearSubscription unsubscribes it before a new one
     * starts, so a late result from an older request is not published.
     */
    private Subscription subscription;

    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        return intentFilter;
    }

    /**
     * Builds {"longUrl", "errorMsg"}, leaving longUrl out when it is empty, as on the short-link
     * path, which always passes "". If a put throws, the partly built object is still published.
     */
    private void publishError(String longUrl, String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(longUrl)) {
                jsonObject.put("longUrl", longUrl);
            }
            jsonObject.put("errorMsg", errorMsg);
        } catch (JSONException e) {
            LogUtil.reportLoganWithTag(TAG, "publishResult error: " + e);
        }
        PublishCenter.getInstance().publish(RESULT_ACTION, jsonObject);
    }

    /**
     * 发送结果
     */
    private void publishResult(String longUrl, String title) {
        // The payload is {"longUrl", "linkTitle"}; as with publishError, it is published even if a
        // put throws.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("longUrl", longUrl);
            jsonObject.put("linkTitle", title);
        } catch (JSONException e) {
            LogUtil.reportLoganWithTag(TAG, "publishResult error: " + e);
        }
        PublishCenter.getInstance().publish(RESULT_ACTION, jsonObject);
    }

    /**
     * Does nothing when no request has been started or the current one is already unsubscribed.
     */
    public void clearSubscription() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LogUtil.reportLoganWithTag(TAG, "onReceive(): intent == null");
            return;
        }
        String action = intent.getAction();
        // The failure branches below for a wrong action, missing extras, a missing "data" string
        // or invalid JSON only log; none of them publishes, so listeners get no message in those
        // cases.
        if (ACTION.equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String extraParams = bundle.getString("data");
                if (extraParams == null) {
                    LogUtil.reportLoganWithTag(TAG, "extraParams == null");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(extraParams);
                    // Both keys default to "", so a missing key falls through to the next branch;
                    // longUrl wins when both are present.
                    String shortUrl = jsonObject.optString("shortUrl", "");
                    String longUrl = jsonObject.optString("longUrl", "");
                    // 有长链则直接取页面标题
                    if (!TextUtils.isEmpty(longUrl)) {
                        clearSubscription();
                        subscription = getWebPageTitleByJsoup(longUrl)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Pair<String, String>>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        publishError(longUrl, "获取页面标题失败");
                                    }

                                    @Override
                                    public void onNext(Pair<String, String> result) {
                                        // A result is published only when both the URL and the
                                        // title are non-empty, so a page with an empty title
                                        // produces no message at all.
                                        if (!TextUtils.isEmpty(result.first) && !TextUtils.isEmpty(result.second)) {
                                            publishResult(result.first, result.second);
                                        }
                                    }
                                });
                    }
                    // 没有长链，有短链
                    else if (!TextUtils.isEmpty(shortUrl)) {
                        clearSubscription();
                        subscription = getLongUrl(shortUrl)
                                .flatMap(longUrl2 -> getWebPageTitleByJsoup(longUrl2))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Pair<String, String>>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed redirect lookup and a failed title fetch both
                                        // report the same message, with no longUrl.
                                        publishError("", "获取长链接失败");
                                    }

                                    @Override
                                    public void onNext(Pair<String, String> result) {
                                        if (!TextUtils.isEmpty(result.first) && !TextUtils.isEmpty(result.second)) {
                                            publishResult(result.first, result.second);
                                        }
                                    }
                                });
                    }
                    // 都没有，说明入参有问题
                    else {
                        publishError("", "入参为空");
                    }
                } catch (JSONException e) {
                    LogUtil.reportLoganWithTag(TAG, "extraParams: " + extraParams);
                }
            } else {
                LogUtil.reportLoganWithTag(TAG, "intent.getExtras() = null");
            }
        } else {
            LogUtil.reportLoganWithTag(TAG, "onReceive(): Action异常");
        }
    }

    /**
     * 使用Jsoup解析网页，获取title
     */
    private Observable<Pair<String, String>> getWebPageTitleByJsoup(String url) {
        // Jsoup.connect().get() blocks on the network, so this observable must be subscribed on a
        // background scheduler, as onReceive does; it emits one (url, title) pair.
        return Observable.create(emitter -> {
            try {
                String title = Jsoup.connect(url).get().title();
                LogUtil.reportLoganWithTag(TAG, "获取页面标题成功, title = " + title);
                emitter.onNext(new Pair<>(url, title));
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "获取页面标题失败: " + e);
                emitter.onError(e);
            }
        });
    }

    /**
     * Turns a short link into its target with one request that does not follow redirects: for a
     * 3xx status it emits the Location header, and otherwise it emits the input unchanged. For
     * example, a 302 response emits its Location value, while a 200 emits shortUrl itself. Only
     * one hop is resolved.
     */
    public Observable<String> getLongUrl(String shortUrl) {
        return Observable.create(emitter -> {
            String tempUrl = shortUrl;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(shortUrl);
                conn = (HttpURLConnection) HttpURLConnectionWrapper.wrapConnection(url.openConnection());
                // Redirects are turned off so the 3xx response and its Location header can be read
                // here instead of being followed.
                conn.setInstanceFollowRedirects(false);
                int responseCode = conn.getResponseCode();
                if (responseCode >= 300 && responseCode < 400) {
                    String requestUrl = conn.getHeaderField("Location");
                    tempUrl = requestUrl;
                }
                conn.disconnect();
                LogUtil.reportLoganWithTag(TAG, "获取长链接成功, longUrl = " + tempUrl);
                emitter.onNext(tempUrl);
            } catch (Exception e) {
                if (conn != null) {
                    conn.disconnect();
                }
                LogUtil.reportLoganWithTag(TAG, "获取长链接失败, error = " + e);
                emitter.onError(e);
            }
        });
    }

}
