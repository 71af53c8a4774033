// Stand-in for the device id SDK (com.meituan.uuid): one random id per installation, kept in shared preferences.
package com.meituan.uuid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The installation's device id.
 */
public final class GetUUID {
    private static final GetUUID INSTANCE = new GetUUID();

    public interface UUIDListener {
        void notify(Context context, String uuid);
    }

    private GetUUID() {
    }

    public static GetUUID getInstance() {
        return INSTANCE;
    }

    public synchronized String getUUID(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("uuid", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * The id at once; the listener also gets it.
     */
    public String getSyncUUID(Context context, UUIDListener listener) {
        String uuid = getUUID(context);
        if (listener != null) {
            listener.notify(context, uuid);
        }
        return uuid;
    }
}
