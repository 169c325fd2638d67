/*
 * Holds one process-wide integer state, starting at -1, behind a lazily created singleton whose
 * accessor is synchronized so concurrent first calls share one instance.
 */
package com.velleza.smartrobot;

public class AppState {
    public static AppState instance;

    public static synchronized AppState getInstance() {
        if (instance == null)
            instance = new AppState();
        return instance;
    }

    public int state = -1;

    private AppState() {
    }

    public int getState() {
        return state;
    }

    public void setState(int v) {
        this.state = v;
    }
}
