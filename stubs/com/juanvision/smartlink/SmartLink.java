/*
 * Plain stand-in for the JuanVision camera SDK's SmartLink (vendor SDK, not served): the SDK sends
 * the Wi-Fi settings to a camera over the air; no camera is here, so there is nothing to stop.
 */
package com.juanvision.smartlink;

public class SmartLink {

    private boolean linking;

    /** Stops sending the Wi-Fi settings. */
    public void quitsmartLink() {
        linking = false;
    }
}
