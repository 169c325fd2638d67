/*
 * Abstract base for device-discovery messages that adds MAC, name, type flag, IP, port and model
 * to the shared fields. These are written to the parcel after the base fields, and subclasses
 * supply the CREATOR. isRecent tells whether the send time lies within the last three minutes.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * @description 设备发现消息基类
 */
public abstract class DevFoundMsg extends BaseMsg implements Parcelable {
    private String mac;
    private String devName; //设备名称
    private int devType; //设备类型标志
    private String ip;
    private int port; //端口
    /**
     * model is public and has no accessors; it is the last field this class writes to the parcel.
     */
    public String model;

    protected DevFoundMsg(Parcel parcel) {
        super(parcel);

        if(parcel != null) {
            mac = parcel.readString();
            devName = parcel.readString();
            devType = parcel.readInt();
            ip = parcel.readString();
            port = parcel.readInt();
            model = parcel.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeString(mac);
        parcel.writeString(devName);
        parcel.writeInt(devType);
        parcel.writeString(ip);
        parcel.writeInt(port);
        parcel.writeString(model);
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 判断是否是3分钟内的消息
     */
    public boolean isRecent() {
        boolean isRecent = false;
        try {
            // 3 * 60 * 1000 = 180000 ms. A message sent 179 s ago gives 179000 < 180000 and is
            // recent; one sent exactly 180 s ago is not.
            long diff = 3 * 60 * 1000L;

            Date sendDate = getSendTime();
            Date now = new Date();
            // A null send time throws here and is caught, leaving the result false. A send time in
            // the future gives a negative duration and counts as recent.
            long duration = now.getTime() - sendDate.getTime();

            isRecent = duration < diff;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isRecent;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
