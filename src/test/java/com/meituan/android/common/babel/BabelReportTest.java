package com.meituan.android.common.babel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.meituan.android.common.fingerprint.info.FieldInfo;
import com.meituan.android.common.fingerprint.info.FieldMonitor;
import com.meituan.android.common.kitefly.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tree's metrics reports (here the fingerprint field monitor) are accepted and kept by the Babel reporter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BabelReportTest {

    @Test
    public void fieldMonitorReportIsAccepted() {
        BabelClient.RECORDS.clear();
        FieldMonitor.reportFieldMonitor(new FieldInfo.Field2<>("A3", "unknown"));
        assertEquals(1, BabelClient.RECORDS.size());
        Log log = BabelClient.RECORDS.get(0);
        assertEquals("owl_android_field_monitor", log.tag);
        assertEquals("A3", log.optional.get("index"));
        assertEquals("2", log.optional.get("errorCode"));
    }
}
