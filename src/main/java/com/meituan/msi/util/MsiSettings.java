package com.meituan.msi.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * MSI's remote settings. With no config server every value keeps its default.
 */
public class MsiSettings {
    public static final MsiSettings INSTANCE = new MsiSettings();

    public static MsiSettings getInstance() {
        return INSTANCE;
    }

    public List<String> screenshotKeywords;
    public List<String> oemBrands;
    /**
     * Seconds a screenshot may be older than its MediaStore change and still be reported.
     */
    public int screenshotInterval = 2;
    public int legacyScreenshotInterval = 6;
    public Set<String> disabledModules = new HashSet<>();

    public boolean isModuleDisabled(String moduleName) {
        return moduleName != null && disabledModules.contains(moduleName);
    }
}
