/*
 * Provides MRN with a list holding the React Native view-pager package.
 */
package com.talmetia.android.wrapper.mrnviewpager;

import androidx.annotation.Keep;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MRNViewPagerPackageBuilder implements IMRNPackageBuilder {

    @Override
    public List<ReactPackage> buildReactPackage() {
        List<ReactPackage> packages = new ArrayList<>(2);
        packages.add(new RNCViewPagerPackage());
        return packages;
    }

}
