/*
 * Gives plain device-add messages their own Parcelable type; it adds no fields, so reading them
 * from a parcel is left to the DevMsg constructor.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;

/**
 * 普通设备添加消息
 */
public class DumbDevAddMsg extends DevMsg {
    /**
     * Android finds this field by name when rebuilding instances from a parcel.
     */
    public static final Creator<DumbDevAddMsg> CREATOR = new Creator<DumbDevAddMsg>() {
        @Override
        public DumbDevAddMsg createFromParcel(Parcel parcel) {
            return new DumbDevAddMsg(parcel);
        }

        @Override
        public DumbDevAddMsg[] newArray(int i) {
            return new DumbDevAddMsg[i];
        }
    };

    protected DumbDevAddMsg() {
        super(null);
    }

    protected DumbDevAddMsg(Parcel parcel) {
        super(parcel);
    }
}
