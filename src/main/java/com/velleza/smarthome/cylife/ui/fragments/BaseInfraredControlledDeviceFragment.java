/*
 * Infrared-controlled device page whose detail action opens AddNewInfraredControlledDeviceFragment
 * in edit mode ("IsAdd" false). It passes the device and the remote controller found by the
 * device's address among the dumb devices. The page shows at position 5, which SmartHomeActivity
 * stacks in place; without a page host nothing opens.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;

import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.velleza.smarthome.cylife.util.DeviceUtils;

public class BaseInfraredControlledDeviceFragment extends BaseDeviceControlFragment {

    @Override
    protected void openDeviceDetail(Device device) {
        final Bundle args = new Bundle();
        BaseSmartHomeFragment fragment = new AddNewInfraredControlledDeviceFragment();

        args.putBoolean("IsAdd", false);
        args.putSerializable("AddInfraredControlledDevice", device);

        args.putSerializable("InfraredRemoteControl", DeviceUtils.findControllerByAddr(DeviceMgr.getDumbDevices(), device.getAddr()));

        fragment.setArguments(args);
        if (pageHost != null) {
            pageHost.showFragment(5, fragment);
        }
    }
}
