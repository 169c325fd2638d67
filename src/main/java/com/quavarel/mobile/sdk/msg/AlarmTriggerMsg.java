/*
 * Carries the id of a triggered alarm alongside the shared message fields and makes it parcelable.
 * The creator's create helpers back createFromParcel and newArray, so unparcelling always goes
 * through the protected parcel constructor.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description 告警触发消息
 */
public class AlarmTriggerMsg extends BaseMsg implements Parcelable {
    public static final Creator<AlarmTriggerMsg> CREATOR = new Creator<AlarmTriggerMsg>(){
        @Override
        public AlarmTriggerMsg createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public AlarmTriggerMsg[] newArray(int i) {
            return create(i);
        }

        public AlarmTriggerMsg create(Parcel parcel){
            return new AlarmTriggerMsg(parcel);
        }

        public AlarmTriggerMsg[] create(int i){
            return new AlarmTriggerMsg[i];
        }
    };
    private String alarmId;

    public AlarmTriggerMsg() {
        this(null);
    }

    protected AlarmTriggerMsg(Parcel parcel) {
        super(parcel);

        // A null parcel, which the public constructor passes, leaves alarmId null. Otherwise
        // alarmId is read right after the base fields, matching where writeToParcel writes it at
        // the end.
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
