package com.quavarel.mobile.sdk.result;

import com.quavarel.mobile.sdk.http.HttpResult;

/**
 * 业务请求的结果: 错误码(0=成功), 错误信息和数据.
 */
public class BizResponse<T> {

    public int errCode;
    public String errMsg;
    public T data;

    public boolean isSuccess() {
        return errCode == 0;
    }

    public boolean isNetworkError() {
        return errCode == HttpResult.CODE_NETWORK_ERROR;
    }
}
