/*
 * Base type for a request: subclasses supply onResult and may override onStart and onFinish, which
 * the manager calls around a send. Only the timestamp, timeout and id cross a Parcel.
 */
package com.velleza.smartrobot.iot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * IOT请求抽象基类，用户如果需要向服务端发送消息请创建一个子类并重写其中的onResult()接收响应的结果.
 *
 */
public abstract class IotRequest implements Parcelable {
	/**
	 * The rebuilt object is an anonymous subclass whose onResult does nothing; data and finished
	 * are not restored.
	 */
	public static final Creator<IotRequest> CREATOR = new Creator<IotRequest>() {

		@Override
		public IotRequest createFromParcel(Parcel source) {
			IotRequest request = new IotRequest() {

				@Override
				public void onResult(boolean result, DataPackage data) {
				}
			};
			request.readFromParcel(source);
			return request;
		}

		@Override
		public IotRequest[] newArray(int size) {
			return new IotRequest[size];
		}
	};

	/**
	 * 请求结果回调.
	 * @param result 响应结果
	 * @param data 解包后的数据对象
	 */
	public abstract void onResult(boolean result, DataPackage data);

	protected void onStart() {
	};

	protected void onFinish() {
	};

	public DataPackage data;

	public long timeoutMillis = 5000;
	/**
	 * -1 means no id yet; the manager's receiver treats -1 as no request.
	 */
	public int requestId = -1;
	long timestamp;
	boolean finished;

	public void assignId() {
		// Uses hashCode, which is identity-based unless a subclass overrides it.
		requestId = this.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order long, long, int must match readFromParcel.
		dest.writeLong(this.timestamp);
		dest.writeLong(this.timeoutMillis);
		dest.writeInt(this.requestId);
	}

	public void readFromParcel(Parcel source) {
		this.timestamp = source.readLong();
		this.timeoutMillis = source.readLong();
		this.requestId = source.readInt();
	}

}
