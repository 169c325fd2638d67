/*
 * Models the SUPER_KEY_1 relate device: the constructor fixes its type, beep hands this device and
 * the callback to the shared command helper, and both relation-candidate lists come back as null
 * rather than as empty lists, so callers must check for null.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.scene.Service;

import java.util.List;

public class SuperKey1 extends RelateDevice implements IBeep {

    private static final long serialVersionUID = 1L;

    public SuperKey1() {
        setType(DeviceType.SUPER_KEY_1);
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
