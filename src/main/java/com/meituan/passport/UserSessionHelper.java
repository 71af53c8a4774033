/*
 * Static helpers around the passport session: starting full-screen or half-screen login,
 * remembering a URL to open once login succeeds, and reading or storing user state, profile, user
 * id and token. pendingUrl is the shared state: loginWithPendingUrl sets it, the scene-based login
 * methods clear it, and openPendingUrl consumes it after login. The profile getters prefer values
 * saved in CIPStorageUtil and fall back to the logged-in User, returning an empty string when
 * there is none.
 */
package com.meituan.passport;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.dianping.base.push.medusa.MedusaManager;
import com.meituan.android.mmpaas.ConfigManager;
import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.utils.AppChannelUtil;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.halfscreenlogin.HalfScreenLoginHelper;
import com.meituan.passport.pojo.User;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class UserSessionHelper {

    /**
     * Empty means nothing to open; openPendingUrl resets it to empty once the user is logged in.
     */
    public static String pendingUrl = "";

    public static boolean isLoggedIn() {
        return UserCenter.getInstance().isLogin();
    }

    public static void loginWithPendingUrl(Context context, String hintText, String scence, boolean isFull, String jumpUrl) {
        pendingUrl = jumpUrl;
        // Drops any pending home-screen action before every login started this way.
        com.meituan.like.android.home.activity.HomeActivity.setPendingAction(null);
        if (isFull) {
            UserCenter.getInstance().startLoginActivity(context);
        } else if (context instanceof FragmentActivity) {
            HalfScreenLoginHelper.getInstance().openHalfScreenLogin((FragmentActivity) context, hintText, scence);
        }
    }

    /**
     * Always takes the half-screen path, which only opens for a FragmentActivity.
     */
    public static void startLogin(Context context, String scence) {
        pendingUrl = "";
        loginWithScene(context, scence, false);
    }

    public static void loginWithScene(Context context, String scence, boolean isFull) {
        pendingUrl = "";
        // Only the c_smartassistant_w5ho3tjk scene keeps the home screen's pending action.
        if (!"c_smartassistant_w5ho3tjk".equals(scence)) {
            com.meituan.like.android.home.activity.HomeActivity.setPendingAction(null);
        }
        if (isFull) {
            UserCenter.getInstance().startLoginActivity(context);
        } else if (context instanceof FragmentActivity) {
            HalfScreenLoginHelper.getInstance().openHalfScreenLogin((FragmentActivity) context, getLoginHint(scence), scence);
        }
    }

    public static void openPendingUrl() {
        // Does nothing until a URL is pending and the user is logged in, so a call made before
        // login completes keeps the URL for a later call.
        if (!TextUtils.isEmpty(pendingUrl) && isLoggedIn()) {
            Activity topActivity = AppLifecycle.getInstance().getTopActivity();
            if (ActivityUtils.isActivityAlive(topActivity)) {
                // Only URLs starting with http, which also covers https, open in the web view.
                if (pendingUrl.startsWith("http")) {
                    LikeKNBWebViewActivity.open(topActivity, pendingUrl);
                }
            }
            // Cleared even when no page opened because the top activity was not alive or the URL
            // did not start with http, so each pending URL gets one attempt.
            pendingUrl = "";
        }
    }

    public static String getLoginHint(String scence) {
        // Only the c_smartassistant_bbn641fx scene gets its own hint; any other scene, including
        // empty or null, gets the default one.
        if ("c_smartassistant_bbn641fx".equals(scence)) {
            return "登录后可查看聊天记录";
        } else {
            return "未登录时会丢失聊天记录";
        }
    }

    public static void setUserState(int state) {
        CIPStorageUtil.getInstance().setInteger("userState", state);
    }

    public static int getUserState() {
        // -1 means no state has been stored, in which case isUserStateZero and isUserStateOne both
        // return false.
        return CIPStorageUtil.getInstance().getInteger("userState", -1);
    }

    public static boolean isUserStateZero() {
        return getUserState() == 0;
    }

    public static boolean isUserStateOne() {
        return getUserState() == 1;
    }

    public static void saveUserInfo(String userName, String avatarUrl) {
        CIPStorageUtil.getInstance().setString("userName", userName);
        CIPStorageUtil.getInstance().setString("avatarUrl", avatarUrl);
    }

    public static void saveUserId(long userId) {
        ConfigManager.instance.getConfig("user").set("userId", String.valueOf(userId));
        // The refresh comes after the new id is written to the user config.
        MedusaManager.getInstance().refresh();
    }

    public static void saveToken(String token) {
        // An empty or null token is ignored and any token already stored is kept.
        if (TextUtils.isEmpty(token)) {return;}
        ConfigManager.instance.getConfig("user").set("token", token);
    }

    public static String getUserName() {
        String userName = CIPStorageUtil.getInstance().getString("userName", null);
        // A saved name wins; an empty or missing one falls through to the User, and no User gives
        // an empty string.
        if (!TextUtils.isEmpty(userName)) {return userName;}

        User user = UserCenter.getInstance().getUser();
        if (user == null) {return "";}

        return user.username;
    }

    /**
     * The nick name callers ask for is the stored user name.
     */
    public static String getNickName() {
        return getUserName();
    }

    /**
     * Rooted devices are sent to the wait page only for a logged-in user, as ChatPageActivity does.
     */
    public static boolean isRootInterceptEnabled() {
        return isLoggedIn();
    }

    public static String getAvatarUrl() {
        String avatarUrl = CIPStorageUtil.getInstance().getString("avatarUrl", null);
        // Same order as getUserName: saved value first, then the User, then an empty string.
        if (!TextUtils.isEmpty(avatarUrl)) {return avatarUrl;}

        User user = UserCenter.getInstance().getUser();
        if (user == null) {return "";}

        return user.avatarurl;
    }

    // True when the IM account is missing or its local database is not available
    public static boolean isAccountInfoError() {
        if (IMClient.getInstance().getAccountInfo() == null) {
            return true;
        }
        // A uid of 0 is only logged; the database check still runs with it.
        long userId = LoginManager.getInstance().getUid();
        if (userId == 0) {
            LogUtil.reportLoganWithTag("LoginClient", "isAccountInfoError, uid is 0.");
        }
        return !DBProxy.getInstance().isAccountDbReady(userId);
    }

    public static boolean isForceLoginEnabled() {
        boolean isEnabled = WowAndroidHornConfigManager.getInstance().getBoolean("force_login_enable", false);
        List<String> defChannelList = new ArrayList<>();
        defChannelList.add("huawei");
        // The channel list falls back to a single-entry default when none is configured, and
        // forced login applies if the remote switch is on or the device matches that list.
        List<String> forceChannels = WowAndroidHornConfigManager.getInstance().getStringList("force_login_channels", defChannelList);
        return isEnabled || AppChannelUtil.isCurrentDeviceMatch(forceChannels);
    }
}
