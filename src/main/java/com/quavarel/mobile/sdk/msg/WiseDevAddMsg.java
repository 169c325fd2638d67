/*
 * Gives smart device-add messages their own Parcelable type; it declares no fields, so all reading
 * from a parcel is done by the DevMsg constructor.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;

/**
 * 智能设备添加消息
 */
public class WiseDevAddMsg extends DevMsg {
    /**
     * Android looks this field up by name to rebuild instances from a parcel.
     */
    public static final Creator<WiseDevAddMsg> CREATOR = new Creator<WiseDevAddMsg>() {
        @Override
        public WiseDevAddMsg createFromParcel(Parcel parcel) {
            return new WiseDevAddMsg(parcel);
        }

        @Override
        public WiseDevAddMsg[] newArray(int i) {
            return new WiseDevAddMsg[i];
        }
    };

    protected WiseDevAddMsg() {
        super(null);
    }

    protected WiseDevAddMsg(Parcel parcel) {
        super(parcel);
    }
}
