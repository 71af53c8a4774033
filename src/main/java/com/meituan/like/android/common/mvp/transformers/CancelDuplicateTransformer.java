/*
 * Blocks repeat requests: transformers made for the same owner object share one set of active
 * request keys. call fails fast with DuplicateException while its key is in that set; otherwise it
 * tracks the key from subscribe to unsubscribe.
 */
package com.meituan.like.android.common.mvp.transformers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * mvpPresenter用来避免重复请求：同一对象下相同 requestKey 的请求尚未结束时，
 * 再次请求会直接返回 DuplicateException。
 *
 */
public class CancelDuplicateTransformer<T> implements Observable.Transformer<T,T> {

    /**
     * Weak keys let an owner's key set be dropped once the owner object is garbage-collected.
     */
    private final static Map<Object,Set<String>> WEAK_CACHE = new WeakHashMap<>();


    /**
     * Get-or-create, so every transformer built for one source shares a single set.
     */
    public static <T> CancelDuplicateTransformer<T> create(Object source,String requestKey){
        Set<String> reqRecords = WEAK_CACHE.get(source);
        if(reqRecords == null){
            WEAK_CACHE.put(source,new HashSet<String>());
        }
        return new CancelDuplicateTransformer<>(WEAK_CACHE.get(source),requestKey);
    }
    private final Set<String> reqRecords;

    private final String requestKey;

    private CancelDuplicateTransformer(Set<String> reqRecords, String requestKey) {
        this.reqRecords = reqRecords;
        this.requestKey = requestKey;
    }

    @Override
    public Observable<T> call(Observable<T> observable) {
        // Checked when the transformer is applied, not at subscribe time. The key stays blocked
        // until the earlier stream unsubscribes and the removal below runs.
        if(reqRecords!=null && reqRecords.contains(requestKey)){
            return Observable.<T>error(new DuplicateException(requestKey,"操作太快了, 请稍后再试")).observeOn(
                    AndroidSchedulers.mainThread());
        }
        return observable.doOnSubscribe(() -> {
            if (reqRecords != null) {
                reqRecords.add(requestKey);
            }
        }).doOnUnsubscribe(() -> {
            if (reqRecords != null) {
                reqRecords.remove(requestKey);
            }
        });
    }
}
