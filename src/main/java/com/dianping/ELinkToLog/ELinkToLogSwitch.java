package com.dianping.ELinkToLog;

/**
 * Whether end-to-end link tracing marks requests. No tracing config reaches this app, so it is
 * off.
 */
public final class ELinkToLogSwitch {

    private static final ELinkToLogSwitch INSTANCE = new ELinkToLogSwitch();

    private ELinkToLogSwitch() {
    }

    public static ELinkToLogSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }
}
