package com.quavarel.mobile.sdk.dev;

/**
 * 描述无线连接的设备
 */
public abstract class WirelessDevice extends DumbDevice {

}
