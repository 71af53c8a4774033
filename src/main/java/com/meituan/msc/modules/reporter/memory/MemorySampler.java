/*
 * addListener starts one sampling chain on the main looper when the first listener arrives, and
 * sampleTask reads, tells each listener and reposts itself while any remain. removeListener
 * cancels the pending run once none are left. requestMemory reads at once on the caller's thread.
 */
package com.meituan.msc.modules.reporter.memory;

import android.os.Handler;
import android.os.Looper;

import com.meituan.msc.common.support.java.util.function.Consumer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Samples the memory the app's Java heap uses (MB): once a second for its listeners while it has
 * any, and once for each request.
 */
public class MemorySampler {
    public static final long SAMPLE_INTERVAL_MS = 1000;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built sampler.
     */
    public static volatile MemorySampler instance;

    /**
     * One reading, handed to the consumer given to thenAccept.
     */
    public static class MemoryRequest {
        public final int memory;

        public MemoryRequest(int memory) {
            this.memory = memory;
        }

        public void thenAccept(Consumer<Integer> consumer) {
            if (consumer != null) {
                // Runs on the calling thread with the value read when the request was made.
                consumer.accept(memory);
            }
        }
    }

    /**
     * Copy-on-write, so listeners may add or remove themselves while sampleTask iterates.
     */
    public final List<IMemorySampleListener> listeners = new CopyOnWriteArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            int memory = sample();
            for (IMemorySampleListener listener : listeners) {
                listener.onSample(memory);
            }
            // Checked after notifying, so removing the last listener during a sample stops the
            // chain.
            if (!listeners.isEmpty()) {
                handler.postDelayed(this, SAMPLE_INTERVAL_MS);
            }
        }
    };

    public static MemorySampler getInstance() {
        if (instance == null) {
            synchronized (MemorySampler.class) {
                if (instance == null) {
                    instance = new MemorySampler();
                }
            }
        }
        return instance;
    }

    public static int sample() {
        Runtime runtime = Runtime.getRuntime();
        // Whole MB, truncated: 45,000,000 bytes used gives 45,000,000 / 1,048,576 = 42.
        return (int) ((runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024));
    }

    public MemoryRequest requestMemory() {
        return new MemoryRequest(sample());
    }

    public void addListener(IMemorySampleListener listener) {
        boolean first = listeners.isEmpty();
        listeners.add(listener);
        // Only the empty-to-non-empty step posts, so later listeners join the running chain; a
        // listener added twice is told twice per sample.
        if (first) {
            handler.post(sampleTask);
        }
    }

    public void removeListener(IMemorySampleListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            handler.removeCallbacks(sampleTask);
        }
    }
}
