/*
 * Models the SUPER_KEY_5 relate device: the constructor sets its type, beep passes this device and
 * the callback to the shared command helper, and both relation-candidate lists are returned as
 * null, so callers must handle null rather than an empty list.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.scene.Service;

import java.util.List;

public class SuperKey5 extends RelateDevice implements IBeep {

    private static final long serialVersionUID = 1L;

    public SuperKey5() {
        setType(DeviceType.SUPER_KEY_5);
    }

    @Override
    public List<Device> getAvailableRelateDevList() {
        return null;
    }

    @Override
    public List<Service> getAvailableRelateServiceList() {
        return null;
    }

    @Override
    public void beep(StatusCallback callback) {
        DeviceCommands.beep(this, callback);
    }

}
