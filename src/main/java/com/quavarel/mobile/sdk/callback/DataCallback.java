/*
 * Callback that reports a start, then either a typed success result or an error code with message.
 */
package com.quavarel.mobile.sdk.callback;

public interface DataCallback<T> {

    void onStart();
    
    void onSuccess(T data);
    
    void onError(int code, String msg);

}
