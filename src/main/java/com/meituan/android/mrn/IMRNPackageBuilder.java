package com.meituan.android.mrn;

import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * Supplies RN packages to every MRN instance; registered through ServiceLoader or by the host app
 * (MRNConfigurator.addPackageBuilder).
 */
public interface IMRNPackageBuilder {

    List<ReactPackage> buildReactPackage();
}
