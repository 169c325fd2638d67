/*
 * Carries an alarm identifier on top of the shared message fields and moves it across Android
 * parcels. The CREATOR rebuilds instances through the parcel constructor, which reads the base
 * fields first and then alarmId, in the same order that writeToParcel writes them.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description 告警解除消息
 */
public class AlarmClearMsg extends BaseMsg implements Parcelable {
    public static final Creator<AlarmClearMsg> CREATOR = new Creator<AlarmClearMsg>(){
        @Override
        public AlarmClearMsg createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public AlarmClearMsg[] newArray(int i) {
            return create(i);
        }

        public AlarmClearMsg create(Parcel parcel){
            return new AlarmClearMsg(parcel);
        }

        public AlarmClearMsg[] create(int i){
            return new AlarmClearMsg[i];
        }
    };
    private String alarmId;

    public AlarmClearMsg() {
        // Passing a null parcel skips every read, so a fresh message starts with null fields for
        // the caller to set.
        this(null);
    }

    protected AlarmClearMsg(Parcel parcel) {
        super(parcel);

        if(parcel != null) {
            alarmId = parcel.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeString(alarmId);
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
