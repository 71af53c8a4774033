/*
 * Checks that KLToast falls back to a snackbar when notifications are disabled. The test turns
 * notifications off on the shadowed NotificationManager and shows text through KLToast on a live
 * Activity. It then expects no system toast, and a SnackbarLayout somewhere under the decor view
 * whose last child shows the same text.
 */
package com.rentenia.android.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.android.ui.widget.SnackbarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** KLToast shows a snackbar instead of a toast when notifications are off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KLToastTest {

    /**
     * Searches the view tree depth-first and returns the first SnackbarLayout it meets, or null
     * when the subtree holds none.
     */
    private static SnackbarLayout findSnackbar(View view) {
        if (view instanceof SnackbarLayout) {
            return (SnackbarLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SnackbarLayout found = findSnackbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void fallsBackToSnackbarWhenNotificationsAreOff() {
        Application app = RuntimeEnvironment.getApplication();
        // Disabling notifications here is what makes KLToast take the snackbar path instead of
        // Toast.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KLToast.showToast(activity, "换个话题叭～", Toast.LENGTH_LONG);
        // Runs the work posted to the main looper, so the snackbar is attached before the asserts
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        // A null latest toast proves that no system toast was shown at all.
        assertNull(ShadowToast.getLatestToast());
        SnackbarLayout bar = findSnackbar(activity.getWindow().getDecorView());
        assertNotNull("snackbar added to the content", bar);
        // Assumes the message TextView is the snackbar's last child.
        assertEquals("换个话题叭～", ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString());
    }
}
