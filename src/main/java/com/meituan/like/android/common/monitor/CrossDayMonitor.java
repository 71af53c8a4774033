/*
 * While the app is in the foreground, it schedules two one-shot timers so that the current top
 * activity reports a page disappear at 23:59:55 and a page view at 00:00:01, splitting a page
 * session at midnight. onAppEnterForeground creates both timers in one CompositeSubscription
 * unless a live one exists, and onAppEnterBackground cancels it and drops it. Finished timers do
 * not unsubscribe the composite, so a new pair is scheduled only after a background call has
 * cleared it.
 */
package com.meituan.like.android.common.monitor;

import android.app.Activity;

import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.utils.LogUtil;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CrossDayMonitor {

    private static final String TAG = "CrossDayMonitor";

    private CompositeSubscription timerSubscription;

    public static class SingletonHolder {

        private static final CrossDayMonitor INSTANCE = new CrossDayMonitor();

        private SingletonHolder() {}
    }

    public static CrossDayMonitor getInstance() {

        return CrossDayMonitor.SingletonHolder.INSTANCE;
    }

    public void onAppEnterForeground() {

        // The guard keeps repeated foreground calls from stacking duplicate timers.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) return;

        // Delays are taken from the device clock at the time of the call. At 23:00:00, delay1 is
        // 3,595,000 ms and delay2 is 3,601,000 ms, which points to 00:00:01 of the next day.
        long delay1 = calculateDelay(23, 59, 55);
        long delay2 = calculateDelay(0, 0, 1);

        timerSubscription = new CompositeSubscription();
        // The timers wait on the io scheduler and deliver on the main thread, because the
        // callbacks touch an activity; errors are only logged.
        timerSubscription.add(Observable.timer(delay1, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> reportFakePageDisappear(),
                        error -> LogUtil.reportLoganWithTag(TAG, "reportFakePageDisappear error = " + error)));
        timerSubscription.add(Observable.timer(delay2, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> reportFakePageView(),
                        error -> LogUtil.reportLoganWithTag(TAG, "reportFakePageView error = " + error)));
    }

    public void onAppEnterBackground() {

        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
        timerSubscription = null;
    }

    /**
     * Sets today's date to the given time and moves it to tomorrow if that time has passed, so the
     * result is never negative. For example, at 10:00:00, calculateDelay(0, 0, 1) rolls over to
     * tomorrow and returns 50,401,000 ms; if the time is exactly now, it returns 0.
     */
    private long calculateDelay(int hour, int minute, int second) {

        Calendar nowCalendar = Calendar.getInstance();
        Calendar targetCalendar = (Calendar)nowCalendar.clone();
        targetCalendar.set(Calendar.HOUR_OF_DAY, hour);
        targetCalendar.set(Calendar.MINUTE, minute);
        targetCalendar.set(Calendar.SECOND, second);
        targetCalendar.set(Calendar.MILLISECOND, 0);
        if (targetCalendar.before(nowCalendar)) {
            targetCalendar.add(Calendar.DATE, 1);
        }
        return targetCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
    }

    private void reportFakePageDisappear() {

        // Only a BaseActivity on top gets the manual report; if the top is null or another type,
        // nothing is reported.
        Activity topActivity = AppLifecycle.getInstance().getTopActivity();
        if (topActivity instanceof BaseActivity) {
            ((BaseActivity) topActivity).manualReportPageDisappear();
        }
    }

    private void reportFakePageView() {

        Activity topActivity = AppLifecycle.getInstance().getTopActivity();
        if (topActivity instanceof BaseActivity) {
            ((BaseActivity) topActivity).manualReportPageView();
        }
    }
}
