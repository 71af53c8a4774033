package com.meituan.metrics;

/**
 * Sources the metrics read at report time.
 */
public class b_2 {

    /**
     * The current analytics session id.
     */
    public interface b_3 {
        String a();
    }
}
