/*
 * Holds a user's profile fields and the devices the user controls, and makes deep copies whose
 * device list holds copied entries. Changes made to a copy's list or entries therefore do not
 * reach the original.
 */
package com.quavarel.mobile.sdk.user;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息查询返回内容
 */
public class UserDetail implements Cloneable {

    /** 用户手机号码 */
    private String mobile;
    /** 用户家庭ID */
    private String homeId;
    /** 用户sessionId */
    private String sessionId;
    /** 用户昵称 */
    private String nickname;
    /** 用户头像 */
    private String avatarUrl;

    /** 用户控制的设备 */
    private List<UserDeviceEntry> devices = new ArrayList<>();


    /**
     * Delegates to copy, so clone and copy return the same deep copy and callers need no
     * CloneNotSupportedException handling.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * 获取副本
     */
    public UserDetail copy() {
        UserDetail copy = null;
        try {
            // super.clone copies fields shallowly, so without the next step the copy would share
            // the devices list with this object.
            copy = (UserDetail) super.clone();
        } catch (CloneNotSupportedException ignored) {

        }
        if (copy == null) {
            copy = new UserDetail();
            copy.copyFrom(this);
        } else {
            // Each entry is copied, so editing a device through the copy leaves the original's
            // entries untouched.
            List<UserDeviceEntry> devicesCopy = new ArrayList<>();
            for (UserDeviceEntry entry : copy.devices) {
                devicesCopy.add(entry.copy());
            }
            copy.devices = devicesCopy;
        }
        return copy;
    }

    /**
     * Copies each scalar field, then refills this object's existing device list with copies of the
     * source entries, keeping the same list instance.
     */
    public void copyFrom(UserDetail source) {
        this.mobile = source.mobile;
        this.homeId = source.homeId;
        this.sessionId = source.sessionId;
        this.nickname = source.nickname;
        this.avatarUrl = source.avatarUrl;
        this.devices.clear();
        for (UserDeviceEntry entry : source.devices) {
            devices.add(entry.copy());
        }
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * @return 该用户管控的设备
     */
    public List<UserDeviceEntry> getDevices() {
        // Returns the live list, not a copy, so changes made through it alter this object.
        return devices;
    }

    public void setDevices(List<UserDeviceEntry> devices) {
        // Stores the given list itself, so later changes the caller makes to that list show up
        // here too.
        this.devices = devices;
    }
}
