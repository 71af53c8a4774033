/*
 * Caps a concurrent queue at a settable capacity, 10 by default, by evicting from the head after
 * each add or offer.
 */
package com.dianping.ELinkToLog.Compare;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 带长度限制的队列
 */
public class BoundedQueue<T> extends ConcurrentLinkedQueue<T> {

    public int capacity = 10;

    public synchronized void setCapacity(int capacity) {
        this.capacity = capacity;
        // Lowering the capacity evicts at once: 10 held with capacity 4 leaves the 4 newest.
        while (size() > capacity) {
            super.remove();
        }
    }

    @Override
    public synchronized boolean add(T t) {
        boolean ret = super.add(t);
        while (size() > capacity) {
            super.remove();
        }
        return ret;
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized boolean offer(T o) {
        boolean ret = super.offer(o);
        while (size() > capacity) {
            super.poll();
        }
        return ret;
    }
}
