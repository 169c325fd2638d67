// Plain stand-in for the UCS (UCPaaS) RTC SDK entry point UCSManager (vendor jar, not served).
// There is no UCS server behind this build: login listeners are stored and a sign-in reports failure
// to them; transparent data can't be sent while not signed in, so the sender is told onError.
// Results are delivered on the main thread, as the app's listeners touch views.
package com.ucsrtctcp;

import android.os.Handler;
import android.os.Looper;

import com.ucsrtctcp.data.UcsReason;
import com.ucsrtctcp.listener.ILoginListener;
import com.ucsrtctcp.listener.OnSendTransRequestListener;
import com.ucsrtctcp.tools.CustomLog;
import com.ucsrtctcp.tools.tcp.packet.common.UCSTransStock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UCSManager {
    // stand-in's own codes: no UCS server to sign in to / not signed in
    public static final int LOGIN_FAILED_NO_SERVER = 300500;
    public static final int TRANS_ERROR_NOT_CONNECTED = 300501;

    private static final List<ILoginListener> LOGIN_LISTENERS = new CopyOnWriteArrayList<ILoginListener>();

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

    // Signs in with a client login token; with no server the login listeners get a failure.
    public static void connect(String token) {
        CustomLog.i("connect: no UCS server, sign-in fails");
        final UcsReason reason = new UcsReason(LOGIN_FAILED_NO_SERVER, "no UCS server in this build");
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (ILoginListener listener : LOGIN_LISTENERS) {
                    listener.onLogin(reason);
                }
            }
        });
    }

    // Closes the UCS connection; the stand-in never opens one, so there is nothing to close.
    public static void disconnect() {
        CustomLog.i("disconnect");
    }

    // Sends transparent data to another UCS client; not signed in, so the listener gets onError.
    public static void sendTransData(String target, UCSTransStock stock, final OnSendTransRequestListener listener) {
        CustomLog.i("sendTransData to " + target + ": not connected");
        if (listener == null) {
            return;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(TRANS_ERROR_NOT_CONNECTED, "not signed in to UCS");
            }
        });
    }

    private static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
