package com.quavarel.mobile.sdk;

import com.quavarel.mobile.sdk.http.HttpResult;

/**
 * 服务器结果码和SDK本地错误码对应的提示信息.
 */
public class ErrorMessages {

    /** 账号不存在 */
    public static final int USER_NOT_EXIST = 5101;
    /** 密码错误 */
    public static final int PASSWORD_ERROR = 4;
    /** 会话无效(未登录或已过期) */
    public static final int SESSION_INVALID = 112;

    public static boolean isSuccessCode(int code) {
        return code == 0;
    }

    public static boolean isLoginError(int code) {
        return code == USER_NOT_EXIST || code == PASSWORD_ERROR || code == SESSION_INVALID;
    }

    public static boolean isUnavailable(int code) {
        return GwErrorCode.isDeviceUnavailable(code);
    }

    /**
     * 获取结果码的提示信息.
     *
     * @param code 结果码
     * @param formatArgs 提示信息的格式化参数
     */
    public static String getMessage(int code, String... formatArgs) {
        int resId;
        if (isSuccessCode(code)) {
            return "";
        } else if (code == HttpResult.CODE_NETWORK_ERROR) {
            resId = R.string.cy_network_error;
        } else if (code == PASSWORD_ERROR) {
            resId = R.string.cy_tips_password_error;
        } else if (isLoginError(code)) {
            resId = R.string.cy_login_error;
        } else if (isUnavailable(code)) {
            resId = R.string.cy_status_offline;
        } else {
            return String.format(ResourceHelper.getString2(R.string.cy_tips_operation_error_with_code), code);
        }
        String message = ResourceHelper.getString2(resId);
        return formatArgs.length > 0 ? String.format(message, (Object[]) formatArgs) : message;
    }
}
