// Stand-in for the Horn remote-config client (com.meituan.android.common.horn): no config server is reached; the
// configs are those held on the device, one file per type under the app's files/horn/ folder (where the client keeps
// what it last fetched).
package com.meituan.android.common.horn;

import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Config by type. register answers each listener once with the config held for its type, or with
 * (false, null) when there is none; accessCache returns the held config or null.
 */
public final class Horn {

    private Horn() {
    }

    public static void register(String type, HornCallback callback) {
        if (type == null || callback == null) {
            return;
        }
        String config = accessCache(type);
        callback.onChanged(config != null, config);
    }

    public static String accessCache(String type) {
        Context context = ContextSingleton.getInstance();
        if (type == null || context == null) {
            return null;
        }
        File file = new File(new File(context.getFilesDir(), "horn"), type);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
