// Plain stand-in for the UCS (UCPaaS) IM demo's MainApplication (demo module, not served).
// In the demo it is the Application; here the app has its own, so this is a static holder: it signs in
// to UCS with a client token (keeping the caller's login listener until the next sign-in) and gives
// the demo classes the application Context.
package com.yzx.im_demo;

import android.content.Context;

import com.ucsrtctcp.UCSManager;
import com.ucsrtctcp.listener.ILoginListener;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicReference;

public final class MainApplication {
    private static final AtomicReference<ILoginListener> LOGIN_LISTENER = new AtomicReference<ILoginListener>();

    private MainApplication() {
    }

    public static void connect(String token, SoftReference<ILoginListener> listenerRef) {
        ILoginListener listener = listenerRef == null ? null : listenerRef.get();
        ILoginListener old = LOGIN_LISTENER.getAndSet(listener);
        if (old != null) {
            UCSManager.removeLoginListener(old);
        }
        UCSManager.addLoginListener(listener);
        UCSManager.connect(token);
    }

    // The running application (android.app.ActivityThread.currentApplication()).
    public static Context getContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
        throw new IllegalStateException("no application");
    }
}
