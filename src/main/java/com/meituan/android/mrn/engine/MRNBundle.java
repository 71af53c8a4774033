package com.meituan.android.mrn.engine;

/**
 * An installed MRN bundle: its business, its name and the folder it is unpacked in.
 */
public class MRNBundle {

    public String biz;
    public String name;
    private final String bundlePath;

    public MRNBundle(String biz, String name, String bundlePath) {
        this.biz = biz;
        this.name = name;
        this.bundlePath = bundlePath;
    }

    public String getBundlePath() {
        return bundlePath;
    }
}
