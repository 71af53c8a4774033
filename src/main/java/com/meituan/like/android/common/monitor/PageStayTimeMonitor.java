/*
 * Reports how long the chat page stays open, in slices. onChatPageShow sends a zero-duration
 * report at once, then a 5,000 ms report every five seconds while the page shows.
 * onChatPageDismiss stops the stream and sends the time since the last report. The stream
 * callbacks and the dismiss call share isChatPageShowing and lastReportTime, and a lastReportTime
 * of 0 means no slice is open. Only one stream runs at a time.
 */
package com.meituan.like.android.common.monitor;

import com.meituan.android.time.SntpClock;
import com.meituan.like.android.common.network.modules.pagestaytime.ReportPageStayTimeRequest;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PageStayTimeMonitor {

    /**
     * This is both the tick period and the duration each periodic report carries, and it also caps
     * the final partial slice.
     */
    private static final long PAGE_STAY_TIME_REPORT_INTERVAL = 5000L;

    private Subscription reportPageStayTimeSubscription;

    private boolean isChatPageShowing;
    private long lastReportTime;

    public static class SingletonHolder {

        private static final PageStayTimeMonitor INSTANCE = new PageStayTimeMonitor();

        private SingletonHolder() {}
    }

    public static PageStayTimeMonitor getInstance() {

        return PageStayTimeMonitor.SingletonHolder.INSTANCE;
    }

    public void onChatPageShow() {

        isChatPageShowing = true;

        // A second show while the stream is alive only sets the flag again.
        if (reportPageStayTimeSubscription != null && !reportPageStayTimeSubscription.isUnsubscribed()) return;

        // timer(0) emits once on RxJava's default computation scheduler. The flatMap sends the
        // start report, stamps lastReportTime, then switches to a 5,000 ms interval whose ticks
        // each send one slice.
        reportPageStayTimeSubscription = Observable.timer(0, TimeUnit.SECONDS)
                .flatMap(interval -> {
                    reportPageStayTime(0);
                    lastReportTime = SntpClock.currentTimeMillis();
                    return Observable.interval(PAGE_STAY_TIME_REPORT_INTERVAL, TimeUnit.MILLISECONDS);
                }).subscribe(interval -> {
                    // Each tick reports the fixed interval, not the measured elapsed time; once
                    // the flag is false, the stream cancels itself on its next tick.
                    if (isChatPageShowing) {
                        reportPageStayTime(PAGE_STAY_TIME_REPORT_INTERVAL);
                        lastReportTime = SntpClock.currentTimeMillis();
                    } else {
                        clearSubscription();
                    }
                });
    }

    public void onChatPageDismiss() {

        isChatPageShowing = false;

        clearSubscription();

        long now = SntpClock.currentTimeMillis();
        // Final slice: with the last report at 10,000 and dismiss at 13,200, it reports 3,200 ms.
        // Nothing is sent if no report was made (0) or the gap is over 5,000 ms. The reset below
        // stops a repeated dismiss from reporting again.
        if (lastReportTime > 0 && (now - lastReportTime) <= PAGE_STAY_TIME_REPORT_INTERVAL) {
            reportPageStayTime(now - lastReportTime);
        }
        lastReportTime = 0;
    }

    private void reportPageStayTime(long duration) {

        ReportPageStayTimeRequest request = new ReportPageStayTimeRequest();
        // Each request carries the fixed page identifier, an SntpClock timestamp and the given
        // duration. The response is ignored and failures are only logged.
        request.setPageIdentifier("c_smartassistant_w5ho3tjk");
        request.setEventTimestamp(SntpClock.currentTimeMillis());
        request.setDuration(duration);

        BusinessApiService.getInstance()
                .apis
                .reportPageStayTime(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {}, error -> LogUtil.reportLoganWithTag(
                        "PageStayTimeMonitor", "reportPageStayTime failed, error = " + error));
    }

    private void clearSubscription() {

        if (reportPageStayTimeSubscription != null && !reportPageStayTimeSubscription.isUnsubscribed()) {
            reportPageStayTimeSubscription.unsubscribe();
        }
        reportPageStayTimeSubscription = null;
    }
}
