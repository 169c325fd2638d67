/*
 * Signals that every alarm is cleared and carries only the shared message fields, so its parcel
 * layout is exactly the base layout.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description 全部告警消除
 */
public class AllAlarmClearMsg extends BaseMsg implements Parcelable {
    public static final Creator<AllAlarmClearMsg> CREATOR = new Creator<AllAlarmClearMsg>(){
        @Override
        public AllAlarmClearMsg createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public AllAlarmClearMsg[] newArray(int i) {
            return create(i);
        }

        public AllAlarmClearMsg create(Parcel parcel){
            return new AllAlarmClearMsg(parcel);
        }

        public AllAlarmClearMsg[] create(int i){
            return new AllAlarmClearMsg[i];
        }
    };

    public AllAlarmClearMsg() {
        this(null);
    }

    protected AllAlarmClearMsg(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writing nothing beyond the base fields keeps this in step with the parcel constructor,
        // which also reads only what the base class reads.
        super.writeToParcel(parcel, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
