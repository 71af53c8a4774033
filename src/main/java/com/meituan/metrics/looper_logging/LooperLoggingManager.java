/*
 * Lets several printers watch one looper's message logging, with the lists kept in a weak map
 * keyed by looper. The first add for a looper installs one forwarding printer that passes each
 * line to every printer in that looper's list. Removing the last printer drops the list and clears
 * the looper's logging. Both methods are synchronized, and each list is copy-on-write, so the
 * looper thread can keep printing while printers change.
 */
package com.meituan.metrics.looper_logging;

import android.os.Looper;
import android.util.Printer;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lets several printers watch one looper's message logging: the looper gets one printer that hands
 * each line to all of them.
 */
public class LooperLoggingManager {
    private static final LooperLoggingManager INSTANCE = new LooperLoggingManager();

    /**
     * Weak keys let a looper that is no longer referenced elsewhere leave the map.
     */
    private final Map<Looper, List<Printer>> printers = new WeakHashMap<>();

    public static LooperLoggingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addPrinter(Looper looper, Printer printer) {
        if (looper == null || printer == null) {
            return;
        }
        List<Printer> list = printers.get(looper);
        if (list == null) {
            final List<Printer> created = new CopyOnWriteArrayList<>();
            printers.put(looper, created);
            list = created;
            looper.setMessageLogging(new Printer() {
                @Override
                public void println(String x) {
                    // The loop runs over a snapshot of the copy-on-write list, so a change made
                    // during it affects only later lines.
                    for (Printer p : created) {
                        p.println(x);
                    }
                }
            });
        }
        // Adding the same printer twice keeps it once, so it prints each line once.
        if (!list.contains(printer)) {
            list.add(printer);
        }
    }

    public synchronized void removePrinter(Looper looper, Printer printer) {
        if (looper == null) {
            return;
        }
        List<Printer> list = printers.get(looper);
        if (list == null) {
            return;
        }
        list.remove(printer);
        if (list.isEmpty()) {
            printers.remove(looper);
            // Passing null removes the forwarding printer, so the looper logs nothing until the
            // next add installs a new one.
            looper.setMessageLogging(null);
        }
    }
}
