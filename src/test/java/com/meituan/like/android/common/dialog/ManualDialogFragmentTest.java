package com.meituan.like.android.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.meituan.like.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The confirm dialog shows its texts and runs its button listener; a dialog that may not be
 * interrupted keeps a second one from showing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManualDialogFragmentTest {

    @Test
    public void confirmButtonRunsItsListenerAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicInteger confirmed = new AtomicInteger();
        ManualDialogFragment dialog = ManualDialogFragment.Builder.getInstance()
                .setContentText("退出将中断语音通话")
                .setCancelButtonText("取消")
                .setConfirmButtonText("确认")
                .setConfirmButtonClickListener(v -> confirmed.incrementAndGet())
                .build();

        assertTrue(dialog.show(activity, "leaveChannelDialog"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = dialog.getView().findViewById(R.id.common_content);
        assertEquals("退出将中断语音通话", content.getText().toString());
        dialog.getView().findViewById(R.id.common_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, confirmed.get());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("leaveChannelDialog"));
    }

    @Test
    public void dialogThatMayNotBeInterruptedKeepsTheNextOneFromShowing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ManualDialogFragment first = ManualDialogFragment.Builder.getInstance().setContentText("第一个").build();
        ManualDialogFragment second = ManualDialogFragment.Builder.getInstance().setContentText("第二个").build();

        assertTrue(first.show(activity, "first"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(second.show(activity, "second"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("second"));
        first.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
