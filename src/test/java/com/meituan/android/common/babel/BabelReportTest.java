/*
 * Starts MainApplication with privacy consent recorded, then sends one image error report and one
 * fingerprint field report. Each report is then looked up among the records that BabelClient
 * keeps, matched by tag.
 */
package com.meituan.android.common.babel;

import static org.junit.Assert.assertEquals;

import com.meituan.android.common.fingerprint.info.FieldInfo;
import com.meituan.android.common.fingerprint.info.FieldMonitor;
import com.meituan.android.common.kitefly.Log;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.utils.ImageMonitorUtil;
import com.meituan.like.android.privacy.PrivacyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** After the app's start, the tree's metrics reports (image monitor, fingerprint field monitor) are accepted and kept. */
@RunWith(RobolectricTestRunner.class)
public class BabelReportTest {

    @Test
    public void reportsOfTheTreeAreAccepted() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        app.startApp(true);

        Map<String, Object> side = new HashMap<>();
        // The side map stays empty; only the url is given.
        ImageMonitorUtil.reportErrorData(Collections.<String, Object>singletonMap("url", "http://127.0.0.1/a.png"), side);
        FieldMonitor.reportFieldMonitor(new FieldInfo.Field2<>("A3", "unknown"));

        Log image = kept("metrics_image_e2e_exception");
        assertEquals("metrics-picture", image.reportChannel);
        // The field report must carry errorCode "2" in its optional data.
        assertEquals("2", kept("owl_android_field_monitor").optional.get("errorCode"));
    }

    /**
     * Returns the first kept record with this tag, reading the list under its own lock, and fails
     * the test with an AssertionError if none matches.
     */
    private static Log kept(String tag) {
        synchronized (BabelClient.RECORDS) {
            for (Log log : BabelClient.RECORDS) {
                if (tag.equals(log.tag)) {
                    return log;
                }
            }
        }
        throw new AssertionError("no record " + tag);
    }
}
