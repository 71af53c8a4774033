package com.meituan.msc.modules.reporter.memory;

/**
 * Receives the process memory (MB) at each sample.
 */
public interface IMemorySampleListener {
    void onSample(int memory);
}
