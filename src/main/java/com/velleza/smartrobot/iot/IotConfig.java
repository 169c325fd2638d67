/*
 * Holds one IoT engine connection setup (device, credentials, port, topic, retry and heartbeat
 * settings) and carries it across processes as a Parcelable, plus static helpers that store, read
 * and fetch an MQTT server URI. writeToParcel and readFromParcel must list fields in the same
 * order. Both also carry two static values, loggingEnabled and baseTimeouts[0], so unparceling a
 * config changes those values for the whole receiving process. clone copies fields by reference,
 * so the byte arrays are shared with the original.
 */
package com.velleza.smartrobot.iot;

import retrofit2.Call;
import retrofit2.Response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.GpsMqttService;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;
import com.velleza.smartrobot.utils.ApiClient;
import com.velleza.smartrobot.utils.HttpCallback;

public class IotConfig implements Parcelable, Cloneable {

    /**
     * Arrays declared final can still have their elements changed; baseTimeouts[0] is overwritten
     * by readFromParcel and by clone.
     */
    public final static String[] defaultHosts = new String[]{"mqtt-server.example"};
    public final static int[] baseTimeouts = new int[]{120*1000};

    public static boolean loggingEnabled = true;
    public static boolean verbose;


    public BaseIotServiceEngine.ServiceType serviceType;
    public boolean autoRetry;
    public byte[] zeroMask = new byte[] {0x00, 0x00, 0x00, 0x00};
    public byte[] onesMask = new byte[] {(byte)0xFF, (byte)0xFF, (byte)0xFF,(byte)0xFF };
    public String deviceId;
    public String account;
    public String secret;
    public int port = 6000;
    public String token;
    public boolean encrypted = false;
    /**
     * Starts at 120*1000*3/2 = 180000 and is recomputed from baseTimeouts[0] each time the config
     * is written to a Parcel.
     */
    public int heartbeatTimeout = baseTimeouts[0] *3/2 ;
    public int retryCount  = 0;
    public String topic;
    public IotManager.DataListener engineHandle;

    /**
     * Unparceling starts from the field defaults and then overwrites every parceled field;
     * engineHandle is never parceled, so it stays null on the receiving side.
     */
    public static final Creator<IotConfig> CREATOR = new Creator<IotConfig>() {
        @Override
        public IotConfig createFromParcel(Parcel in) {
            IotConfig config = new IotConfig();
            config.readFromParcel(in);
            return config;
        }

        @Override
        public IotConfig[] newArray(int size) {
            return new IotConfig[size];
        }
    };

    /**
     * Must read fields in exactly the order writeToParcel writes them, because Parcel values carry
     * no names.
     */
    public void readFromParcel(Parcel in) {
        this.zeroMask = in.createByteArray();
        this.onesMask = in.createByteArray();
        this.port = in.readInt();
        this.retryCount = in.readInt();
        this.deviceId = in.readString();
        this.encrypted = in.readByte()!=0;
        this.heartbeatTimeout = in.readInt();
        this.autoRetry = in.readByte()!=0 ;
        this.serviceType = in.readParcelable(BaseIotServiceEngine.ServiceType.class.getClassLoader()) ;
        this.topic = in.readString();
        this.account = in.readString();
        this.secret = in.readString();
        this.token = in.readString();
        // These last two values are stored in statics, so reading any config resets logging and
        // the base timeout for every IotConfig in the process.
        loggingEnabled = in.readByte()!=0;
        baseTimeouts[0] = in.readInt();
    }

    /**
     * Builds a new instance and copies fields one by one instead of calling Object.clone; arrays
     * and the listener are shared by reference, not copied.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        IotConfig config = new IotConfig();
        config.heartbeatTimeout = this.heartbeatTimeout;
        config.token = this.token;
        config.deviceId =this.deviceId;
        config.baseTimeouts[0] = IotConfig.baseTimeouts[0];
        config.encrypted = this.encrypted;
        config.engineHandle = this.engineHandle;
        config.autoRetry = this.autoRetry;
        config.port = this.port;
        config.retryCount = this.retryCount;
        config.secret = this.secret;
        config.account =this.account;
        config.serviceType = this.serviceType;
        config.topic = this.topic;
        config.zeroMask = this.zeroMask;
        config.onesMask = this.onesMask;
        return config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With baseTimeouts[0] at 120000, heartbeatTimeout becomes 180000 both in the Parcel and
        // in this object.
        this.heartbeatTimeout = baseTimeouts[0] * 3 / 2;
        dest.writeByteArray(this.zeroMask);
        dest.writeByteArray(this.onesMask);
        dest.writeInt(this.port);
        dest.writeInt(this.retryCount);
        dest.writeString(this.deviceId);
        dest.writeByte((byte)(this.encrypted ? 1 : 0));
        dest.writeInt(this.heartbeatTimeout);
        dest.writeByte( (byte)(this.autoRetry ? 1 : 0) );
        dest.writeParcelable(this.serviceType, flags);
        dest.writeString(this.topic);
        dest.writeString(this.account);
        dest.writeString(this.secret);
        dest.writeString(this.token);
        dest.writeByte( (byte)(loggingEnabled ? 1 : 0) );
        dest.writeInt(baseTimeouts[0]);
    }

    /**
     * Stores the URI through VellezaConfig under the MqttServerUri key; getMqttServerUri reads the
     * same key back as a String.
     */
    public static void setMqttServerUri(String mqttServerUri){
        VellezaConfig.saveConfig( VellezaConfig.Config.MqttServerUri, mqttServerUri);
    }

    public static String getMqttServerUri(){
        String mqttUri = VellezaConfig.getConfig(VellezaConfig.Config.MqttServerUri, String.class);
        return mqttUri;
    }

    public static String loadMqttServerUriFromNetwork(){
        final ApiClient apiClient = ApiClient.getInstance();
        // A one-element array lets the anonymous callback write a result into a variable the
        // method can read, since captured locals must be effectively final.
        final String[] mqttServerUri = {null};
        apiClient.request(Api.GetUrl.name(), true, "", GpsMqttService.class, new HttpCallback<JsonObject>(){
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try{
                    JsonObject result = response.body();
                    // Expects a JSON body with an object "d" holding a string "url"; a null body
                    // or a missing member throws, and the catch sends it to onFailure.
                    JsonObject data  = result.getAsJsonObject("d");
                    mqttServerUri[0] = data.get("url").getAsString();
                    if(!TextUtils.isEmpty(mqttServerUri[0])){
                        Log.e("IotConfig", "loadMqttServerUriFromNetwork MqttServerUri:"+mqttServerUri[0]);
                    }
                }catch (Exception e){
                    // Parsing failures are routed into the same logging path as network failures,
                    // so neither case stores a URI.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable ex) {
                Log.e("IotConfig", "loadMqttServerUriFromNetwork error:"+ex);
            }
        });
        return mqttServerUri[0];
    }

}
