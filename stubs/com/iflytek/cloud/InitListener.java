/*
 * Stand-in for iFlytek MSC's InitListener (vendor Msc.jar, not served by any registry).
 * Told the result code of an engine's start (0 = success).
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
