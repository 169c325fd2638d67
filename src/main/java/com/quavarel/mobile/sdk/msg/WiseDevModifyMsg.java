/*
 * Gives smart device-modify messages a distinct Parcelable type with no fields of its own, leaving
 * all parcel reading to the DevMsg constructor.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;

/**
 * 智能设备修改消息
 */
public class WiseDevModifyMsg extends DevMsg {
    /**
     * Android reads this field by name; both methods only delegate, and newArray returns an array
     * of nulls.
     */
    public static final Creator<WiseDevModifyMsg> CREATOR = new Creator<WiseDevModifyMsg>() {
        @Override
        public WiseDevModifyMsg createFromParcel(Parcel parcel) {
            return new WiseDevModifyMsg(parcel);
        }

        @Override
        public WiseDevModifyMsg[] newArray(int i) {
            return new WiseDevModifyMsg[i];
        }
    };

    protected WiseDevModifyMsg() {
        super(null);
    }

    protected WiseDevModifyMsg(Parcel parcel) {
        super(parcel);
    }
}
