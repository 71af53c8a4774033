package com.talmetia.android.wrapper.mrnviewpager;

import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.engine.MRNInstance;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ServiceLoader table's mrn_viewpager row gives an MRN instance the RN view-pager package.
 */
@RunWith(RobolectricTestRunner.class)
public class MRNViewPagerPackageBuilderTest {

    @Test
    public void mrnInstancePackagesIncludeTheViewPagerPackage() {
        boolean found = false;
        // The package builders that MRNInstance.getNativeModules loads.
        for (IMRNPackageBuilder builder : ServiceLoader.loadInstances(IMRNPackageBuilder.class, null)) {
            if (builder instanceof MRNViewPagerPackageBuilder) {
                for (ReactPackage reactPackage : builder.buildReactPackage()) {
                    found |= reactPackage instanceof RNCViewPagerPackage;
                }
            }
        }
        assertTrue(found);
        // The instance builds its modules over every loaded package, the view pager's included.
        new MRNInstance(new ReactApplicationContext(RuntimeEnvironment.getApplication())).getNativeModules();
    }
}
