/*
 * Stand-in for iFlytek MSC's RecognizerResult (vendor Msc.jar, not served by any registry).
 * Holds one recognition result as the JSON text the cloud sends.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
