/*
 * Starts the whole application, then writes log entries through three front ends (KLLogger,
 * LogUtil and Logan.w). It checks that each lands in the current day file under the common
 * directory, with its type in field "f". It then points uploads at a local LoganUploadServer
 * through a shared preference, triggers one upload and checks the request's file date and body.
 * Writes and uploads complete asynchronously, so each step polls with AppStart.await.
 */
package com.dianping.networklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.logan.server.LoganUploadServer;
import com.meituan.android.regioninfo.serviceinterface.utils.RegionInfoServiceUtils;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.utils.LogUtil;
import com.rentenia.android.logger.KLLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * From the app's start (which starts Logan): logs land in the day file with their type, and an upload sends that file
 * to the Logan upload server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoganTest {

    /**
     * A missing file reads as empty text instead of throwing, so polling conditions can run before
     * the day file exists.
     */
    private static String read(File file) {
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void logsAfterTheAppsStartLandInTodaysFileAndAreUploaded() throws Exception {
        LoganUploadServer server = new LoganUploadServer();
        try {
            // Free space on the app's volume, as a device has (Robolectric reports 0 unless told).
            ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 90000, 90000);
            MainApplication app = AppStart.start();
            // Uploads are sent to the URL in this preference; it is written before uploadLogan is
            // called, so the upload reaches the local server.
            app.getSharedPreferences(RegionInfoServiceUtils.PREFS, 0).edit().putString("Logan.url", server.url()).commit();
            // The dispatcher and its current file name are both needed to locate the day file
            // below, so the test waits for both.
            AppStart.await(() -> Logan.sDispatcher != null && Logan.sDispatcher.fileManager.currentFileName != null);
            LoganFileManager files = Logan.sDispatcher.fileManager;

            KLLogger.getInstance().debug("hello {0}", "logan");
            LogUtil.reportLoganWithTag("Call", "joined");
            Logan.w("share sent", 4);
            File day = new File(new File(files.logDir, "common"), files.currentFileName);
            // Only the last entry is awaited; the assertions then read the file once and expect
            // the two earlier entries to be there too.
            AppStart.await(() -> read(day).contains("share sent"), () -> day);
            String text = read(day);
            // "hello {0}" with "logan" is formatted to "hello logan". It and the tagged entry,
            // written as "Call: joined", both carry type 3, while Logan.w writes the 4 it was
            // given.
            assertTrue(text.contains("\"c\":\"hello logan\",\"f\":3"));
            assertTrue(text.contains("\"c\":\"Call: joined\",\"f\":3"));
            assertTrue(text.contains("\"c\":\"share sent\",\"f\":4"));

            LogUtil.uploadLogan();
            AppStart.await(() -> !server.uploads().isEmpty());
            List<LoganUploadServer.Upload> uploads = server.uploads();
            assertEquals(1, uploads.size());
            // The upload names the day file through its fileDate parameter.
            assertEquals(files.currentFileName, uploads.get(0).params.get("fileDate"));
            assertTrue(new String(uploads.get(0).body, StandardCharsets.UTF_8).contains("share sent"));
            // Uploading removes the lines from the day file, rather than copying them.
            assertFalse("the uploaded lines left the day file", read(day).contains("share sent"));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
