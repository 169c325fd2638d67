// Plain stand-in for the UCS (UCPaaS) IM demo's ConnectionService (demo module, not served).
// The demo's service sets isSwitchPlatform while it moves the UCS connection to another server
// environment; this build has one (absent) server and never switches, so the flag stays false.
package com.yzx.service;

public final class ConnectionService {
    public static volatile boolean isSwitchPlatform;

    private ConnectionService() {
    }
}
