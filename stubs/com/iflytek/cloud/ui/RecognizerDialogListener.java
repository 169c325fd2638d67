/*
 * Stand-in for iFlytek MSC's RecognizerDialogListener (vendor Msc.jar, not served by any registry).
 * Results and errors of the recognition dialog.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
