package com.velleza.smartrobot.push;

import java.io.IOException;
import java.net.Socket;

/**
 * 推送服务的Socket连接: 连接的服务器域名, 连接状态和Gps用户的登录状态.
 */
public class PopSocket {
    /** 推送服务器域名 */
    public String domain;
    private Socket socket;
    private boolean gpsUserLogined;

    public boolean isSocketConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public boolean isGpsUserLogined() {
        return gpsUserLogined && isSocketConnected();
    }

    public void Close() {
        gpsUserLogined = false;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
