/*
 * Builds and sends the account, hub-binding, profile and avatar requests to the user service, and
 * returns each outcome as an HttpResult. Each method appends an eventID and identity parameters to
 * a base URL from AppEnv, puts its arguments into a JSON body, hands the request to HttpClient,
 * and logs the URL and the response. Methods that act for the signed-in user read the mobile, home
 * id and session id from UserManager.getCurrentUser, and pass those URLs through maskSessionId
 * before logging. Local failures are reported through result.code: 601 when the JSON body cannot
 * be built, and 653 or 652 for the avatar upload.
 */
package com.quavarel.mobile.sdk.user;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.DateUtils;
import com.gl.softphone.KcMd5;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 用户注册登录化工具类
 *
 */
public class UserBiz {

    /**
     * 获取注册验证码
     */
    public static HttpResult getRegisterCode(String mobile) {
        // A plain GET that carries only eventID and MOBILE; the URL holds no SID, so the log line
        // prints it unmasked.
        StringBuilder sb = new StringBuilder();
        sb.append(AppEnv.USER_REG_URL);
        sb.append("?eventID=send.verf_code");
        sb.append("&" + "MOBILE" + "=");
        sb.append(mobile);

        String tmpSendUrl = sb.toString();
        HttpResult result = HttpClient.get(tmpSendUrl);
        AppLog.debug("UserBiz", "getRegisterCode() url=" + tmpSendUrl + ", code=" + result.code + ", msg=" + result.message + ", content=" + result.data);
        return result;
    }

    /**
     * Passes a null user name, so the private overload leaves user_name out of the body.
     */
    public static HttpResult register(String mobile, String password, String code) {
        return register(mobile, password, code, null);
    }

    /**
     * The mobile number travels in the query string, while the password and verification code
     * travel in the JSON body.
     */
    private static HttpResult register(String mobile, String password, String code, String userName) {
        HttpResult result = new HttpResult();
        StringBuilder sb = new StringBuilder();
        sb.append(AppEnv.USER_REG_URL);
        sb.append("?eventID=user.reg");
        sb.append("&" + "MOBILE" + "=");
        sb.append(mobile);
        String tmpSendUrl = sb.toString();

        JSONObject json = null;
        try {
            json = new JSONObject();
            // The password value sent is whatever KcMd5.md5IfShort returns for the input;
            // resetPassword handles its new password the same way.
            json.put("password", KcMd5.md5IfShort(password));
            json.put("verf_code", code);
            // TextUtils.isEmpty is true for both null and "", so either value leaves the key out
            // instead of sending an empty name.
            if (!TextUtils.isEmpty(userName)) {
                json.put("user_name", userName);
            }
        } catch (Exception e) {
            AppLog.error("UserBiz", e);
            // 601 marks a failure to build the body; the method returns before any request is
            // sent.
            result.code = 601;
            return result;
        }
        // This is the only post in the file that passes a third argument, 10000; the other posts
        // use the two-argument overload.
        result = HttpClient.post(tmpSendUrl, json, 10000);
        AppLog.debug("UserBiz", "register() url=" + tmpSendUrl + ", code=" + result.code + ", msg=" + result.message + ", content=" + result.data);
        return result;
    }

    /**
     * 绑定设备
     */
    public static HttpResult bindHub(String hubId, int productCode) {
        HttpResult result = new HttpResult();

        // The current user's mobile and session id go into the query string to identify the
        // caller, so a signed-in user is required.
        UserInfo userInfo = UserManager.getCurrentUser();

        StringBuilder sb = new StringBuilder();
        sb.append(AppEnv.USER_REG_URL);
        sb.append("?eventID=hub.rebind");
        sb.append("&MOBILE=" + userInfo.getMobile());
        sb.append("&SID=" + userInfo.getSessionId());
        sb.append("&APP_ID=" + AppEnv.APP_ID);
        String tmpSendUrl = sb.toString();

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("chip_id", hubId);
            // productCode is turned into a string, so the server gets the same JSON type that
            // unbindHub sends from its String argument.
            json.put("product_code", String.valueOf(productCode));
        } catch (Exception e) {
            AppLog.error("UserBiz", e);
            result.code = 601;
            return result;
        }

        result = HttpClient.post(tmpSendUrl, json);
        // maskSessionId turns "SID=abc123&APP_ID=7" into "SID=***&APP_ID=7", so the session id
        // stays out of the log.
        AppLog.debug("UserBiz", "bindHub() url=" + maskSessionId(tmpSendUrl) + ", code=" + result.code + ", msg=" + result.message + ", content=" + result.data);
        return result;
    }

    /**
     * Mirrors bindHub under eventID hub.unbind, with the same query parameters and body keys; the
     * product code is passed through unchanged.
     */
    public static HttpResult unbindHub(String hubId, String productCode) {
        HttpResult result = new HttpResult();

        UserInfo userInfo = UserManager.getCurrentUser();

        StringBuilder sb = new StringBuilder();
        sb.append(AppEnv.USER_REG_URL);
        sb.append("?eventID=hub.unbind");
        sb.append("&MOBILE=" + userInfo.getMobile());
        sb.append("&SID=" + userInfo.getSessionId());
        sb.append("&APP_ID=" + AppEnv.APP_ID);
        String tmpSendUrl = sb.toString();

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("chip_id", hubId);
            json.put("product_code", productCode);
        } catch (Exception e) {
            AppLog.error("UserBiz", e);
            result.code = 601;
            return result;
        }
        result = HttpClient.post(tmpSendUrl, json);
        AppLog.debug("UserBiz", "unbindHub() url=" + maskSessionId(tmpSendUrl) + ", code=" + result.code + ", msg=" + result.message + ", content=" + result.data);
        return result;
    }

    /**
     * 重置密码
     */
    public static HttpResult resetPassword(String mobile, String newPassword, String verifyCode) {
        // No session id is sent; the request is identified by the mobile number, which appears in
        // both the query and the body, together with the verification code.
        HttpResult result = new HttpResult();

        StringBuilder sb = new StringBuilder();
        sb.append(AppEnv.MOBILE_USER_URL);
        sb.append("?eventID=user_pwd.reset");
        sb.append("&MOBILE=" + mobile);
        sb.append("&APP_ID=" + AppEnv.APP_ID);
        sb.append("&CID=" + AppEnv.CHANNEL_ID);
        String tmpSendUrl = sb.toString();

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("mobile", mobile);
            json.put("verify_code", verifyCode);
            json.put("new_pwd", KcMd5.md5IfShort(newPassword));
        } catch (Exception e) {
            AppLog.error("UserBiz", e);
            result.code = 601;
            return result;
        }
        result = HttpClient.post(tmpSendUrl, json);
        AppLog.debug("UserBiz", "resetPassword() url=" + tmpSendUrl + ", code=" + result.code + ", msg=" + result.message + ", content=" + result.data);
        return result;
    }

    /**
     * 获取重置密码的验证码
     */
    public static HttpResult getResetPwdVerifyCode(String mobile) {
        // Uses the same base URL and query parameters as resetPassword under eventID
        // verify_code.get, sent as a GET with no body.
        StringBuilder sb = new StringBuilder();
        sb.append(AppEnv.MOBILE_USER_URL);
        sb.append("?eventID=verify_code.get");
        sb.append("&MOBILE=" + mobile);
        sb.append("&APP_ID=" + AppEnv.APP_ID);
        sb.append("&CID=" + AppEnv.CHANNEL_ID);
        String tmpSendUrl = sb.toString();

        HttpResult result = HttpClient.get(tmpSendUrl);
        AppLog.debug("UserBiz", "getResetPwdVerifyCode() url=" + tmpSendUrl + ", code=" + result.code + ", msg=" + result.message + ", content=" + result.data);
        return result;
    }

    /**
     * 编辑用户信息修改(昵称、签名、性别、年龄)
     */
    public static HttpResult modifyUserInfo(String userId, String mobile, String name, String sign, int gender, int height, int age) {
        HttpResult result = new HttpResult();

        // The query identifies the signed-in user from UserManager, but user_id and mobile in the
        // body come from the arguments, so the two can name different users.
        UserInfo userInfo = UserManager.getCurrentUser();

        StringBuilder url = new StringBuilder();
        url.append(AppEnv.MOBILE_USER_URL);
        url.append("?eventID=home_user.modify");
        url.append("&MOBILE=" + userInfo.getMobile());
        url.append("&HOME_ID=" + userInfo.getHomeId());
        url.append("&APP_ID=" + AppEnv.APP_ID);
        url.append("&SID=" + userInfo.getSessionId());
        url.append("&CID=" + AppEnv.CHANNEL_ID);
        String tmpSendUrl = url.toString();

        AppLog.debug("UserBiz", "modifyUserInfo() 修改用户信息URL=" + maskSessionId(tmpSendUrl));
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("user_id", userId);
            json.put("mobile", mobile);
            json.put("name", name);
            json.put("sign", sign);
            json.put("gender", gender);
            // age_range and sport_level are always sent as 0; only name, sign, gender, height and
            // age come from the arguments.
            json.put("age_range", 0);
            json.put("height", height);
            json.put("sport_level", 0);
            // Age becomes a birth year by subtracting it from the current calendar year, so age 30
            // in year Y is sent as Y - 30.
            json.put("birth_year", DateUtils.getCalendarField(Calendar.YEAR) - age);
        } catch (Exception e) {
            AppLog.error("UserBiz", e);
            result.code = 601;
            return result;
        }
        result = HttpClient.post(tmpSendUrl, json);
        // Unlike the other methods in this class, this log line includes the full JSON body.
        AppLog.debug("UserBiz", "modifyUserInfo() url=" + maskSessionId(tmpSendUrl) + ", post=" + json.toString() + ", code=" + result.code + ", msg=" + result.message
                + ", content=" + result.data);

        return result;
    }

    public static HttpResult modifyUserIcon(String userId, Bitmap bm) {
        HttpResult result = new HttpResult();
        // A missing bitmap returns 653 at once, before any network work.
        if (bm == null) {
            // 没有图片
            result.code = 653;
            return result;
        }

        int code = -1;
        String faceUrl = null;

        UserInfo userInfo = UserManager.getCurrentUser();

        StringBuilder sb = new StringBuilder();
        sb.append(AppEnv.MOBILE_FACEIMAGE_UPLOAD_URL);
        sb.append("?eventID=face_image.upload");
        sb.append("&MOBILE=" + userInfo.getMobile());
        sb.append("&HOME_ID=" + userInfo.getHomeId());
        sb.append("&APP_ID=" + AppEnv.APP_ID);
        sb.append("&SID=" + userInfo.getSessionId());
        sb.append("&CID=" + AppEnv.CHANNEL_ID + "&USER_ID=" + userId);
        String tmpSendUrl = sb.toString();

        AppLog.debug("UserBiz", "modifyUserIcon() 修改用户头像URL=" + maskSessionId(tmpSendUrl));

        // A new random UUID for each request is the multipart boundary; it is named in the
        // Content-Type header and written around the image part.
        String boundary = UUID.randomUUID().toString();// 边界字符串
        try {
            URL url = new URL(tmpSendUrl);
            // The upload uses HttpURLConnection directly rather than HttpClient, with 5-second
            // read and connect timeouts.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(5 * 1000);
            conn.setDoInput(true);// 允许输入流
            conn.setDoOutput(true);// 允许输出流
            conn.setUseCaches(false);// 不允许使用缓存
            conn.setRequestMethod("POST");// 请求方式
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Charset", "utf-8");// 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            conn.connect();

            // The bitmap is encoded as JPEG at quality 80 before the body is written.
            byte[] compressData = compressBitmap(bm, Bitmap.CompressFormat.JPEG, 80);

            DataOutputStream output = new DataOutputStream(conn.getOutputStream());
            StringBuffer strBuf = new StringBuffer();
            // The part is laid out as the boundary line, a Content-Disposition naming form field
            // uploadedimg and file faceicon.jpg, a Content-Type line, then a blank line that
            // separates the headers from the raw image bytes.
            strBuf.append("--" + boundary + "\r\n");
            strBuf.append("Content-Disposition: form-data; name=\"uploadedimg\"; filename=\"" + "faceicon.jpg" + "\"" + "\r\n");
            strBuf.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n");
            strBuf.append("\r\n");

            output.write(strBuf.toString().getBytes());
            output.write(compressData);

            // The CRLF ends the image data, and the boundary followed by "--" is the closing
            // delimiter that multipart/form-data requires after the last part.
            String strEndData = "\r\n";
            output.write(strEndData.getBytes());
            String strEndLine = "--" + boundary + "--" + "\r\n";
            output.write(strEndLine.getBytes());
            output.flush();

            // Only status 200 is parsed; any other status is copied into result.code unchanged, so
            // an HTTP 500 comes back as code 500.
            int res = conn.getResponseCode();
            if (res == 200) {
                InputStream input = conn.getInputStream();
                StringBuffer sb1 = new StringBuffer();
                int ss;
                // The body is read one byte at a time, and each byte is appended as one char.
                while ((ss = input.read()) != -1) {
                    sb1.append((char) ss);
                }
                String resultStr = sb1.toString();
                // Text before the first "{" is dropped so JSONObject starts at the object; if
                // there is no "{", indexOf gives -1, substring throws, and the catch sets 652.
                int iSubPos = resultStr.indexOf("{");
                resultStr = resultStr.substring(iSubPos);

                JSONObject jsonObjResult = new JSONObject(resultStr);
                // The server's ret value becomes result.code, and pic_url is kept for result.data.
                code = jsonObjResult.getInt("ret");
                faceUrl = jsonObjResult.getString("pic_url");
                result.code = code;
            } else {
                result.code = res;
            }
        } catch (Exception e) {
            AppLog.error("UserBiz", e);
            // 652 covers any exception during connect, write, read or JSON parsing.
            result.code = 652;
        }
        // After the null-bitmap check, every path reaches this line, which joins the icon base
        // path from AppEnv with the returned pic_url.
        result.data = AppEnv.SVR_ICON_PATH + faceUrl;
        AppLog.debug("UserBiz", "modifyUserIcon() code=" + result.code + ", upload face url=" + result.data);

        return result;
    }

    /**
     * 获取压缩后的bitmap
     */
    private static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // Encodes the image into an in-memory stream and returns its bytes, so the caller can
        // write them after the multipart headers in one call.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bos);
        byte[] compressData = bos.toByteArray();
        return compressData;
    }

    /**
     * 隐去URL中的会话ID，避免写入日志
     */
    private static String maskSessionId(String url) {
        // Replaces everything after "SID=" up to the next '&' or the end of the string, so a
        // trailing "&SID=xyz" becomes "&SID=***".
        return url.replaceAll("SID=[^&]*", "SID=***");
    }
}
