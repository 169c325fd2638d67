package com.quavarel.mobile.sdk.security;

import java.io.Serializable;

/**
 * 乐家无线套装摄像头
 */
public class LejiaCamera implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cameraID;
    private String devName;
    private String userName;
    private String password;

    public LejiaCamera(String cameraID, String devName, String userName, String password) {
        this.cameraID = cameraID;
        this.devName = devName;
        this.userName = userName;
        this.password = password;
    }

    /**
     * 复制另一个摄像头的信息
     */
    public void copyFrom(LejiaCamera camera) {
        this.cameraID = camera.cameraID;
        this.devName = camera.devName;
        this.userName = camera.userName;
        this.password = camera.password;
    }

    public String getCameraID() {
        return cameraID;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
