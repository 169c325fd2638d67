/*
 * Status code and message of a service reply, convertible to and from JSON and Parcel, and also
 * Java-serializable. parse and toJson use the keys statusCode and msg.
 */
package com.velleza.smartrobot.iot;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IotResponse implements Parcelable, Serializable {
    private static final long serialVersionUID = 4121382962326691492L;
	public int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String msg = "";

	/**
	 * Returns null when the text is not JSON or lacks either key, because getInt and getString
	 * then throw JSONException; a statusCode that is not a number fails the same way.
	 */
	public static IotResponse parse(String text) {
		IotResponse response = null;
		try {
			JSONObject json = new JSONObject(text);
			int statusCode = json.getInt("statusCode");
			String message = json.getString("msg");

			response = new IotResponse();
			response.msg = message;
			response.statusCode = statusCode;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// A null msg leaves the key out, since JSONObject.put with a null value removes the
			// key.
			json.put("msg", msg);
			json.put("statusCode", statusCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the int and then the string; createFromParcel must read them back in that order.
		dest.writeInt(this.statusCode);
		dest.writeString(this.msg);
	}

	public static final Creator<IotResponse> CREATOR = new Creator<IotResponse>() {

		@Override
		public IotResponse createFromParcel(Parcel source) {
			IotResponse response = new IotResponse();
			response.statusCode = source.readInt();
			response.msg = source.readString();
			return response;
		}

		@Override
		public IotResponse[] newArray(int size) {
			return new IotResponse[size];
		}
	};
}
