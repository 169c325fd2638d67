package com.quavarel.mobile.sdk.http;

import com.quavarel.mobile.sdk.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问服务器接口的Http工具类.
 * <p/>
 * 服务器返回Json对象: ret为结果码(0=成功), msg为说明, 其余为数据; 整个对象放在{@link HttpResult#data}中.
 * 开放接口(api_svc)返回code为结果码, data为数据.
 */
public class HttpClient {

    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    public static HttpResult get(String url) {
        return request(url, null, DEFAULT_TIMEOUT);
    }

    public static HttpResult post(String url, JSONObject json) {
        return request(url, json, DEFAULT_TIMEOUT);
    }

    public static HttpResult post(String url, JSONObject json, int timeout) {
        return request(url, json, timeout);
    }

    private static HttpResult request(String url, JSONObject json, int timeout) {
        HttpResult result = new HttpResult();
        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            if (json != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream output = conn.getOutputStream();
                output.write(json.toString().getBytes("utf-8"));
                output.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLog.error("HttpClient", "request() url=" + url + ", http status=" + conn.getResponseCode());
                result.code = HttpResult.CODE_NETWORK_ERROR;
                return result;
            }
            InputStream input = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            input.close();
            body = bytes.toString("utf-8");
        } catch (Exception e) {
            AppLog.error("HttpClient", "request() url=" + url, e);
            result.code = HttpResult.CODE_NETWORK_ERROR;
            return result;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            JSONObject jsonObj = new JSONObject(body);
            result.code = jsonObj.optInt("ret", HttpResult.CODE_JSON_ERROR);
            result.message = jsonObj.optString("msg", "");
            result.data = jsonObj;
            if (!jsonObj.has("ret") && jsonObj.has("code")) {
                // the open API (api_svc, MultipleHubApi): code 100000 = success, the result in data
                result.code = jsonObj.getInt("code");
                result.data = jsonObj.opt("data");
            }
        } catch (JSONException e) {
            AppLog.error("HttpClient", "request() url=" + url + ", body=" + body, e);
            result.code = HttpResult.CODE_JSON_ERROR;
        }
        return result;
    }
}
