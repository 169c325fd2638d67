/*
 * Exposes the current user's session state and account operations as static calls: reading the
 * logged-in user, switching the login flag together with MessageCenter, and running login,
 * registration, verification-code requests, password reset, profile and avatar updates, and the
 * UserBiz.bindHub and unbindHub requests. The asynchronous operations run inside a Runnable handed
 * to ThreadUtils.runInBackground. Some of them validate input locally first and some check the
 * connection through ConnManager; each then calls a UserBiz method and maps its HttpResult onto
 * the callback. Successful profile and avatar changes are written back into UserSession, so later
 * getCurrentUser calls see them. Callback calls inside these Runnables are all null-guarded, so
 * callers may pass null.
 */
package com.quavarel.mobile.sdk.user;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.conn.ConnManager;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.msg.MessageCenter;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import java.util.concurrent.TimeUnit;

/**
 * <strong>描述</strong> 当前用户的管理，包括账号登录，注册，修改个人信息等相关操作. <p/>
 */
public class UserManager {

    /**
     * 获取当前登录的用户.
     * <p/>
     *
     * @return 当前登录的用户
     */
    public static UserInfo getCurrentUser() {
        // Hands back what UserSession.getUserInfo produces: the result of clone() taken while
        // holding the lock on the session's UserInfo, not the session's field itself.
        UserInfo userInfo = UserSession.getUserInfo();
        return userInfo;
    }

    /**
     * 修改当前用户的登录状态.
     * <p/>
     *
     * @param isLogined 是否登录
     */
    public static void setLoginState(boolean isLogined) {
        // The session flag is written before MessageCenter is started or stopped, and the choice
        // between start and stop follows the argument alone, with no check of the previous state.
        UserSession.setLogined(isLogined);
        if (isLogined) {
            //绑定用户登录事件
            MessageCenter.start();
        } else {
            //解除用户登录事件
            MessageCenter.stop();
        }
    }

    /**
     * 当前是否登录状态.
     * <p/>
     *
     * @return true -- 登录 false -- 未登录
     */
    public static boolean isLogined() {
        // Each call goes through getCurrentUser, so it takes the session lock and clones the user
        // just to read one flag.
        return getCurrentUser().isLogined();
    }

    /**
     * 用户登录.
     * <p/>
     *
     * @param userName 账号
     * @param userPwd  密码
     * @param callback 回调接口
     */
    public static void login(String userName, String userPwd, StatusCallback callback) {
        // Delegates straight to the ConnManager singleton: unlike the other account operations
        // here, this method does no local mobile or password check and no runInBackground handoff.
        ConnManager.getInstance().login(userName, userPwd, callback);
    }

    /**
     * 用户注册.
     * <p/>
     *
     * @param userName  账号
     * @param inputCode 验证码
     * @param userPwd   密码
     * @param callback  回调接口
     */
    public static void register(final String userName, final String userPwd, final String inputCode, final StatusCallback callback) {
        // Callback order is fixed: onSuccess fires first as a start signal, before any check, and
        // then each path ends in exactly one onError or onFinish. All callback calls happen inside
        // this Runnable, so on whatever thread ThreadUtils.runInBackground uses.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                // Local checks run before any network work, mobile first and then password; for
                // example a valid 11-digit account with password abc12 stops at the password
                // length rule and reports code 601 with the at-least-6 message, without calling
                // ConnManager or UserBiz.
                HttpResult checkEmailResult = checkMobile(userName);
                if (!checkEmailResult.isSuccess()) {
                    if (callback != null) {
                        callback.onError(checkEmailResult.code, checkEmailResult.message);
                    }
                    return;
                }
                HttpResult checkPwdResult = checkPassword(userPwd);
                if (!checkPwdResult.isSuccess()) {
                    if (callback != null) {
                        callback.onError(checkPwdResult.code, checkPwdResult.message);
                    }
                    return;
                }
                // UserBiz.register is only reached when checkConnection succeeds; otherwise the
                // connection check's own result is what gets reported below.
                HttpResult result = ConnManager.getInstance().checkConnection();
                if (result.isSuccess()) {
                    result = UserBiz.register(userName, userPwd, inputCode);
                }
                if (callback != null) {
                    // A network error reports the localized cy_network_error string instead of
                    // result.message while keeping result.code; any other failure passes the
                    // server's message through.
                    if (result.isNetworkError()) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    } else if (!result.isSuccess()) {
                        callback.onError(result.code, result.message);
                    } else {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * 请求注册验证码.
     * <p/>
     *
     * @param userName 账号
     * @param callback 回调接口
     */
    public static void requestCode(final String userName, final StatusCallback callback) {
        // Same flow as register, but only the mobile number is checked, since no password is
        // involved, and UserBiz.getRegisterCode is called after the connection check.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                HttpResult checkEmailResult = checkMobile(userName);
                if (!checkEmailResult.isSuccess()) {
                    if (callback != null) {
                        callback.onError(checkEmailResult.code, checkEmailResult.message);
                    }
                    return;
                }
                HttpResult result = ConnManager.getInstance().checkConnection();
                if (result.isSuccess()) {
                    result = UserBiz.getRegisterCode(userName);
                }
                if (callback != null) {
                    if (result.isNetworkError()) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    } else if (!result.isSuccess()) {
                        callback.onError(result.code, result.message);
                    } else {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * 重置密码.
     * <p/>
     *
     * @param userName  账号
     * @param password  新密码
     * @param inputCode 验证码
     * @param callback  回调接口
     */
    public static void resetPassword(final String userName, final String password, final String inputCode, final StatusCallback callback) {
        // Mirrors register step for step, including the mobile and password checks and the
        // connection gate, but finishes with UserBiz.resetPassword; the verification code is
        // passed through unchecked.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                HttpResult checkEmailResult = checkMobile(userName);
                if (!checkEmailResult.isSuccess()) {
                    if (callback != null) {
                        callback.onError(checkEmailResult.code, checkEmailResult.message);
                    }
                    return;
                }
                HttpResult checkPasswordResult = checkPassword(password);
                if (!checkPasswordResult.isSuccess()) {
                    if (callback != null) {
                        callback.onError(checkPasswordResult.code, checkPasswordResult.message);
                    }
                    return;
                }
                HttpResult result = ConnManager.getInstance().checkConnection();
                if (result.isSuccess()) {
                    result = UserBiz.resetPassword(userName, password, inputCode);
                }
                if (callback != null) {
                    if (result.isNetworkError()) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    } else if (!result.isSuccess()) {
                        callback.onError(result.code, result.message);
                    } else {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * 获取重置密码验证码.
     * <p/>
     *
     * @param userName 账号
     * @param callback 回调接口
     */
    public static void requestResetCode(final String userName, final StatusCallback callback) {
        // Mirrors requestCode, checking only the mobile number before the connection gate and then
        // calling UserBiz.getResetPwdVerifyCode.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                HttpResult checkEmailResult = checkMobile(userName);
                if (!checkEmailResult.isSuccess()) {
                    if (callback != null) {
                        callback.onError(checkEmailResult.code, checkEmailResult.message);
                    }
                    return;
                }
                HttpResult result = ConnManager.getInstance().checkConnection();
                if (result.isSuccess()) {
                    result = UserBiz.getResetPwdVerifyCode(userName);
                }
                if (callback != null) {
                    if (result.isNetworkError()) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    } else if (!result.isSuccess()) {
                        callback.onError(result.code, result.message);
                    } else {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * 修改用户信息.
     * <p/>
     *
     * @param niceName    昵称
     * @param email       邮箱
     * @param phone       电话
     * @param gender      性别
     * @param age         年龄
     * @param devType     设备类型
     * @param channelType 通道类型
     * @param callback    回调接口
     */
    public static void updateProfile(final String niceName, final String email, final String phone,
                                     final String gender, final int age, final int devType, final int channelType, final StatusCallback callback) {
        // No local validation and no checkConnection call here: the request goes straight to
        // UserBiz.modifyUserInfo, and its network error or failure is mapped to onError the same
        // way as in register.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                HttpResult result = UserBiz.modifyUserInfo(niceName, email, phone, gender, age, devType, channelType);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // The cached session data is changed only after the server accepted the
                    // update, so a failed request leaves UserSession as it was; the email argument
                    // is sent to the server but is not passed on here.
                    UserSession.updateContact(niceName, phone, gender, age, devType, channelType);
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * 上传用户的头像.
     * <p/>
     *
     * @param accountName 账号名称(邮箱或电话号码)
     * @param headIcon    头像
     * @param callback    回调接口
     */
    public static void uploadHeadIcon(final String accountName, final Bitmap headIcon, final DataCallback<String> callback) {
        // Uses a DataCallback, so the start signal is onStart rather than onSuccess, and success
        // delivers the new avatar URL through onSuccess instead of onFinish.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                HttpResult result = UserBiz.modifyUserIcon(accountName, headIcon);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // On success result.data must be a String, or the cast throws
                    // ClassCastException inside the Runnable and no callback follows. The URL is
                    // stored in UserSession before the callback, so a handler reading
                    // getCurrentUser already sees it.
                    String headIconUrl = (String) result.data;
                    UserSession.setHeadIconUrl(headIconUrl);
                    if (callback != null) {
                        callback.onSuccess(headIconUrl);
                    }
                }
            }
        });
    }

    /**
     * Purely local check that returns an HttpResult so callers can treat it like a server reply:
     * failures set code 601 and a localized message, while a passing number returns the new
     * HttpResult untouched.
     */
    private static HttpResult checkMobile(String mobile) {
        HttpResult result = new HttpResult();
        // TextUtils.isEmpty covers both null and the empty string, so a null account never reaches
        // length().
        if (TextUtils.isEmpty(mobile)) {
            result.code = 601;
            result.message = ResourceHelper.getString2(R.string.cy_mobile_can_not_empty);

        } else if (mobile.length() != 11) {
            result.code = 601;
            result.message = ResourceHelper.getString2(R.string.cy_mobile_number_illegal);
        } else {
            // Only ASCII digits 0 to 9 pass; for example 1234567890x has the required length of 11
            // but fails at its last character and returns at once.
            for (int i = 0; i < mobile.length(); i++) {
                char ch = mobile.charAt(i);
                if (ch >= '0' && ch <= '9') {

                } else {
                    result.code = 601;
                    result.message = ResourceHelper.getString2(R.string.cy_mobile_number_illegal);
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Rules are tried in order and the first failure wins: empty, shorter than 6, longer than 15,
     * then containing an asterisk. A 16-character password with an asterisk reports the at-most-15
     * message, while abc*def, 7 characters, reports the illegal-character message.
     */
    private static HttpResult checkPassword(String password) {
        HttpResult result = new HttpResult();
        if (TextUtils.isEmpty(password)) {
            result.code = 601;
            result.message = ResourceHelper.getString2(R.string.cy_pwd_can_not_empty);
        } else if (password.length() < 6) {
            result.code = 601;
            result.message = ResourceHelper.getString2(R.string.cy_pwd_at_least_6);
        } else if (password.length() > 15) {
            result.code = 601;
            result.message = ResourceHelper.getString2(R.string.cy_pwd_at_most_15);
        } else if (password.contains("*")) {
            result.code = 601;
            result.message = ResourceHelper.getString2(R.string.cy_pwd_contains_illegal_char);
        }
        return result;
    }

    /**
     * Calls UserBiz.bindHub with the device serial and channel and maps errors like the other
     * operations; there is no local check or connection gate.
     */
    public static void verifyCode(final String deviceSn, final int channel, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                HttpResult result = UserBiz.bindHub(deviceSn, channel);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    try {
                        // On success the thread pauses 2 seconds before onFinish. An interrupt
                        // ends the pause early and is swallowed, leaving the thread's interrupt
                        // status cleared, and onFinish is still delivered.
                        TimeUnit.SECONDS.sleep(2);
                    } catch (InterruptedException e) {
                    }
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * Same flow as verifyCode, including the 2-second pause before onFinish, but sends the mobile
     * and code to UserBiz.unbindHub.
     */
    public static void verifyAccountCode(final String mobile, final String code, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                HttpResult result = UserBiz.unbindHub(mobile, code);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    try {
                        TimeUnit.SECONDS.sleep(2);
                    } catch (InterruptedException e) {
                    }
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }
}
