package com.sankuai.android.share.constant;

/**
 * Why a share failed: a code and a message for the listener and the reports.
 */
public enum ShareErrorCode {
    Data(-1, "分享数据错误"),
    Uninstalled(-2, "应用未安装"),
    FailedApplyPermission(-3, "未获得存储权限"),
    FailedApplyPrvicyAPI(-4, "隐私接口不可用"),
    ErrorFailedSavePoster(-5, "海报保存失败"),
    ErrorRequestFailException(-6, "海报请求失败");

    public final int code;
    public final String message;

    ShareErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
