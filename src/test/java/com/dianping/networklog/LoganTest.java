package com.dianping.networklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.logan.server.LoganUploadServer;
import com.dianping.networklog.protocol.LoganProtocolImpl;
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

/**
 * KLLogger writes through Logan into the day file of the log's type, and an upload sends that file to the server.
 * Logan is process-wide: the test works with whichever dispatcher the process started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoganTest {

    private LoganUploadServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextSingleton.init(app);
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
        Logan.init(RuntimeEnvironment.getApplication());
        LogDispatchThread dispatcher = Logan.sDispatcher;
        for (int i = 0; i < 100 && dispatcher.fileManager.logDir == null; i++) {
            Thread.sleep(20);
        }
        LoganFileManager files = dispatcher.fileManager;
        assertNotNull(files.logDir);
        files.initProtocol();
        // Free space on the log volume, as a device has (Robolectric reports 0 unless told); checked on next write.
        ShadowStatFs.registerStats(files.logRoot, 100000, 90000, 90000);
        dispatcher.lastSpaceCheckTime = 0;

        KLLogger.getInstance().debug("hello {0}", "logan");
        File common = new File(files.logDir, "common");
        String day = files.currentFileName;
        for (int i = 0; i < 100 && !readAll(common).contains("hello logan"); i++) {
            Thread.sleep(30);
        }
        assertTrue(new String(Files.readAllBytes(new File(common, day).toPath()), StandardCharsets.UTF_8)
                .contains("\"c\":\"hello logan\""));

        Logan.s(new String[]{day}, "union-1", "customer_report");
        for (int i = 0; i < 200 && server.uploads().isEmpty(); i++) {
            Thread.sleep(30);
        }
        List<LoganUploadServer.Upload> uploads = server.uploads();
        assertEquals(1, uploads.size());
        assertEquals("union-1", uploads.get(0).params.get("unionId"));
        assertEquals(day, uploads.get(0).params.get("fileDate"));
        assertTrue(new String(uploads.get(0).body, StandardCharsets.UTF_8).contains("hello logan"));
        assertFalse("the uploaded lines left the day file", readAll(common).contains("hello logan"));
    }
}
