/*
 * Chooses which login UI to open depending on whether a phone number was already pre-fetched.
 * openHalfScreenLogin passes control to openOneKeyLogin when a pre-fetch result exists. Otherwise
 * it starts the full login activity and starts a new pre-fetch, so a later call can take the
 * one-key path. openOneKeyLogin shows OneKeyLoginFragment with the title and page source as
 * arguments, and records a view statistic only if the fragment actually appeared.
 */
package com.meituan.passport.halfscreenlogin;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.UserCenter;
import com.meituan.passport.manager.PreFetchPhoneNumberManager;
import com.meituan.passport.statistics.AssistantStatistics;

public class HalfScreenLoginHelper {

    /**
     * Lazy singleton built with double-checked locking; volatile makes sure other threads see a
     * fully built instance once the field is non-null.
     */
    public static volatile HalfScreenLoginHelper instance;

    public static HalfScreenLoginHelper getInstance() {
        if (instance == null) {
            synchronized (HalfScreenLoginHelper.class) {
                if (instance == null) {
                    instance = new HalfScreenLoginHelper();
                }
            }
        }

        return instance;
    }

    public void openOneKeyLogin(FragmentActivity activity, String halfTitle, String pageSource) {
        String securityPhone = PreFetchPhoneNumberManager.getInstance().getPreFetchResult();
        if (!TextUtils.isEmpty(securityPhone)) {
            //预获取成功，则一键登录半屏
            OneKeyLoginFragment oneKeyLoginFragment = new OneKeyLoginFragment();
            Bundle bundle = new Bundle();
            bundle.putString("halfTitle", halfTitle);
            bundle.putString("pageSource", pageSource);
            oneKeyLoginFragment.setArguments(bundle);
            // Returns false when another one-key dialog is already visible, so in that case no
            // view event is recorded.
            boolean isVisible = oneKeyLoginFragment.show(activity, "HalfOneKeyLogin");
            if (isVisible) {
                AssistantStatistics.getInstance().viewAssistantEvent(activity, pageSource);
            }
        } else {
            // Without a result nothing is shown here; the call only starts a pre-fetch for a later
            // attempt.
            PreFetchPhoneNumberManager.getInstance().preFetch("HalfOneKeyLogin", null);
        }
    }

    public void openHalfScreenLogin(FragmentActivity activity, String halfTitle, String pageSource) {
        String securityPhone = PreFetchPhoneNumberManager.getInstance().getPreFetchResult();
        if (TextUtils.isEmpty(securityPhone)) {
            openLoginActivity(activity, halfTitle, pageSource, new Bundle());
            PreFetchPhoneNumberManager.getInstance().preFetch("HalfLogin", null);
        } else {
            openOneKeyLogin(activity, halfTitle, pageSource);
        }
        // Logs the pre-fetched value, which is empty or null when the full-login path was taken.
        String logStr = "openHalfScreenLogin securityPhone=" + securityPhone;
        LogUtil.reportLoganWithTag("HalfScreenLoginHelper", logStr);
    }

    public void openLoginActivity(FragmentActivity activity, String halfTitle, String pageSource, Bundle args) {
        UserCenter.getInstance().startLoginActivity(activity, "passport_login_source", "wait_login");
    }
}
