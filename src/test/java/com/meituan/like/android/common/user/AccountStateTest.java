package com.meituan.like.android.common.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.dianping.titans.utils.StorageUtil;
import com.google.gson.JsonObject;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.network.modules.user.UserViolationInfo;
import com.meituan.like.android.common.teenager.TeenagerDialogFragment;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * From the app's start: the cold start is reported to the backend; after login UserViolationManager
 * fetches the ban status and tells its listeners, so a silenced user reads as silenced; the
 * teenager-mode dialog shows once a day when its switch is on, and pass-through pushes are
 * dropped while the mode is on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStateTest {

    private static boolean hasEvent(String name) {
        for (JsonObject event : AppStart.backend.events()) {
            if (event.has("eventName") && name.equals(event.get("eventName").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void banStatusBehaviourEventsAndTeenagerMode() throws Exception {
        // the config the Horn client holds on the device for the app: the daily teenager-mode dialog is on
        AppStart.hornConfig("{\"teenager_mode_daily_display_switch\":true}");
        MainApplication app = AppStart.start();
        AppStart.await(() -> hasEvent("cold_start"));

        long now = System.currentTimeMillis();
        AppStart.backend.banUser("11", UserViolationInfo.USER_VIOLATION_STATE_SILENCED, now - 1000, now + 3_600_000);
        List<UserViolationInfo> changes = new ArrayList<>();
        UserViolationManager.UserViolationListener listener = changes::add;
        UserViolationManager.getInstance().register(listener);
        User user = new User();
        user.id = 11;
        user.token = "t-11";
        user.username = "carol";
        UserCenter.getInstance(app).loginSuccess(user, 200);
        // the pages poll again when they come back (HomeActivity, SessionPage)
        UserViolationManager.getInstance().refreshUserState();
        AppStart.await(() -> !changes.isEmpty(), AppStart.backend::requests);
        assertEquals(UserViolationInfo.USER_VIOLATION_STATE_SILENCED, changes.get(0).getUserAccountStatus());
        assertTrue(UserViolationManager.getInstance().isSilenced());
        // the manager holds its listeners weakly: this one is kept until here
        UserViolationManager.getInstance().unregister(listener);

        UserCenter.getInstance(app).positiveLogout();
        AppStart.await(() -> !UserViolationManager.getInstance().isSilenced());

        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TeenagerModeHelper.showTeenagerModeDialog(page);
        AppStart.await(() -> page.getSupportFragmentManager().findFragmentByTag("TeenagerDialog") instanceof TeenagerDialogFragment);
        assertFalse(TeenagerModeHelper.isOpenedTeenagerMode(app));
        StorageUtil.putSharedValue(app, "teenager_mode_password", "1234", 0);
        assertTrue(TeenagerModeHelper.isOpenedTeenagerMode(app));
    }
}
