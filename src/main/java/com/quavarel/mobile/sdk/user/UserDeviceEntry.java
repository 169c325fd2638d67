/*
 * Holds one device a user controls: its names, type, room, enabled flag and remark, plus numeric
 * device, channel and sort values. Every field is a primitive or an immutable String, so the
 * field-by-field copy from Object.clone already gives an independent entry. UserDetail relies on
 * this when it copies its device list.
 */
package com.quavarel.mobile.sdk.user;

public class UserDeviceEntry implements Cloneable {

    private String userId;
    private String deviceName;
    private String deviceType;
    private String roomName;
    private boolean enabled;
    private String remark;

    /** 在控设备ID */
    private int deviceId;
    /** 设备通道号 */
    private int channelId;
    /** 设备顺序 */
    private int sortOrder;

    @Override
    protected Object clone() {
        // Delegates to copy, so clone and copy return the same field-by-field duplicate.
        return copy();
    }

    /**
     * Protected access lets UserDetail in this package call it, and because the class implements
     * Cloneable, super.clone does not throw here.
     */
    protected UserDeviceEntry copy() {
        UserDeviceEntry copy = null;
        try {
            copy = (UserDeviceEntry) super.clone();
        } catch (CloneNotSupportedException ignored) {

        }
        return copy;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** 设备名 */
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** 设备类型 */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /** 是否可控 */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
