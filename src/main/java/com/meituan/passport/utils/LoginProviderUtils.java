/*
 * Looks up providers registered with ServiceLoader under a fixed key and passes each call to the
 * first one found. One method returns a phone number string from the operator-login dialog
 * provider, and the other passes two User objects to the exchange-login reporter. If the lookup
 * throws, returns nothing or yields a null first entry, the methods return an empty string or do
 * nothing.
 */
package com.meituan.passport.utils;

import com.meituan.passport.api.OperatorLoginDialogProvider;
import com.meituan.passport.api.ReportExChangeLoginProvider;
import com.meituan.passport.pojo.User;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

public class LoginProviderUtils {

    public static String getOperatorLoginPhone() {
        List<OperatorLoginDialogProvider> providerList = null;
        try {
            providerList = ServiceLoader.loadInstances(OperatorLoginDialogProvider.class, "passport.operatorlogin.dialog");
        } catch (Exception ignored) {
        }
        // A lookup that throws leaves the list null, so a null list, an empty list and a loader
        // exception all take this early return.
        if (CollectionUtils.isEmpty(providerList) || providerList.size() <= 0) {
            return "";
        }
        // Only the first registered provider is used, and any others in the list are ignored.
        OperatorLoginDialogProvider loginDialogProvider = providerList.get(0);
        if (loginDialogProvider != null) {
            return loginDialogProvider.getChinaMobileSecurityPhone();
        }
        return "";
    }

    public static void reportExchangeLogin(User fixUserInfo, User userInfo) {
        List<ReportExChangeLoginProvider> providerList = null;
        try {
            providerList = ServiceLoader.loadInstances(ReportExChangeLoginProvider.class, "passport.exchange.report");
        } catch (Exception ignored) {
        }
        if (CollectionUtils.isEmpty(providerList) || providerList.size() <= 0) {
            return;
        }
        // As above, only the first provider receives the report, and a null first entry is skipped
        // without error.
        ReportExChangeLoginProvider reportExChangeLoginProvider = providerList.get(0);
        if (reportExChangeLoginProvider != null) {
            reportExChangeLoginProvider.reportExChangeableUserLogin(fixUserInfo, userInfo);
        }
    }
}
