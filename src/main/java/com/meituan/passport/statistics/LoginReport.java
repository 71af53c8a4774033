/*
 * Reports login and one-key pre-login outcomes as metric logs through BabelUtil, under one metric
 * name per flow. Each log writes 1 for a success and 0 for a failure or an intermediate phase.
 * Extra values name the login mode, operator type, phase and error code. A static flag gates
 * pre-login reporting: reportPreLogin and reportPreLoginPhase send at most one metric until
 * resetPreLoginReport re-arms the flag, while their Logan line is written on every call. Success
 * reports are not gated by the flag and do not change it.
 */
package com.meituan.passport.statistics;

import com.meituan.like.android.common.utils.BabelUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.plugins.LoginPlugins;

import java.util.HashMap;
import java.util.Map;

public class LoginReport {

    /**
     * True means the next reportPreLogin call may send its metric; that call sets it to false.
     */
    public static boolean preLoginReported = true;

    /**
     * 一键登录成功率
     * @param loginPhase 一键登录过程
     */
    public static void reportOneKeyLoginPhase(boolean realResponse, int loginPhase) {

        Map<String, Object> values = new HashMap<>();
        values.put("login_mode", "one_key_mode");
        // Falls back to "-1" when no operator hook is installed, the same rule getOperatorType
        // applies.
        if (LoginPlugins.getInstance().getOperatorHook() == null) {
            values.put("operator_type", "-1");
        } else {
            values.put("operator_type", LoginPlugins.getInstance().getOperatorHook().getOperatorType());
        }
        values.put("login_phase", loginPhase);
        // Value 0 marks a non-success sample for the ratio, whatever the phase;
        // reportOneKeyLoginSuccess sends 1 with phase 0.
        BabelUtil.reportBabelLog("wow.app.login.success.ratio", 0L, values);
    }

    /**
     * 一键登录成功
     */
    public static void reportOneKeyLoginSuccess() {

        Map<String, Object> values = new HashMap<>();
        values.put("login_mode", "one_key_mode");
        if (LoginPlugins.getInstance().getOperatorHook() == null) {
            values.put("operator_type", "-1");
        } else {
            values.put("operator_type", LoginPlugins.getInstance().getOperatorHook().getOperatorType());
        }
        values.put("login_phase", 0);
        BabelUtil.reportBabelLog("wow.app.login.success.ratio", 1L, values);
    }

    /**
     * 验证码登录成功率
     * @param errorCode 登录返回码，0为成功
     */
    public static void reportVerifyCodeLoginError(int errorCode) {

        Map<String, Object> values = new HashMap<>();
        values.put("login_mode", "verify_code_mode");
        values.put("login_error_code", errorCode);
        // Shares the metric name with the one-key reports; only login_mode keeps the two flows
        // apart.
        BabelUtil.reportBabelLog("wow.app.login.success.ratio", 0L, values);
    }

    /**
     * 验证码登录成功
     */
    public static void reportVerifyCodeLoginSuccess() {

        Map<String, Object> values = new HashMap<>();
        values.put("login_mode", "verify_code_mode");
        values.put("login_error_code", 0);
        BabelUtil.reportBabelLog("wow.app.login.success.ratio", 1L, values);
    }

    /**
     * prelogin 成功率
     * @param operatorType 运营商类型
     * @param prePhase prelogin过程
     * @param errorCode prelogin错误
     */
    public static void reportPreLogin(String operatorType, int prePhase, int errorCode) {

        // Example: after a reset, calls with phase 1 and then phase 2 send only the phase 1
        // metric, but both are written to the Logan line below.
        if (preLoginReported) {
            preLoginReported = false;
            Map<String, Object> values = new HashMap<>();
            values.put("operator_type", operatorType);
            values.put("one_key_pre_login_phase", prePhase);
            values.put("one_key_pre_login_error", errorCode);
            BabelUtil.reportBabelLog("wow.onekey.prelogin.success.ratio", 0L, values);
        }
        // 每次prelogin都打一条日志
        LogUtil.reportLoganWithTag("LoginBabelUtil", "PreLogin operatorType: " + operatorType + " preLoginPhase: " + prePhase + " errorCode：" + errorCode);
    }

    /**
     * prelogin 成功
     * @param operatorType 运营商类型
     *
     */
    public static void reportPreLoginSuccess(String operatorType) {

        Map<String, Object> values = new HashMap<>();
        values.put("operator_type", operatorType);
        values.put("one_key_pre_login_phase", 0);
        // Not gated by preLoginReported, so a success is counted even after a failure phase was
        // already reported.
        BabelUtil.reportBabelLog("wow.onekey.prelogin.success.ratio", 1L, values);
        LogUtil.reportLoganWithTag("LoginBabelUtil", "PreLogin reportPreLoginSuccess");
    }

    /**
     * 仅上报 prelogin 过程
     * @param operatorType 运营商类型
     * @param prePhase prelogin过程
     */
    public static void reportPreLoginPhase(String operatorType, int prePhase) {
        // Passes through the same one-shot gate as reportPreLogin, with error code 0.
        reportPreLogin(operatorType, prePhase, 0);
    }

    /**
     * 获取运营商类型
     * @return 运营商类型，未获取到返回-1
     */
    public static String getOperatorType() {
        return LoginPlugins.getInstance().getOperatorHook() != null ? LoginPlugins.getInstance().getOperatorHook().getOperatorType() : "-1";
    }

    /**
     * 重置 prelogin 上报状态
     */
    public static void resetPreLoginReport() {
        // Re-arms the gate so the next pre-login phase or error is sent again.
        preLoginReported = true;
    }
}
