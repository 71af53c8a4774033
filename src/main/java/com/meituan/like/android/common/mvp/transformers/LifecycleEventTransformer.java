/*
 * Cuts a stream short on lifecycle events. The stream ends at the first string from eventSubject
 * that names DESTROY_VIEW, DESTROY or any event in lifeEvents.
 */
package com.meituan.like.android.common.mvp.transformers;

import com.meituan.like.android.common.mvp.MvpLifecycleEvent;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * lifecycle取消操作
 *
 */
public class LifecycleEventTransformer<T> implements Observable.Transformer<T, T> {
    private final PublishSubject<String> eventSubject;
    /**
     * Extra events that end the stream. It stays null with the one-argument constructor, so then
     * only the two destroy events count.
     */
    private List<MvpLifecycleEvent> lifeEvents;

    public LifecycleEventTransformer(PublishSubject<String> eventSubject) {
        this.eventSubject = eventSubject;
    }

    public LifecycleEventTransformer(PublishSubject<String> eventSubject,List<MvpLifecycleEvent> lifeEvents) {
        this.eventSubject = eventSubject;
        this.lifeEvents = lifeEvents;
    }


    @Override
    public Observable<T> call(Observable<T> observable) {
        // takeFirst fires on the first matching string only, which ends the source. Strings
        // published before subscription are not seen.
        return observable.takeUntil(eventSubject.takeFirst(t -> {
            boolean isConfirmUntilDestroyView = false;
            if(lifeEvents != null && !lifeEvents.isEmpty()){
                for(MvpLifecycleEvent lifeEvent : lifeEvents){
                    if(lifeEvent.getEventName().equals(t)){
                        isConfirmUntilDestroyView = true;
                        break;
                    }
                }
            }
            return isConfirmUntilDestroyView || MvpLifecycleEvent.DESTROY_VIEW.getEventName().equals(t) || MvpLifecycleEvent.DESTROY.getEventName().equals(t);
        }));
    }
}
