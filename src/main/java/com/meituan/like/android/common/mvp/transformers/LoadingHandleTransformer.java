/*
 * Shows the view's loading indicator when the stream is subscribed and dismisses it on
 * unsubscribe. The view is held weakly, so a pending request does not keep it alive.
 */
package com.meituan.like.android.common.mvp.transformers;

import com.meituan.like.android.common.mvp.IMvpView;
import com.meituan.like.android.common.utils.UIHandlerUtils;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 自动处理loading动画
 * loading是在请求进行时显示，当请求完成时进行移除掉。
 *
 */
public class LoadingHandleTransformer<T> implements Observable.Transformer<T, T> {

    private final WeakReference<IMvpView> weakView;


    public LoadingHandleTransformer(IMvpView view) {
        this.weakView = new WeakReference<>(view);
    }


    @Override
    public Observable<T> call(Observable<T> observable) {
        // The subscribeOn(mainThread) below moves the subscription, and so showLoading, onto the
        // main thread.
        return observable.doOnSubscribe(() -> {
            if (weakView.get() != null) {
                weakView.get().showLoading();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).doOnUnsubscribe(() -> {
            // Unsubscribe can happen on any thread, so the dismissal is posted to the UI thread.
            UIHandlerUtils.runOnUiThread(() -> {
                if (weakView.get() != null) {
                    weakView.get().dismissLoading();
                }
            });
        });
    }
}
