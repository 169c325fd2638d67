/*
 * Concrete discovery message that adds nothing to the fields of its discovery base. Its parcel
 * layout is therefore the base layout, and its CREATOR exists only so unparcelling yields this
 * concrete type.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 普通设备发现消息
 */
public class DumbDevFoundMsg extends DevFoundMsg implements Parcelable {
    public static final Creator<DumbDevFoundMsg> CREATOR = new Creator<DumbDevFoundMsg>(){
        @Override
        public DumbDevFoundMsg createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public DumbDevFoundMsg[] newArray(int i) {
            return create(i);
        }

        public DumbDevFoundMsg create(Parcel parcel){
            return new DumbDevFoundMsg(parcel);
        }

        public DumbDevFoundMsg[] create(int i){
            return new DumbDevFoundMsg[i];
        }
    };

    public DumbDevFoundMsg() {
        // A null parcel skips all reads, leaving every field at its default for the setters.
        this(null);
    }

    protected DumbDevFoundMsg(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
