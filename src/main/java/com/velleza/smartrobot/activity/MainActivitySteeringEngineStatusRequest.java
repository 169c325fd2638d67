/*
 * Asynchronous IoT request whose callback passes the reply's content, or null when the reply or
 * content is missing, to MainActivity with the stored api.
 */
package com.velleza.smartrobot.activity;

import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.iot.SteeringEngineProtocol;

class MainActivitySteeringEngineStatusRequest extends IotRequest {
    SteeringEngineProtocol.Api api;
    MainActivity mainActivity;

    @Override
    public void onResult(boolean success, DataPackage dp) {
        MainActivity.dispatchSteeringEngineStatus(mainActivity, api, dp != null && dp.content != null ? dp.content : null);
    }
}
