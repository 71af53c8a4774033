/*
 * From the app's start, WowMSCActivity is opened with a URI that holds an appId and a target path.
 * Its lifecycle handler's engine then reports that app id, with one page on its stack after the
 * main looper is idled. WowMrnActivity is opened on an "mrn" route and hosts a fragment tagged
 * "wow_mrn_fragment", whose root view carries the route's mrn_component. A second WowMrnFragment,
 * given a "mrn_uri" argument and JSON init params, exposes the init params as query parameters of
 * the Uri tag on its view.
 */
package com.meituan.like.android.common.msc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.mrn.WowMrnActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start, WowMSCActivity opens a mini-program page through the msc part, and
 * WowMrnActivity hosts an RN page for its route, with the init params the code passes.
 */
@RunWith(RobolectricTestRunner.class)
public class WowMSCActivityTest {

    @Test
    public void miniProgramAndRnPagesOpen() throws Exception {
        MainApplication app = AppStart.start();
        WowMSCActivity msc = Robolectric.buildActivity(WowMSCActivity.class, new Intent(app, WowMSCActivity.class)
                .setData(Uri.parse("wow://www.app.example/msc?appId=app1&targetPath=/pages/index/index"))).setup().get();
        // Loading the page is posted to the main looper, so the page count is read only after the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app1", msc.getLifecycleHandler().getEngine().getAppId());
        assertEquals(1, msc.getLifecycleHandler().pageStack.getPageCount());

        Uri route = Uri.parse("wow://www.meituan.com/mrn?mrn_biz=wow&mrn_entry=wow-full-size-package&mrn_component=teenager-start-up");
        WowMrnActivity rn = Robolectric.buildActivity(WowMrnActivity.class, new Intent(Intent.ACTION_VIEW, route)
                .setClass(app, WowMrnActivity.class)).setup().get();
        View root = rn.getSupportFragmentManager().findFragmentByTag("wow_mrn_fragment").getView();
        assertNotNull(root);
        // The root's content description is the mrn_component value of the route.
        assertEquals("teenager-start-up", root.getContentDescription());

        com.meituan.like.android.common.mrn.WowMrnFragment fragment = new com.meituan.like.android.common.mrn.WowMrnFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("mrn_uri", route);
        fragment.setArguments(args);
        // The init params must be set before the commit that creates the fragment's view.
        fragment.setInitParams(new JSONObject().put("tab", "discover"));
        // commitNow runs the replacement at once, so the fragment's view exists on the next line.
        rn.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "second").commitNow();
        // The view's tag is a Uri into which the init param "tab" was merged as a query parameter.
        assertEquals("discover", ((Uri) fragment.getView().getTag()).getQueryParameter("tab"));
    }
}
