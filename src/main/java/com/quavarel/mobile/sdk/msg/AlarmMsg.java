/*
 * Holds an alarm id and name along with the shared message fields and round-trips them through a
 * Parcel. Both are set only from a parcel, since the class has no setters, and the no-argument
 * constructor leaves them null.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmMsg extends BaseMsg implements Parcelable {
    public static final Creator<AlarmMsg> CREATOR = new Creator<AlarmMsg>(){
        @Override
        public AlarmMsg createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public AlarmMsg[] newArray(int i) {
            return create(i);
        }

        public AlarmMsg create(Parcel parcel){
            return new AlarmMsg(parcel);
        }

        public AlarmMsg[] create(int i){
            return new AlarmMsg[i];
        }
    };

    private String alarmId;
    private String alarmName;

    public AlarmMsg() {
        this(null);
    }

    protected AlarmMsg(Parcel parcel) {
        super(parcel);

        if(parcel != null) {
            // The read order must mirror writeToParcel: base fields, then alarmId, then alarmName.
            // Swapping the two would silently exchange their values.
            alarmId = parcel.readString();
            alarmName = parcel.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeString(alarmId);
        parcel.writeString(alarmName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
