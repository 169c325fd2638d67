package com.quavarel.mobile.sdk.http;

/**
 * 服务器接口的请求结果.
 * <p/>
 * code为服务器返回的ret(0=成功)或本地错误码, message为ret对应的说明, data为返回的Json对象或解析后的数据.
 */
public class HttpResult<T> {

    /** Json解析错误 */
    public static final int CODE_JSON_ERROR = 600;
    /** 网络错误(连接失败, 超时, HTTP状态码不是200) */
    public static final int CODE_NETWORK_ERROR = 650;

    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isNetworkError() {
        return code == CODE_NETWORK_ERROR;
    }

    /**
     * 服务器已回复但请求被拒绝, 重试也不会成功.
     */
    public boolean isFatalError() {
        return !isSuccess() && !isNetworkError();
    }

    /**
     * 网络错误时可以重试.
     */
    public boolean shouldRetry() {
        return isNetworkError();
    }
}
