/*
 * Stand-in for iFlytek MSC's SpeechError (vendor Msc.jar, not served by any registry).
 * An error code with its description, as the stand-in engines report them.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** Network/cloud not reachable (the code the real SDK uses for it). */
    public static final int ERROR_NO_NETWORK = 20001;

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description + " (error code: " + errorCode + ")";
    }
}
