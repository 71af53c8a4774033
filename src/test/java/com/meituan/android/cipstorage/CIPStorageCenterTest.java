/*
 * Checks CIPStorageCenter channels. Strings, integers and string sets written to one channel are
 * read back after its memory cache is dropped, another channel does not see them, and a removal
 * also holds after the cache is dropped.
 */
package com.meituan.android.cipstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

/** Values of a channel live in a file under the app's files folder and come back after the memory is dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CIPStorageCenterTest {

    @Test
    public void valuesSurviveARestartAndChannelsStayApart() {
        Context context = RuntimeEnvironment.getApplication();
        CIPStorageCenter storage = CIPStorageCenter.instance(context, "WowAndroid");
        storage.setString("userName", "alice");
        storage.setInteger("userState", 1);
        storage.setStringSet("tags", Collections.singleton("a"));
        // Dropping the memory cache makes the reads below come from the channel's file.
        storage.clearMemoryCache(storage.config);

        assertTrue(new File(context.getFilesDir(), "cips/kv/WowAndroid").exists());
        assertEquals("alice", storage.getString("userName", null));
        assertEquals(1, storage.getInteger("userState", -1));
        assertEquals(Collections.singleton("a"), storage.getStringSet("tags", null));
        // WowConfig is a separate channel, so its userState falls back to the default -1.
        assertEquals(-1, CIPStorageCenter.instance(context, "WowConfig").getInteger("userState", -1));

        storage.remove("userName");
        // Dropped again, so the removal must have reached the file.
        storage.clearMemoryCache(storage.config);
        assertEquals("none", storage.getString("userName", "none"));
    }
}
