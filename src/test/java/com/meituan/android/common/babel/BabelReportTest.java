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
        BabelClient.RECORDS.clear();

        Map<String, Object> side = new HashMap<>();
        ImageMonitorUtil.reportErrorData(Collections.<String, Object>singletonMap("url", "http://127.0.0.1/a.png"), side);
        FieldMonitor.reportFieldMonitor(new FieldInfo.Field2<>("A3", "unknown"));

        assertEquals(2, BabelClient.RECORDS.size());
        Log image = BabelClient.RECORDS.get(0);
        assertEquals("metrics_image_e2e_exception", image.tag);
        assertEquals("metrics-picture", image.reportChannel);
        Log field = BabelClient.RECORDS.get(1);
        assertEquals("owl_android_field_monitor", field.tag);
        assertEquals("2", field.optional.get("errorCode"));
    }
}
