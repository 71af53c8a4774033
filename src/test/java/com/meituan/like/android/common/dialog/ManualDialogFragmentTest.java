/*
 * ManualDialogFragment instances are built with Builder and shown on a FragmentActivity. The main
 * looper is idled after each show or dismiss so that the fragment transactions actually run. The
 * first test checks that an uninterruptible dialog makes a second show return false and add no
 * fragment. The second test checks that a dialog restored by activity recreation, whose click
 * listener is not restored, removes itself.
 */
package com.meituan.like.android.common.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A dialog that may not be interrupted keeps a second one from showing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManualDialogFragmentTest {

    @Test
    public void dialogThatMayNotBeInterruptedKeepsTheNextOneFromShowing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each dialog comes from a separate Builder call; only its content text differs.
        ManualDialogFragment first = ManualDialogFragment.Builder.getInstance().setContentText("第一个").build();
        ManualDialogFragment second = ManualDialogFragment.Builder.getInstance().setContentText("第二个").build();

        // show returns whether the dialog was actually added. True is expected here because no
        // other dialog is on screen.
        assertTrue(first.show(activity, "first"));
        // The fragment commit is posted to the main looper, so the looper must be idled before the
        // next show can see the first dialog.
        shadowOf(Looper.getMainLooper()).idle();

        // The first dialog is still shown, so show refuses the second one and returns false.
        assertFalse(second.show(activity, "second"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("second"));
        // The dismissal and the idle afterwards leave no dialog behind for the activity's
        // teardown.
        first.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogRestoredAfterRecreationDoesNotStayWithoutItsListeners() {
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The confirm listener is a lambda held in memory only, so the framework's saved fragment
        // state cannot bring it back.
        ManualDialogFragment.Builder.getInstance().setContentText("确认吗").setConfirmButtonClickListener(v -> { }).build()
                .show(page.get(), "confirm");
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() destroys the activity and builds a new one from its saved state, and the
        // fragment manager restores the dialog fragment in the new activity.
        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored dialog has lost its listener, so it must be gone from the new activity's
        // fragment manager after the idle.
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("confirm"));
    }
}
