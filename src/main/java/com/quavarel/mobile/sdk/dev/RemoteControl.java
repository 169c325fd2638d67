/*
 * Models a remote-control hub. It tracks the infrared and wireless devices that share its address,
 * adds and edits infrared-controlled devices through DumbDeviceBiz, and asks BrandInfoBiz to test
 * TV and air-conditioner code files by sending a single key. Each network method runs in a
 * background Runnable and reports through its callback. Successful edits are written back to
 * DeviceDataCenter. The related-device lists are filled only by updateRelatedDevices, so they stay
 * empty until that method is called.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.FiveStringBean;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RemoteControl extends DumbDevice implements IBeep{

    /**
     * Both lists are rebuilt in place by updateRelatedDevices, and the getters return these same
     * objects, so callers see later refreshes.
     */
    private List<InfraredControlledDevice> mRelationInfraredDevices = new ArrayList<InfraredControlledDevice>();
    private List<WirelessDevice> mRelationWirelessDevices = new ArrayList<WirelessDevice>();

    private static final long serialVersionUID = 1L;

    public RemoteControl(){
        setType(DeviceType.REMOTE_CONTROL);
    }

    public List<InfraredControlledDevice> getRelatedIrDevices(){
        return mRelationInfraredDevices;
    }

    public List<WirelessDevice> getRelatedWirelessDevices(){
        return mRelationWirelessDevices;
    }

    /**
     * A device counts as related when it has this remote's address; matching devices are split by
     * type, and any other DumbDevice subtype is left out of both lists.
     */
    public void updateRelatedDevices(){
        List<DumbDevice> devices = DeviceDataCenter.getDumbDevices();
        mRelationInfraredDevices.clear();
        mRelationWirelessDevices.clear();
        for (DumbDevice device : devices) {
            if (device.getAddr().equals(getAddr()) && device.getId() != getId()) {
                if (device instanceof InfraredControlledDevice) {
                    mRelationInfraredDevices.add((InfraredControlledDevice) device);
                } else if (device instanceof WirelessDevice) {
                    mRelationWirelessDevices.add((WirelessDevice) device);
                }
            }
        }
    }

    /**
     * An empty brand type is passed, so adding a TV differs from adding an air conditioner only in
     * the values the caller supplies; ircModelCode becomes the rc model name.
     */
    public /** 添加视屏设备 */
    void addInfraredControledTV(String devName, String tvFactory, String tvModel,
                                String ircModelCode, DataCallback<String> callback) {
        addDevice(devName, tvFactory, "", tvModel, ircModelCode, callback);
    }

    /**
     * Uses the same call shape as addInfraredControledTV: an empty brand type, with ircModelCode
     * passed as the rc model name.
     */
    public /** 添加空调设备 */
    void addAirConditioner(String devName, String acFactory, String acModel,
                           String ircModelCode, DataCallback<String> callback) {
        addDevice(devName, acFactory, "", acModel, ircModelCode, callback);
    }

    /**
     * devId must parse as an integer and devLocation must be non-null, because Integer.valueOf and
     * toString are applied to them inside the background task.
     */
    public /** 修改遥控器 */
    void modifyDevice(final String devId, final String devName, final Device.Location devLocation,
                             final String type, final String factory, final String model, final String rcModel, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                if (callback != null) {
                    callback.onSuccess();
                }

                HttpResult httpResult = DumbDeviceBiz.modInfraredCtledDumbDevice(
                        Integer.valueOf(devId), devName, devLocation.toString(), type, factory, model, rcModel);

                if(httpResult.isNetworkError()) {
                    if(callback != null) {
                        callback.onError(httpResult.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if(!httpResult.isSuccess()) {
                    if(callback != null) {
                        callback.onError(httpResult.code, httpResult.message);
                    }
                } else {

                    // The local copy is changed only after the server accepts the edit; if
                    // DeviceDataCenter lacks the device, the call still ends with onFinish.
                    DumbDevice ircDumbDev = DeviceDataCenter.getDumbDeviceById(devId);
                    if (ircDumbDev != null) {
                        ircDumbDev.setName(devName);
                        ircDumbDev.setLocation(devLocation);
                        ircDumbDev.setCtl_type(type);
                        ircDumbDev.setFactory(factory);
                        ircDumbDev.setModel(model);
                        // rcModel is applied only to infrared-controlled devices; the other fields
                        // are set on any DumbDevice.
                        if(ircDumbDev instanceof InfraredControlledDevice) {
                            ((InfraredControlledDevice)ircDumbDev).setRcModel(rcModel);
                        }

                        DeviceDataCenter.updateDevice(ircDumbDev);

                    }
                    if(callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * The new device is added under this hub, using the hub's own id, which must parse as an
     * integer, and the hub's location. Unlike the other methods, this one begins with onStart, and
     * its onSuccess carries the result.
     */
    public /** 添加设备 */ void addDevice(final String devName, final String brandFactory, final String brandType,
                                       final String modelName, final String rcModelName, final DataCallback<String> callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                if (callback != null) {
                    callback.onStart();
                }

                String hubDeviceId = getId();
                Device.Location location = getLocation();

                HttpResult httpResult = DumbDeviceBiz.addInfraredDumbDevice(Integer.parseInt(hubDeviceId), devName,
                        location.toString(), brandType, brandFactory, modelName, rcModelName);

                if(httpResult.isNetworkError()) {
                    if(callback != null) {
                        callback.onError(httpResult.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if(!httpResult.isSuccess()) {
                    if(callback != null) {
                        callback.onError(httpResult.code, httpResult.message);
                    }
                } else {
                    // The response data is cast to JSONObject, and the new id is read from dev_id,
                    // e.g. {"dev_id":"57"} gives "57", while an absent field gives an empty
                    // string.
                    JSONObject result = (JSONObject) httpResult.data;
                    if(callback != null) {
                        callback.onSuccess(result.optString("dev_id", ""));
                    }
                }
            }
        });

    }

    @Override
    public void beep(StatusCallback callback){
        // The beep request is delegated to DeviceCommands, with this remote as the target.
        DeviceCommands.beep(this, callback);
    }

    /**
     * The power, menu and mute checks each verify the TV code file with a single key name.
     */
    public void verifyTvIrcFilePowerKey(FiveStringBean fiveStringBean, StatusCallback callback) {

        verifyTvIrcFile(fiveStringBean, "power", callback);
    }

    public void verifyTvIrcFileMenuKey(FiveStringBean fiveStringBean, StatusCallback callback) {

        verifyTvIrcFile(fiveStringBean, "menu", callback);
    }

    public void verifyTvIrcFileMuteKey(FiveStringBean fiveStringBean, StatusCallback callback) {

        verifyTvIrcFile(fiveStringBean, "mute", callback);
    }

    /**
     * The callback is checked once and covers every outcome; no local state changes, whatever the
     * result.
     */
    private void verifyTvIrcFile(final FiveStringBean fiveStringBean, final String cmd, final StatusCallback callback) {

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                if(callback != null) {
                    callback.onSuccess();
                }

                final HttpResult httpResult = BrandInfoBiz.verifyTvIrcFile(getId(), getAddr(), fiveStringBean, cmd);

                if(callback != null) {
                    if(httpResult.isNetworkError()) {
                        callback.onError(httpResult.code, ResourceHelper.getString2(R.string.cy_network_error));
                    } else if(!httpResult.isSuccess()) {
                        callback.onError(httpResult.code, httpResult.message);
                    } else {
                        callback.onFinish();
                    }
                }

            }
        });
    }

    /**
     * The open and close checks each verify the air-conditioner code file with a single key name.
     */
    public void verifyAcIrcFileOpenKey(FiveStringBean fiveStringBean, StatusCallback callback) {

        verifyAcIrcFile(fiveStringBean, "open", callback);
    }

    public void verifyAcIrcFileCloseKey(FiveStringBean fiveStringBean, StatusCallback callback) {

        verifyAcIrcFile(fiveStringBean, "close", callback);
    }

    private void verifyAcIrcFile(final FiveStringBean fiveStringBean, final String cmd, final StatusCallback callback) {

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                if(callback != null) {
                    callback.onSuccess();
                }

                final HttpResult httpResult = BrandInfoBiz.verifyAcIrcFile(getId(), getAddr(), fiveStringBean, cmd);

                if(callback != null) {
                    if(httpResult.isNetworkError()) {
                        callback.onError(httpResult.code, ResourceHelper.getString2(R.string.cy_network_error));
                    } else if(!httpResult.isSuccess()) {
                        callback.onError(httpResult.code, httpResult.message);
                    } else {
                        callback.onFinish();
                    }
                }

            }
        });
    }

    /**
     * Remote controls report their battery level, so this always returns true.
     */
    @Override
    public boolean isTheDevShouldShowBatteryPercentage() {
        return true;
    }
}
