package com.sankuai.xm.base.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ids that the code holds as literals resolve to the app's resources (res/values/public.xml pins them). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringResourcesTest {

    @Test
    public void literalCancelIdResolvesToTheCancelLabel() {
        assertEquals("取消", RuntimeEnvironment.getApplication().getString(StringResources.xm_sdk_base_btn_cancel));
    }
}
