// Plain stand-in for the UCS (UCPaaS) RTC SDK entry point UCSManager (vendor jar, not served).
// There is no UCS server behind this build: a sign-in succeeds (reason 300107) with the login token of a
// client registered through the UscSDK stand-in, and fails for any other; transparent data reaches a
// registered client while signed in, else the sender is told onError.
// Results are delivered on the main thread, as the app's listeners touch views.
package com.ucsrtctcp;

import android.os.Handler;
import android.os.Looper;

import com.ucsrtctcp.data.UcsReason;
import com.ucsrtctcp.listener.ILoginListener;
import com.ucsrtctcp.listener.OnSendTransRequestListener;
import com.ucsrtctcp.tools.CustomLog;
import com.ucsrtctcp.tools.tcp.packet.common.UCSTransStock;
import com.yzx.UscSDK;
import com.yzx.im_demo.userdata.UcsClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class UCSManager {
    public static final int LOGIN_SUCCESS = 300107;
    // stand-in's own codes: unknown login token / not signed in / no such client
    public static final int LOGIN_FAILED_UNKNOWN_TOKEN = 300500;
    public static final int TRANS_ERROR_NOT_CONNECTED = 300501;
    public static final int TRANS_ERROR_NO_CLIENT = 300502;

    private static final List<ILoginListener> LOGIN_LISTENERS = new CopyOnWriteArrayList<ILoginListener>();
    private static final AtomicReference<UcsClient> SIGNED_IN = new AtomicReference<UcsClient>();

    private UCSManager() {
    }

    public static void addLoginListener(ILoginListener listener) {
        if (listener != null && !LOGIN_LISTENERS.contains(listener)) {
            LOGIN_LISTENERS.add(listener);
        }
    }

    public static void removeLoginListener(ILoginListener listener) {
        LOGIN_LISTENERS.remove(listener);
    }

    // Signs in with a client login token; the login listeners are told the result.
    public static void connect(String token) {
        UcsClient client = UscSDK.clientOfToken(token);
        SIGNED_IN.set(client);
        CustomLog.i("connect: " + (client == null ? "unknown token" : "signed in as " + client.userId));
        final UcsReason reason = client == null
                ? new UcsReason(LOGIN_FAILED_UNKNOWN_TOKEN, "unknown login token")
                : new UcsReason(LOGIN_SUCCESS, "signed in");
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (ILoginListener listener : LOGIN_LISTENERS) {
                    listener.onLogin(reason);
                }
            }
        });
    }

    public static void disconnect() {
        CustomLog.i("disconnect");
        SIGNED_IN.set(null);
    }

    // The client signed in, or null (the UCSCall stand-in calls only when signed in).
    public static UcsClient signedIn() {
        return SIGNED_IN.get();
    }

    // Sends transparent data to another UCS client: onSuccess(target, text) once it reached a registered one.
    public static void sendTransData(final String target, UCSTransStock stock, final OnSendTransRequestListener listener) {
        final String text = stock.onTranslate();
        final int error = SIGNED_IN.get() == null ? TRANS_ERROR_NOT_CONNECTED
                : UscSDK.getUcsClientUser(target) == null ? TRANS_ERROR_NO_CLIENT : 0;
        CustomLog.i("sendTransData to " + target + ": " + text + (error == 0 ? "" : " failed " + error));
        if (listener == null) {
            return;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (error == 0) {
                    listener.onSuccess(target, text);
                } else {
                    listener.onError(error, error == TRANS_ERROR_NOT_CONNECTED ? "not signed in to UCS" : "no such UCS client");
                }
            }
        });
    }

    private static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
