package com.rentenia.android.debug.switchenv.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One environment of the env list: its name, the environment it extends, and the hosts it sets by service key.
 */
public class KLEnvInfo {

    private String name;
    private String extend;
    private Map<String, String> hosts;

    public String getName() {
        return name;
    }

    public String getExtend() {
        return extend;
    }

    public Map<String, String> getHosts() {
        return hosts == null ? new HashMap<String, String>() : hosts;
    }

    /**
     * Takes the hosts this environment does not set from the one it extends.
     */
    public void doExtend(KLEnvInfo parent) {
        if (parent == null || parent == this) {
            return;
        }
        Map<String, String> merged = new HashMap<>(parent.getHosts());
        merged.putAll(getHosts());
        hosts = merged;
    }
}
