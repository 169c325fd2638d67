package com.quavarel.mobile.sdk.callback;

public interface StatusCallback {
    
    void onSuccess();
    
    void onError(int code, String msg);

    void onFinish();
}
