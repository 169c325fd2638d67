/*
 * Discovery message that extends the discovery fields with a token and a version number. Both are
 * parcelled after all inherited fields, so reads and writes line up.
 */
package com.quavarel.mobile.sdk.msg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 智能设备发现消息
 */
public class WiseDevFoundMsg extends DevFoundMsg implements Parcelable {
    public static final Creator<WiseDevFoundMsg> CREATOR = new Creator<WiseDevFoundMsg>(){
        @Override
        public WiseDevFoundMsg createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public WiseDevFoundMsg[] newArray(int i) {
            return create(i);
        }

        public WiseDevFoundMsg create(Parcel parcel){
            return new WiseDevFoundMsg(parcel);
        }

        public WiseDevFoundMsg[] create(int i){
            return new WiseDevFoundMsg[i];
        }
    };

    private String token;
    private int version;

    public WiseDevFoundMsg() {
        // With a null parcel all fields keep their defaults, so version starts at 0.
        this(null);
    }

    protected WiseDevFoundMsg(Parcel parcel) {
        super(parcel);

        if(parcel != null) {
            // The read order must match writeToParcel: base fields, discovery fields, then token
            // and version. A new field must be added at the same position in both methods.
            token = parcel.readString();
            version = parcel.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeString(token);
        parcel.writeInt(version);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
