/*
 * Defines the common shape of a transport engine and the enum that names its transport kind. The
 * enum crosses an Android Parcel as its ordinal alone. Concrete engines supply the start, stop,
 * send and package-cache methods, and call handleLostControl from their loops and callbacks to
 * shut the manager down once it reports this engine as attached.
 */
package com.velleza.smartrobot.iot.engine;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.IotService;

public abstract class BaseIotServiceEngine {
    /**
     * Every constant starts with isServer false, and setIsServer changes that flag on the shared
     * constant for every holder in the process.
     */
    public enum ServiceType implements Parcelable {
        Cloud(false), MQTT(false), Bluetooth(false), UDP(false), TCP(false);
        private boolean isServer;

        ServiceType(boolean isServer) {
            this.isServer = isServer;
        }

        public boolean isServer() {
            return this.isServer;
        }

        public void setIsServer(boolean isServer) {
            this.isServer = isServer;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the ordinal is written, so the isServer flag is not carried across a Parcel,
            // and the reading side must use the same constant order.
            dest.writeInt(ordinal());
        }

        public static final Creator<ServiceType> CREATOR = new Creator<ServiceType>() {
            @Override
            public ServiceType createFromParcel(Parcel source) {
                return readServiceType(source);
            }

            @Override
            public ServiceType[] newArray(int size) {
                return newServiceTypeArray(size);
            }

            public ServiceType readServiceType(Parcel source) {
                int v = source.readInt();
                // The stored ordinal indexes values(): 1 gives MQTT, and any value outside 0 to 4
                // throws ArrayIndexOutOfBoundsException.
                return values()[v];
            }

            public ServiceType[] newServiceTypeArray(int size) {
                return new ServiceType[size];
            }
        };
    }

    public IotService service;
    public IotManager iotManager;
    protected boolean running;

    /**
     * 检查当前引擎是否因IotManager重建而失去控制，若是则停止IotManager
     */
    public boolean handleLostControl() {
        // When IotManager.isEngineAttached reports true for this engine, it logs and stops the
        // manager and returns true, which callers use as a signal to stop their own work.
        if (IotManager.isEngineAttached(this)) {
            Log.e(this.getClass().getSimpleName(),
                    "当前IotEngine:[" + this + "]" + "已经由于IotManager对象被销毁重建而失去了失去控制,需要立即关闭");
            if (iotManager != null) {
                iotManager.stop();
            }
            return true;
        }
        return false;
    }

    public abstract void start(IotConfig config);

    public abstract void stop();

    public abstract IotConfig getConfig();

    public abstract void release();

    public abstract void sendHeartbeat();

    public abstract void sendData(Api api, int sessionId, byte[] iotData);

    public abstract void cachePackage(DataPackage pkg);

    public abstract DataPackage takePackage(int sessionId);

    public abstract ServiceType getServiceType();

    public abstract boolean isRunning();
}
