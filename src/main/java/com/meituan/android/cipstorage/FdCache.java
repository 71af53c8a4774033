/*
 * Keeps an LRU record of which storage channels have open file descriptors, keyed by request key,
 * and frees the least recently used ones when their number passes a configured threshold.
 * cacheFileDescriptor adds or removes entries for channel requests. releaseFds trims the cache
 * back to the threshold and clears each evicted channel's memory cache through CIPStorageCenter.
 * The enabled, releasing and failed flags are shared by both paths and shut both down once any
 * exception is caught.
 */
package com.meituan.android.cipstorage;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.WorkerThread;

import java.util.Map;
import java.util.Objects;

public class FdCache {
    /**
     * Double-checked lazy singleton; volatile ensures other threads see a fully built instance.
     */
    public static volatile FdCache INSTANCE;
    public volatile boolean enabled = false;
    public volatile boolean releasing = false;
    /**
     * Set by either method on any exception. Nothing in this class clears it, so once set, both
     * methods do nothing afterwards.
     */
    public volatile boolean failed = false;
    public volatile StorageConfig config = new StorageConfig();

    /**
     * Must be assigned before caching does anything; cacheFileDescriptor returns early while it is
     * null.
     */
    public LruCache<String, FdModel> fdLruCache;

    public static FdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (FdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FdCache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only ChannelStorageRequest instances with a non-empty key and channel and a non-null config
     * are recorded. needDelete removes the key; otherwise the entry is added only if absent, so
     * the first mode recorded for a key stays.
     */
    public void cacheFileDescriptor(StorageRequest request, int mode, boolean needDelete) {
        if (!enabled || fdLruCache == null || !config.isEnabled() || releasing || request == null || failed) {
            return;
        }
        try {
            String key = null;
            String channel = null;
            // This local hides the config field; the field was already checked in the guard above.
            ChannelConfig config = null;
            if (request instanceof ChannelStorageRequest) {
                ChannelStorageRequest fdRequest = (ChannelStorageRequest) request;
                key = fdRequest.getKey();
                channel = fdRequest.getChannel();
                config = fdRequest.getConfig();
            }
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(channel) || config == null) {
                return;
            }
            if (needDelete) {
                // 删除缓存中对应的fd
                fdLruCache.remove(key);
            } else {
                // The get call also marks an existing key as most recently used, which delays its
                // eviction.
                FdModel existingModel = fdLruCache.get(key);
                if (existingModel == null) {
                    // 只有当缓存中不存在时才添加到缓存中 - 由key来控制去重，一个key只对应一次，实际使用的是LruCache的键值对机制，自动处理键重复
                    FdModel newModel = new FdModel(channel, config, mode);
                    fdLruCache.put(key, newModel);
                }
            }
        } catch (Exception e) {
            failed = true;
            StorageRuntime.reportException("handle_operator_fd_exception", e);
        }
    }

    /**
     * Equality and hash use channel and config only, so two models that differ only in mode are
     * equal.
     */
    public static class FdModel{
        public String channel;

        public ChannelConfig config;

        public int mode;

        public FdModel(String channel, ChannelConfig config,int mode) {
            this.channel = channel;
            this.config = config;
            this.mode = mode;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FdModel cFdModel = (FdModel) o;
            return Objects.equals(channel, cFdModel.channel) &&
                    Objects.equals(config, cFdModel.config);
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + (channel != null ? channel.hashCode() : 0);
            result = 31 * result + (config != null ? config.hashCode() : 0);
            return result;
        }

        public String getChannel() {
            return channel;
        }

        public ChannelConfig getConfig() {
            return config;
        }

        public int getMode() {
            return mode;
        }

        @Override
        public String toString() {
            return "CIPFdModel{" +
                    "channel='" + channel + '\'' +
                    ", config=" + config +
                    ", mode=" + mode +
                    '}';
        }
    }

    // 释放fd的方法，需要在后台线程中调用
    @WorkerThread
    public synchronized int releaseFds() {
        if (!enabled || !config.isEnabled() || releasing || failed) {
            return 0;
        }
        try {
            // Only the excess is released: 75 entries with a threshold of 70 gives 5.
            int count = (fdLruCache.size() - config.getThreshold());
            if (count <= 0){
                return 0;
            }
            releasing = true;
            // 剩余需要释放的fd数量
            int number = count;
            // The snapshot is ordered from least to most recently accessed, so the loop evicts the
            // oldest entries first while it removes from the live cache.
            Map<String, FdModel> cache = fdLruCache.snapshot();
            // 清理缓存中的文件描述符
            for (Map.Entry<String, FdModel> entry : cache.entrySet()) {
                String key = entry.getKey();
                FdModel model = entry.getValue();
                // The counter is decremented before the break check, so exactly count entries are
                // processed when enough exist.
                number -= 1;
                if (!TextUtils.isEmpty(key)) {
                    fdLruCache.remove(key);
                }
                if (model != null) {
                    // Reopens or looks up the channel's storage center with the stored mode and
                    // drops that config's in-memory data.
                    CIPStorageCenter instance = CIPStorageCenter.instance(StorageRuntime.context, model.getChannel(), model.getMode());
                    instance.clearMemoryCache(model.getConfig());
                }
                if (number <= 0) {
                    break;
                }
            }

            cache.clear();
            // 上报关闭的文件数量
            StorageRuntime.reportMetric("release_fd", count, null);
            releasing = false;
            return count;
        } catch (Exception e) {
            failed = true;
            StorageRuntime.reportException("release_fd_exception", e);
            return 0;
        }
    }
}
