package com.velleza.smartrobot.activity;

import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.iot.SteeringEngineProtocol;

class MainActivityClosure8 extends IotRequest {
    SteeringEngineProtocol.Api api;
    MainActivity mainActivity;

    @Override
    public void onResult(boolean success, DataPackage dp) {
        MainActivity.access$3000(mainActivity, api, dp != null && dp.content != null ? dp.content : null);
    }
}
