/*
 * Holds one message for the IoT layer: the protocol Api, source and destination addresses, a
 * session id, raw content bytes, an outgoing string, an incoming parameter map and a response
 * object. Each constructor sets the Api plus one payload form, and the accessors set the rest. To
 * cross processes as a Parcelable, the creator builds an empty package and readFromParcel restores
 * the fields in the order writeToParcel emitted them. The nested Address keeps both a string and a
 * byte form of an endpoint, deriving one from the other when it is created.
 */
package com.velleza.smartrobot.iot;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class DataPackage implements Parcelable,Serializable {
	
	
	private static final long serialVersionUID = 7436342339007477202L;
	/**
	 * Stays -1 until a caller assigns a session.
	 */
	public int sessionId = -1;
	private Api api;
	private Address SrcAddr;
	private Address DestAddr;
	public byte[] content;
	private String out;
	private Map<String, Object> in;
	IotResponse IotResponse;

	public DataPackage() {
		
	}

	public DataPackage(Api api,Map<String, Object> in) {

		this.in = in;
		this.api = api;
	}

	public DataPackage(IotResponse vsNetResponse, Api command) {
		this.api = command;
		IotResponse = vsNetResponse;
	}

	public DataPackage(String out, Api command) {
		this.out = out;
		this.api = command;
	}
	
	
	

	/**
	 * Must read in the same sequence writeToParcel writes: sessionId, content, out, response,
	 * source, destination, api. A change to either method needs the same change in the other.
	 */
	public void readFromParcel(Parcel src){
				sessionId=src.readInt();
				content=src.createByteArray();
				out=src.readString();
				IotResponse=src.readParcelable(IotResponse.class.getClassLoader());
				SrcAddr=src.readParcelable(Address.class.getClassLoader());
				DestAddr=src.readParcelable(Address.class.getClassLoader());
				api=src.readParcelable(Api.class.getClassLoader());
	}
	/**
	 * @return the srcAddr
	 */
	public Address getSrcAddr() {
		return SrcAddr;
	}





	/**
	 * @param srcAddr the srcAddr to set
	 */
	public void setSrcAddr(Address srcAddr) {
		SrcAddr = srcAddr;
	}





	/**
	 * @return the destAddr
	 */
	public Address getDestAddr() {
		return DestAddr;
	}





	/**
	 * @param destAddr the destAddr to set
	 */
	public void setDestAddr(Address destAddr) {
		DestAddr = destAddr;
	}





	public Map<String, Object> getIn() {
		return in;
	}
	
	public void setIn(Map<String, Object> in) {
		this.in = in;
	}
	
	public String getOut() {
		return out;
	}
	
	public void setOut(String out) {
		this.out = out;
	}
	
	public Api getApi() {
		return api;
	}
	
	public void setApi(Api api) {
		this.api = api;
	}
	
	/**
	 * Instances come only from the static factories or the parcel constructor, because the
	 * no-argument constructor is private.
	 */
	public static class Address implements Parcelable,Serializable{
		private static final long serialVersionUID = -9083086416112270587L;
		
		public String addrStr;
		public byte[] addrByteArray;
		public boolean isUseHexStrConvertByteArray;
		
		private Address(){}
		
		protected Address(Parcel src) {
			addrStr = src.readString();
			addrByteArray = src.createByteArray();
			isUseHexStrConvertByteArray = src.readByte() != 0;
		}

		public static Address create(String address,boolean isHex){
			if (!TextUtils.isEmpty(address)) {
				Address addr=new Address();
				addr.addrStr=address;
				// Hex decoding is used only when the caller asks for it and the string also passes
				// ByteUtils.isHexString. Otherwise the UTF-8 bytes are stored, so a non-hex string
				// passed with isHex true still becomes text bytes.
				addr.isUseHexStrConvertByteArray=isHex?ByteUtils.isHexString(address):isHex;
				if (addr.isUseHexStrConvertByteArray) {
					addr.addrByteArray=ByteUtils.hexToBytes(address);
				}else {
					try {
						// Every Java platform must support UTF-8, so in practice this catch is not
						// reached.
						addr.addrByteArray=address.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				return addr;
			}
			// Null or empty input gives no Address.
			return null;
		}
		
		public static Address create(byte[] address,boolean isHex){
			if (null!=address) {
				Address addr=new Address();
				addr.addrByteArray=address;
				// An array equal to the first entry of ByteUtils.zeroPadding or of
				// ByteUtils.emptyBlock is always rendered as hex, whatever isHex says; any other
				// array follows the flag.
				addr.isUseHexStrConvertByteArray=(ByteUtils.deepEquals((Object)address, (Object)ByteUtils.zeroPadding[0])||ByteUtils.deepEquals((Object)address, (Object)ByteUtils.emptyBlock[0]))?true:isHex;
				if (addr.isUseHexStrConvertByteArray) {
					addr.addrStr=ByteUtils.toHexString(address);
				}else {
					try {
						addr.addrStr=new String(address,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				return addr;
			}
			return null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Write order must match what the Parcel constructor reads: the string, then the
			// bytes, then the flag as a single byte.
			dest.writeString(addrStr);
			dest.writeByteArray(addrByteArray);
			dest.writeByte((byte) (isUseHexStrConvertByteArray ? 1 : 0));
		}

		public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
			@Override
			public Address createFromParcel(Parcel source) {
				return readAddress(source);
			}

			@Override
			public Address[] newArray(int size) {
				return newAddressArray(size);
			}
			
			public Address readAddress(Parcel source){
				return new Address(source);
			}

			public Address[] newAddressArray(int size) {
				return new Address[size];
			}
		};

	}

	@Override
	public String toString() {
		return "DataPackage{" +
				"sessionId=" + sessionId +
				", api=" + api +
				", SrcAddr=" + SrcAddr +
				", DestAddr=" + DestAddr +
				", content=" + ByteUtils.toHexString(content)+
				", out='" + out + '\'' +
				", in=" + in +
				"125";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sessionId);
		dest.writeByteArray(content);
		dest.writeString(out);
		dest.writeParcelable(IotResponse, flags);
		dest.writeParcelable(SrcAddr, flags);
		dest.writeParcelable(DestAddr, flags);
		dest.writeParcelable(api, flags);
	}

	public static final Parcelable.Creator<DataPackage> CREATOR = new Parcelable.Creator<DataPackage>() {
		@Override
		public DataPackage createFromParcel(Parcel source) {
			return readDataPackage(source);
		}

		@Override
		public DataPackage[] newArray(int size) {
			return newDataPackageArray(size);
		}

		public DataPackage readDataPackage(Parcel source){
			DataPackage dataPackage = new DataPackage();
			dataPackage.readFromParcel(source);
			return dataPackage;
		}

		public DataPackage[] newDataPackageArray(int size) {
			return new DataPackage[size];
		}
	};
}
