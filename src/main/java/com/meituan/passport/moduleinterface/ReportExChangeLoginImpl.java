/*
 * Implements ReportExChangeLoginProvider by passing both User arguments unchanged, old first, to
 * ExChangeLoginReporter.report.
 */
package com.meituan.passport.moduleinterface;

import com.meituan.passport.api.ReportExChangeLoginProvider;
import com.meituan.passport.network.service.ExChangeLoginReporter;
import com.meituan.passport.pojo.User;

public class ReportExChangeLoginImpl implements ReportExChangeLoginProvider {
    @Override
    public void reportExChangeableUserLogin(User oldUser, User newUser) {
        ExChangeLoginReporter.report(oldUser, newUser);
    }
}
