/*
 * Callback with no result that reports success or an error code with message, then finish; onStart
 * is optional.
 */
package com.quavarel.mobile.sdk.callback;

public interface StatusCallback {
    
    void onSuccess();
    
    void onError(int code, String msg);

    void onFinish();

    /** 开始执行; 需要时覆盖 */
    default void onStart() {}
}
