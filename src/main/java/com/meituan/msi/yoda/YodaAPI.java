/*
 * Exposes two MSI API methods that both run one verification flow through startVerify. That flow
 * checks the request code and registers a network-environment plugin. It then gets a YodaConfirm
 * bound to the caller's activity, with a listener that maps SDK callbacks onto the ApiBean,
 * applies optional UI settings, and starts confirmation. The UI settings are read from param._mt:
 * primitive values from authPageConfig and themeConfig are copied into a JSONObject under the
 * SDK's key names, a theme style is looked up by resource name, and faceShadeMode is read as an
 * integer.
 */
package com.meituan.msi.yoda;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.meituan.android.yoda.BusinessUIConfig;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.plugins.NetEnvPlugin;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.msi.MSIAppContext;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.api.ErrorInfo;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.log.MsiLog;
import com.meituan.msi.util.MSIConfigHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证验证API
 */
public class YodaAPI implements IMsiApi {

    /**
     * 开始人脸认证
     *
     * @param param 人脸认证参数
     */
    @MsiApiMethod(name = "startFacialRecognitionVerify", request = YodaParam.class, response = YodaResponse.class, version = "1.1.0")
    public void startFacialRecognitionVerify(YodaParam param, ApiBean api) {
        // Shares startVerify with yodaVerify, so both API names behave identically once invoked.
        startVerify(param, api);
    }

    /**
     * Yoda 验证
     *
     * @param param 验证参数
     */
    @MsiApiMethod(name = "yodaVerify", request = YodaParam.class, response = YodaResponse.class, version = "1.1.0")
    public void yodaVerify(YodaParam param, ApiBean api) {
        startVerify(param, api);
    }

    /**
     * 获取验证样式 Id
     *
     * @param param 验证参数
     * @return 验证样式 Id
     */
    public static int getThemeStyleId(YodaParam param) {
        // 0 means no theme: it is returned when the name is absent or empty, when no context is
        // available, or when reading fails, and getIdentifier itself returns 0 for an unknown
        // style name.
        int result = 0;
        try {
            // A null param or _mt throws NullPointerException here, which the catch below logs
            // before returning 0.
            JsonElement element = param._mt.get("themeStyleName");
            Context context = MSIAppContext.getContext();
            if (element != null && context != null) {
                String themeStyleName = element.getAsString();
                Resources resources = context.getResources();
                if (!TextUtils.isEmpty(themeStyleName) && resources != null) {
                    result = resources.getIdentifier(themeStyleName, "style", context.getPackageName());
                }
            }
        } catch (Exception e) {
            MsiLog.log("Failed to getThemeStyleId : " + MsiLog.getStackTraceString(e));
        }
        return result;
    }

    /**
     * 获取 faceShadeMode 配置
     *
     * @param param 验证参数
     * @return faceShadeMode，未配置时为 -1
     */
    public final int getFaceShadeMode(JsonObject param) {
        // -1 means not configured, and applyUiConfig then skips setFaceShadeMode; a value getAsInt
        // cannot read, such as "abc", is logged and also yields -1.
        int result = -1;
        try {
            if (param.has("faceShadeMode")) {
                result = param.get("faceShadeMode").getAsInt();
            }
        } catch (Exception e) {
            MsiLog.log("Failed to getFaceMode : " + MsiLog.getStackTraceString(e));
        }
        return result;
    }

    /**
     * 构建配置参数
     *
     * @param param 验证参数
     * @return 配置参数
     */
    public final JSONObject buildUiConfig(YodaParam param) {
        // Null is returned only without param or _mt; otherwise an object comes back, empty if
        // neither config block supplies a value.
        if (param == null || param._mt == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        try {
            // If authPageConfig exists but is not an object, getAsJsonObject throws
            // ClassCastException, which escapes this catch; in startVerify it is caught by the
            // generic handler and reported as ErrorInfo(2, 2).
            JsonObject authPageConfig = param._mt.getAsJsonObject("authPageConfig");
            if (authPageConfig != null) {
                copyConfigValue(authPageConfig, "navigationBarTitle", result, "naviBarTitle"); // 自定义导航栏标题
                copyConfigValue(authPageConfig, "title", result, "title"); // 标题
                copyConfigValue(authPageConfig, "content", result, "content"); // 正文
                copyConfigValue(authPageConfig, "userAgreementUrlText", result, "userProtocolUrlText"); // 用户协议文案
                copyConfigValue(authPageConfig, "userAgreementUrl", result, "userProtocolUrl"); // 用户协议地址
                copyConfigValue(authPageConfig, "userAgreementBubbleText", result, "userProtocolBubbleText"); // 用户协议气泡文案
            }
            JsonObject themeConfig = param._mt.getAsJsonObject("themeConfig");
            if (themeConfig != null) {
                copyConfigValue(themeConfig, "guideImgUrl", result, "imgUrl"); // 引导图
                // One source key can fan out to several target keys; for example, globalThemeColor
                // "#FF0000" is written under btnBgColor, faceFaqActionTitleColor and
                // yodaCommonThemeColor alike.
                copyConfigValue(themeConfig, "globalButtonTextColor", result, "btnColor", "yodaButtonTextColor"); // 按钮文字颜色
                copyConfigValue(themeConfig, "globalThemeColor", result, "btnBgColor", "faceFaqActionTitleColor", "yodaCommonThemeColor"); // 主题色
            }
        } catch (JSONException e) {
            MsiLog.log("Failed to parse Yoda UI Config : " + MsiLog.getStackTraceString(e));
        }
        return result;
    }

    /**
     * 拷贝配置值
     *
     * @param from    原配置
     * @param fromKey 待拷贝配置项
     * @param to      目标配置
     * @param toKeys  目标 key
     * @throws JSONException 异常
     */
    public final void copyConfigValue(JsonObject from, String fromKey, JSONObject to, String... toKeys) throws JSONException {
        // Any missing argument makes the copy a silent no-op instead of an error.
        if (from == null || to == null || TextUtils.isEmpty(fromKey) || toKeys == null || toKeys.length == 0) {
            return;
        }

        JsonElement element = from.get(fromKey);
        if (element == null) {
            return;
        }

        // JSON objects, arrays and JSON null are not primitives, so they are logged and skipped
        // here.
        if (!element.isJsonPrimitive()) {
            MsiLog.log("Support jsonPrimitive type only!");
            return;
        }

        JsonPrimitive primitive = null;
        try {
            primitive = element.getAsJsonPrimitive();
        } catch (IllegalStateException e) {
            MsiLog.log("Failed to covert to jsonPrimitive : " + MsiLog.getStackTraceString(e));
        }

        if (primitive == null) {
            return;
        }

        // Numbers stay Number objects, so JSONObject stores 12 as a number rather than the string
        // "12"; any other primitive kind leaves value null and nothing is copied.
        Object value = null;
        if (primitive.isString()) {
            value = primitive.getAsString();
        } else if (primitive.isBoolean()) {
            value = primitive.getAsBoolean();
        } else if (primitive.isNumber()) {
            value = primitive.getAsNumber();
        }

        if (value == null) {
            return;
        }

        // Empty target keys are skipped; the same value goes under each remaining key, replacing
        // whatever that key held.
        for (String key : toKeys) {
            if (!TextUtils.isEmpty(key)) {
                to.put(key, value);
            }
        }
    }

    /**
     * 验证UI设置
     *
     * @param yoda  yoda
     * @param param 验证参数
     */
    public final void applyUiConfig(YodaConfirm yoda, YodaParam param) {
        if (param == null || param._mt == null) {
            return;
        }
        // The config JSON and the theme id are gathered independently before a BusinessUIConfig is
        // created.
        JSONObject configJson = buildUiConfig(param);
        int themeStyleId = getThemeStyleId(param);
        if (themeStyleId == 0 && configJson == null) {
            return;
        }

        // The theme style id is set only when a style resource was actually found.
        BusinessUIConfig uiConfig = BusinessUIConfig.create();
        if (themeStyleId != 0) {
            uiConfig.setThemeStyleId(themeStyleId);
        }
        if (configJson != null) {
            uiConfig.setConfigJson(configJson);
            // optString yields "" for an absent key, so the title is set only when authPageConfig
            // carried a non-empty navigationBarTitle.
            String naviBarTitle = configJson.optString("naviBarTitle");
            if (!TextUtils.isEmpty(naviBarTitle)) {
                uiConfig.setNaviBarTitle(naviBarTitle);
            }
            int shadeMode = getFaceShadeMode(param._mt);
            if (shadeMode != -1) {
                uiConfig.setFaceShadeMode(shadeMode);
            }
            // Registration happens before startVerify calls startConfirm, so the settings apply to
            // this verification.
            yoda.registerBusinessUIConfig(uiConfig);
        }
    }

    /**
     * 开始验证
     *
     * @param param 验证参数
     * @param api   api 实例
     */
    public final void startVerify(YodaParam param, ApiBean api) {
        // Validation fails fast through api.onError, before any plugin is registered or the SDK is
        // touched.
        if (param == null || TextUtils.isEmpty(param.requestCode)) {
            api.onError("Wrong Yoda API param.", new ErrorInfo(2, 1));
            return;
        }

        // Registered before confirmation starts; the plugin reads param.env only when the SDK asks
        // for the environment.
        setNetEnv(param);

        try {
            YodaResponseListener responseListener = new YodaResponseListener() {
                @Override
                public void onYodaResponse(String requestCode, String resultCode) {
                    YodaResponse response = new YodaResponse();
                    response.requestCode = requestCode;
                    response.responseCode = resultCode;
                    // The SDK's request code and result code are passed back unchanged as a
                    // success.
                    api.onSuccess(response);
                }

                @Override
                public void onError(String error, com.meituan.android.yoda.retrofit.Error e) {
                    // A global flag chooses between returning a YodaResponse carrying the SDK
                    // error code, with the error string in requestCode, and a plain error message.
                    if (MSIConfigHolder.getInstance().enableBusinessError) {
                        YodaResponse response = new YodaResponse();
                        response.requestCode = error;
                        response.businessErrorCode = e.code;
                        api.onErrorWithData(500, e.message, response, new ErrorInfo(1, 2));
                    } else {
                        api.onError(e.message, new ErrorInfo(1, 2));
                    }
                }

                @Override
                public void onCancel(String s) {
                    // User cancellation is reported as error code 101, not as success.
                    api.onErrorWithCode(101, "用户取消验证", new ErrorInfo(1, 1));
                }
            };
            // The cast requires api.getActivity() to be a FragmentActivity; otherwise
            // ClassCastException reaches the catch below.
            YodaConfirm yodaConfirm = YodaConfirm.getInstance((FragmentActivity) api.getActivity(), responseListener);
            applyUiConfig(yodaConfirm, param);
            yodaConfirm.startConfirm(param.requestCode);
        } catch (Exception e) {
            // Any failure while getting the instance, applying UI settings or starting
            // confirmation ends here with an empty message.
            api.onError("", new ErrorInfo(2, 2));
        }
    }

    /**
     * 设置环境
     *
     * @param param 验证参数
     */
    public final void setNetEnv(YodaParam param) {
        YodaPlugins.getInstance().registerNetEnvPlugin(new NetEnvPlugin() {
            // 按 env 返回 Yoda 网络环境值，非调试环境固定为 1
            @Override
            public int getNetEnv() {
                // Non-debug builds ignore env entirely.
                if (!MSIAppContext.isDebug()) {
                    return 1;
                }
                // Matching is case-sensitive, so "test" falls to the default and returns 1, just
                // like an unknown name.
                switch (param.env) {
                    case "Dev":
                        return 3;
                    case "Test":
                        return 5;
                    case "Stage":
                        return 2;
                    case "PPE":
                    case "Beta":
                        return 4;
                    default:
                        return 1;
                }
            }
        });
    }
}
