package com.meituan.android.mrn.container;

/**
 * An MRN page container: the activity or fragment that shows an MRN page.
 */
public interface MRNContainer {
}
