/*
 * Device control screen on the shared base activity. Its helper opens the host network
 * reconfiguration activity for screen type 20 and passes every other type to the base helper.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quavarel.mobile.sdk.dev.Device;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;

public class CyDeviceControlActivity extends BaseCySmartHomeActivity {
	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		super.loadViewAndDataAfterOnCreate(savedInstanceState);
	}

	/**
	 * The device is never read, so every device maps to this same class.
	 */
	public static Class<? extends CyDeviceControlActivity> getControlClass(Device device) {
		return CyDeviceControlActivity.class;
	}

	@Override
	public ToolbarController getToolbarController() {
		if (homeUi == null) {
			homeUi = new SmartHomeUiHelper() {
				@Override
				public void showFragment(int type,
										 BaseSmartHomeFragment fragment) {
					// i stays null for any type passed to the base helper. Only type 20 builds an
					// intent, copies the fragment extras into it and starts it with the
					// transition.
					Intent i = null;
					switch (type) {
						case 20:
							i = new Intent(activity, CyHostReConfigNetworkActivity.class);
							break;
						default:
							super.showFragment(type, fragment);
							break;
					}
					if (i != null) {
						putFragmentExtras(i, fragment);
						startActivityWithTransition(i);
					}
				}
			};
		}
		return homeUi;
	}
}
