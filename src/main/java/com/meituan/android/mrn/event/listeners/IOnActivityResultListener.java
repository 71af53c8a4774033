/*
 * Carries activity results to listeners through the event system. EVENT_ON_ACTIVITY_RESULT is the
 * dispatch entry point: it forwards an ActivityResultEvent to onActivityResult on each target.
 * ActivityResultEventType pins all such types to EVENT_GROUP. ActivityResultEvent bundles the
 * activity, request code, result code and intent data, and its setters return the same event so a
 * caller can build one in a single chained expression.
 */
package com.meituan.android.mrn.event.listeners;

import android.app.Activity;
import android.content.Intent;

import com.meituan.android.mrn.event.BaseEventListener;
import com.meituan.android.mrn.event.ContainerEvent;

import java.lang.ref.WeakReference;

public interface IOnActivityResultListener {
    String EVENT_GROUP = "MRNOnActivityResultListener";

    ActivityResultEventType<ActivityResultEvent> EVENT_ON_ACTIVITY_RESULT = new ActivityResultEventType<ActivityResultEvent>() {
        @Override
        public void dispatch(String eventName, IOnActivityResultListener target, ActivityResultEvent event) {
            target.onActivityResult(event);
        }
    };

    void onActivityResult(ActivityResultEvent event);

    abstract class ActivityResultEventType<O> extends BaseEventListener<IOnActivityResultListener, O> {

        @Override
        public String getEventGroup() {
            return EVENT_GROUP;
        }
    }

    class ActivityEvent extends ContainerEvent {

    }

    class ActivityResultEvent extends ActivityEvent {
        /**
         * The activity is held weakly, so the event does not keep a finished activity alive.
         */
        public WeakReference<Activity> activity;
        public int requestCode;
        public int resultCode;
        public Intent data;

        /**
         * Returns null in two cases: the activity was never set, or it has already been
         * garbage-collected.
         */
        public Activity getActivity() {
            return activity == null ? null : activity.get();
        }

        public Intent getData() {
            return data;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        /**
         * Always wraps the argument in a new weak reference, even when it is null; getActivity
         * then returns null.
         */
        public ActivityResultEvent setActivity(Activity activity) {
            this.activity = new WeakReference<>(activity);
            return this;
        }

        /**
         * Like the other setters, returns this so a call such as
         * setRequestCode(1).setResultCode(-1).setData(intent) builds one event.
         */
        public ActivityResultEvent setData(Intent data) {
            this.data = data;
            return this;
        }

        public ActivityResultEvent setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ActivityResultEvent setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }
    }
}
