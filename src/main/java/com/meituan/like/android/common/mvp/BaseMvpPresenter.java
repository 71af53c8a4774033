/*
 * Base presenter that turns lifecycle calls into named events on a PublishSubject and offers
 * request transformers that are tied to those events. create stores the intent, the bundle and the
 * shared API instance, and attachView stores the view. manageRequest cancels duplicates by key,
 * applies the lifecycle transformer fed by eventSubject, and then moves delivery to the main
 * thread. manageRequestAndLoading does the same with a loading handler on the current view applied
 * first.
 */
package com.meituan.like.android.common.mvp;

import android.content.Intent;
import android.os.Bundle;

import com.meituan.like.android.common.mvp.transformers.CancelDuplicateTransformer;
import com.meituan.like.android.common.mvp.transformers.LifecycleEventTransformer;
import com.meituan.like.android.common.mvp.transformers.LoadingHandleTransformer;
import com.meituan.like.android.common.network.apis.LikeApis;
import com.meituan.like.android.common.network.service.BusinessApiService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public abstract class BaseMvpPresenter<V extends IMvpView> implements IMvpPresenter<V> {

    /**
     * A PublishSubject emits only to current subscribers, so a transformer that subscribes after
     * an event never sees that event.
     */
    private final PublishSubject<String> eventSubject = PublishSubject.create();
    private LikeApis networkApi;
    private V view;
    public Intent activityIntent;
    public Bundle fragmentBundle;

    @Override
    public void attachView(V view) {
        this.view = view;
        // The view is stored before the event is emitted, so a subscriber reacting to onCreateView
        // can already call getView.
        eventSubject.onNext(MvpLifecycleEvent.CREATE_VIEW.getEventName());
    }


    @Override
    public void create(Intent intent, Bundle bundle) {
        // CREATE is emitted before the fields are set, so any synchronous subscriber still sees a
        // null networkApi.
        eventSubject.onNext(MvpLifecycleEvent.CREATE.getEventName());
        this.networkApi = BusinessApiService.getInstance().apis;
        this.activityIntent = intent;
        this.fragmentBundle = bundle;
    }

    @Override
    public void destroy() {
        eventSubject.onNext(MvpLifecycleEvent.DESTROY.getEventName());
    }

    @Override
    public void detachView() {
        // Only the event is emitted here, and the view reference is kept, so getView still returns
        // it.
        eventSubject.onNext(MvpLifecycleEvent.DESTROY_VIEW.getEventName());
    }

    @Override
    public void hideView() {
        eventSubject.onNext(MvpLifecycleEvent.STOP.getEventName());
    }

    @Override
    public void showView() {
        eventSubject.onNext(MvpLifecycleEvent.START.getEventName());
    }

    public LikeApis getLikeApis() {
        return networkApi;
    }

    @Override
    public V getView() {
        return view;
    }

    /**
     * Passes this presenter and the key to CancelDuplicateTransformer. observeOn comes last, so
     * subscriber callbacks run on the main thread.
     */
    public <T> Observable.Transformer<T, T> manageRequest(final String key) {
        return observable -> observable
                .compose(CancelDuplicateTransformer.create(this, key))
                .compose(new LifecycleEventTransformer<T>(eventSubject))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public <T> Observable.Transformer<T, T> manageRequestAndLoading(final String key) {
        // getView() is read when the transformer is applied, so before attachView it is null.
        return observable -> observable
                .compose(new LoadingHandleTransformer<T>(getView()))
                .compose(CancelDuplicateTransformer.create(this, key))
                .compose(new LifecycleEventTransformer<T>(eventSubject))
                .observeOn(AndroidSchedulers.mainThread());
    }

}
