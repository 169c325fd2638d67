/*
 * Carries a device id and type flag with the shared message fields, parcelled after the base
 * fields. The subclasses build it with a null parcel, so those fields start at null and zero.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;
import android.os.Parcelable;

public class DevMsg extends BaseMsg implements Parcelable {
    public static final Creator<DevMsg> CREATOR = new Creator<DevMsg>(){
        @Override
        public DevMsg createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public DevMsg[] newArray(int i) {
            return create(i);
        }

        public DevMsg create(Parcel parcel){
            return new DevMsg(parcel);
        }

        public DevMsg[] create(int i){
            return new DevMsg[i];
        }
    };
    protected String devId;
    protected int devType;

    /**
     * Protected, so only the CREATOR and subclasses construct it; there is no public constructor.
     */
    protected DevMsg(Parcel parcel) {
        super(parcel);

        if(parcel != null) {
            devId = parcel.readString();
            devType = parcel.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeString(devId);
        parcel.writeInt(devType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
