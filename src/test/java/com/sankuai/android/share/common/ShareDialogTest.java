/*
 * Robolectric tests that show ShareDialog directly in a FragmentActivity. Each test shows the
 * dialog, runs the pending fragment transactions and idles the main looper, so the views are ready
 * before the checks. The cancel test checks the title, the listener callback and the static
 * ShareVisibilityState.isShowing flag before and after cancel. The poster test checks that a
 * screen-wide immutable bitmap is shown and is not recycled.
 */
package com.sankuai.android.share.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sankuai.android.share.ShareIdRes;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareChannelListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.util.ShareVisibilityState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The share panel shows its title; closing it with cancel tells the channel listener INVALID/CANCEL. A poster as wide as
 * the screen is shown without recycling the caller's bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareDialogTest {

    @Test
    public void cancelTellsTheListenerAndHidesThePanel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The listener appends the type and then the status, so index 0 is the channel type and
        // index 1 is the status.
        final List<Object> results = new ArrayList<>();
        ShareDialog dialog = new ShareDialog();
        dialog.setTitle("分享给好友");
        dialog.setChannelListener(new ShareChannelListener() {
            @Override
            public void share(com.sankuai.android.share.interfaces.ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status) {
                results.add(type);
                results.add(status);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "share");
        // Runs the show transaction now instead of leaving it queued, so rootView exists for the
        // asserts that follow.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        // isShowing is a static field, so it records the state of whichever panel changed it last.
        assertTrue(ShareVisibilityState.isShowing);
        assertEquals("分享给好友", ((TextView) dialog.rootView.findViewById(ShareIdRes.share_title)).getText().toString());

        dialog.rootView.findViewById(ShareIdRes.share_cancel).performClick();
        // Cancel reports INVALID as the type, since no channel was chosen.
        assertEquals(ShareTypes.ShareChannelType.INVALID, results.get(0));
        assertEquals(OnShareListener.ShareStatus.CANCEL, results.get(1));
        assertFalse(ShareVisibilityState.isShowing);
    }

    @Test
    public void posterAsWideAsTheScreenKeepsTheCallersBitmap() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // immutable, as a decoded poster is
        Bitmap poster = Bitmap.createBitmap(width, width * 2, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        ShareDialog dialog = new ShareDialog();
        dialog.setBitmap(poster, true);
        dialog.show(activity.getSupportFragmentManager(), "share");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, dialog.imageView.getVisibility());
        // The dialog must show the poster without recycling the bitmap it was given.
        assertFalse(poster.isRecycled());
    }
}
