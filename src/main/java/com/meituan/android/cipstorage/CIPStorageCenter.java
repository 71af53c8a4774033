/*
 * Keeps one CIPStorageCenter per channel in a static map, and each holds that channel's values as
 * strings in a map loaded lazily from its file. Typed getters parse the stored string and fall
 * back to a default, while setters turn the value into a string and rewrite the whole file through
 * a temporary copy. Every public static entry point first hands its context to StorageRuntime,
 * whose saved application context stands in when a null context is passed. The static
 * requestFilePath helpers only build and create folders and share nothing with the key-value file.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Key-value storage per channel. Each channel is one JSON file under the app's files folder
 * (files/cips/kv/CHANNEL), read on first use and written through on every change, so values
 * survive a restart of the app.
 */
public class CIPStorageCenter {

    /**
     * Keyed by channel name alone, and read and written only while holding the map's own lock.
     */
    private static final Map<String, CIPStorageCenter> INSTANCES = new HashMap<>();

    public final Context context;
    public final String channel;
    public final int mode;
    public final ChannelConfig config;
    private final File file;
    private Map<String, String> values;

    public static CIPStorageCenter instance(Context context, String channel) {
        return instance(context, channel, 1);
    }

    /**
     * One object per channel and application; the mode of the first call is kept.
     */
    public static CIPStorageCenter instance(Context context, String channel, int mode) {
        // Runs first so that StorageRuntime.context is already set when the fallback below needs
        // it.
        StorageRuntime.init(context);
        synchronized (INSTANCES) {
            CIPStorageCenter center = INSTANCES.get(channel);
            Context app = context == null || context.getApplicationContext() == null
                    ? StorageRuntime.context : context.getApplicationContext();
            // A cached center is replaced when its context is a different object, which also drops
            // its loaded values and the mode it was made with.
            if (center == null || center.context != app) {
                center = new CIPStorageCenter(app, channel, mode);
                INSTANCES.put(channel, center);
            }
            return center;
        }
    }

    /**
     * The folder for a channel's files: files/cips/CHANNEL/PATH, made when missing.
     */
    public static File requestFilePath(Context context, String channel, String path) {
        // The path built below also puts the area's folder after cips: channel "horn_debug" with
        // path "a" becomes filesDir/cips/files/horn_debug/a.
        return requestFilePath(context, channel, path, StorageArea.e);
    }

    public static File requestFilePath(Context context, String channel, String path, StorageArea area) {
        StorageRuntime.init(context);
        return channelDir(appContext(context).getFilesDir(), channel, path, area);
    }

    /**
     * As requestFilePath, on external storage; the internal folder when there is none.
     */
    public static File requestExternalFilePath(Context context, String channel, String path, StorageArea area) {
        StorageRuntime.init(context);
        File base = appContext(context).getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is not available.
        if (base == null) {
            base = appContext(context).getFilesDir();
        }
        return channelDir(base, channel, path, area);
    }

    private static Context appContext(Context context) {
        return context != null ? context : StorageRuntime.context;
    }

    private static File channelDir(File base, String channel, String path, StorageArea area) {
        File dir = new File(new File(base, "cips"), (area == null ? StorageArea.e : area).folder);
        dir = new File(dir, channel);
        // A null or empty path gives the channel folder itself.
        if (!TextUtils.isEmpty(path)) {
            dir = new File(dir, path);
        }
        // The result of mkdirs is not checked, so the returned folder may not exist.
        dir.mkdirs();
        return dir;
    }

    private CIPStorageCenter(Context context, String channel, int mode) {
        this.context = context;
        this.channel = channel;
        this.mode = mode;
        this.config = new ChannelConfig(channel, mode);
        // The key-value file sits in cips/kv, apart from the requestFilePath folders; nothing is
        // read here, because values() loads it on first access.
        File dir = new File(new File(context.getFilesDir(), "cips"), "kv");
        dir.mkdirs();
        this.file = new File(dir, channel);
    }

    /**
     * Drops the values held in memory; the next access reads the file again.
     */
    public synchronized void clearMemoryCache(ChannelConfig channelConfig) {
        // Values already written are read from the file again; a change whose write failed is
        // lost.
        values = null;
    }

    /**
     * Not synchronized itself; it is reached only from the synchronized methods, which also guards
     * the lazy load.
     */
    private Map<String, String> values() {
        if (values == null) {
            values = new HashMap<>();
            if (file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    byte[] data = new byte[(int) file.length()];
                    int read = 0;
                    // read may return fewer bytes than asked, so it loops until the buffer is full
                    // or the stream ends early.
                    while (read < data.length) {
                        int n = in.read(data, read, data.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                    JSONObject json = new JSONObject(new String(data, 0, read, "UTF-8"));
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getString turns numbers and booleans stored in the JSON into their text.
                        values.put(key, json.getString(key));
                    }
                } catch (Exception e) {
                    // On an unreadable or malformed file the map keeps whatever was loaded before
                    // the error, possibly nothing, and the next write replaces the file with it.
                    StorageRuntime.reportException("cips_read_" + channel, e);
                }
            }
        }
        return values;
    }

    private boolean write() {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : values().entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            // Writing to a side file and renaming it keeps the old file whole if writing stops
            // halfway; false comes back when the rename fails.
            File tmp = new File(file.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(json.toString().getBytes("UTF-8"));
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            StorageRuntime.reportException("cips_write_" + channel, e);
            return false;
        }
    }

    private synchronized String get(String key) {
        return values().get(key);
    }

    private synchronized boolean put(String key, String value) {
        // A null value deletes the key, so setString(key, null) and setObject(key, null,
        // serializer) remove it.
        if (value == null) {
            values().remove(key);
        } else {
            values().put(key, value);
        }
        // The in-memory map keeps the change even when this write returns false.
        return write();
    }

    public synchronized boolean remove(String key) {
        if (values().remove(key) == null) {
            // A key that was absent counts as removed without touching the file.
            return true;
        }
        return write();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        // Any stored text other than "true", in any letter case, gives false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public boolean setBoolean(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public int getInteger(String key, int defaultValue) {
        String value = get(key);
        try {
            // Text that does not parse, such as "1.5" or "abc", gives the default instead of an
            // exception.
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean setInteger(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public long getLong(String key, long defaultValue) {
        String value = get(key);
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean setLong(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public float getFloat(String key, float defaultValue) {
        String value = get(key);
        try {
            return value == null ? defaultValue : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean setFloat(String key, float value) {
        return put(key, String.valueOf(value));
    }

    public double getDouble(String key, double defaultValue) {
        String value = get(key);
        try {
            return value == null ? defaultValue : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean setDouble(String key, double value) {
        return put(key, String.valueOf(value));
    }

    public String getString(String key, String defaultValue) {
        String value = get(key);
        // An empty stored string is returned as it is, not replaced by the default.
        return value == null ? defaultValue : value;
    }

    public boolean setString(String key, String value) {
        return put(key, value);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        String value = get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // The set is kept as JSON array text; a value that is not an array, such as one
            // written by setString, gives the default.
            JSONArray array = new JSONArray(value);
            Set<String> set = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                set.add(array.getString(i));
            }
            return set;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean setStringSet(String key, Set<String> value) {
        // Order is not kept: the set is stored in its iteration order and read back into a new
        // HashSet.
        return put(key, value == null ? null : new JSONArray(value).toString());
    }

    public <T> T getObject(String key, ValueSerializer<T> serializer, T defaultValue) {
        String value = get(key);
        if (value == null || serializer == null) {
            return defaultValue;
        }
        T object = serializer.deserializeFromString(value);
        // A serializer that returns null also leads to the default.
        return object == null ? defaultValue : object;
    }

    public <T> boolean setObject(String key, T value, ValueSerializer<T> serializer) {
        return put(key, value == null ? null : serializer.serializeAsString(value));
    }

    public <T extends Parcelable> T getParcelable(String key, Parcelable.Creator<T> creator) {
        String value = get(key);
        if (value == null || creator == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // The stored text must be Base64, without line wraps, of bytes from Parcel.marshall.
            byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (Exception e) {
            // Bad Base64 or a creator that throws gives null; there is no default here.
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
