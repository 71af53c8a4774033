package com.dianping.networklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.logan.server.LoganUploadServer;
import com.dianping.networklog.protocol.LoganProtocolImpl;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.regioninfo.serviceinterface.utils.RegionInfoServiceUtils;
import com.meituan.android.singleton.ContextSingleton;
import com.rentenia.android.logger.KLLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** KLLogger writes through Logan into the day file of the log's type, and an upload sends that file to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoganTest {

    private LoganUploadServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextSingleton.init(app);
        // Free space on the files volume, as a device has (Robolectric reports 0 unless told).
        ShadowStatFs.registerStats(app.getFilesDir().getParentFile(), 100000, 90000, 90000);
        // The writer behind the protocol's JNI names is Java here (CLoganProtocol); no native library is needed.
        LoganProtocolImpl.libLoaded = true;
        server = new LoganUploadServer();
        app.getSharedPreferences(RegionInfoServiceUtils.PREFS, 0).edit().putString("Logan.url", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String readAll(File dir) throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        return text.toString();
    }

    @Test
    public void logLandsInTodaysFileAndIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logan.init(app);
        KLLogger.getInstance().debug("hello {0}", "logan");

        String today = LoganTime.getTodayString();
        File common = new File(CIPStorageCenter.requestFilePath(app, "bfe_logan", null), "log/main/common");
        File dayFile = new File(common, today);
        for (int i = 0; i < 100 && !(dayFile.exists() && readAll(common).contains("hello logan")); i++) {
            Thread.sleep(30);
        }
        assertTrue("written to " + dayFile, new String(Files.readAllBytes(dayFile.toPath()), StandardCharsets.UTF_8)
                .contains("\"c\":\"hello logan\""));

        Logan.s(new String[]{today}, "union-1", "customer_report");
        for (int i = 0; i < 200 && server.uploads().isEmpty(); i++) {
            Thread.sleep(30);
        }
        List<LoganUploadServer.Upload> uploads = server.uploads();
        assertEquals(1, uploads.size());
        assertEquals("union-1", uploads.get(0).params.get("unionId"));
        assertEquals(today, uploads.get(0).params.get("fileDate"));
        assertTrue(new String(uploads.get(0).body, StandardCharsets.UTF_8).contains("hello logan"));
        assertFalse("the uploaded lines left the day file", readAll(common).contains("hello logan"));
    }
}
