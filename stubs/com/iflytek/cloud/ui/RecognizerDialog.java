/*
 * Stand-in for iFlytek MSC's RecognizerDialog (vendor Msc.jar + native libs, not served by any
 * registry). The real dialog records speech and shows iFlytek's cloud recognition. This build has
 * no such service: the dialog shows and stores its parameters; what is said (queued in `said`, as
 * text) is handed on as the last result (iat JSON) and the dialog closes; with nothing said it reports
 * the missing service to its listener as a SpeechError (also shown in the dialog); the user closes it.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RecognizerDialog extends Dialog {
    /** What is said to the microphone, sentence by sentence. */
    public static final Queue<String> said = new ConcurrentLinkedQueue<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private final TextView messageView;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(padding, padding, padding, padding);
        setContentView(messageView);
        if (initListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
    }

    public void setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        messageView.setText("...");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }
                String text = said.poll();
                if (text != null) {
                    try {
                        String json = new JSONObject().put("ws", new JSONArray().put(new JSONObject()
                                .put("cw", new JSONArray().put(new JSONObject().put("w", text))))).toString();
                        if (listener != null) {
                            listener.onResult(new RecognizerResult(json), true);
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    dismiss();
                    return;
                }
                SpeechError error = new SpeechError(SpeechError.ERROR_NO_NETWORK,
                        "Speech recognition service is not available");
                messageView.setText(error.toString());
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }
}
