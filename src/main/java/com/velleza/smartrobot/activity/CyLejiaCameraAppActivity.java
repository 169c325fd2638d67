/*
 * Camera app screen that sets the shared AppState to state 2 before the base activity sets itself
 * up. Its helper overrides and its unregisterReceiver override pass straight to the base.
 */
package com.velleza.smartrobot.activity;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smartrobot.AppState;

public class CyLejiaCameraAppActivity extends BaseCySmartHomeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs, so the state is already in place for the whole of the
		// base creation steps.
		AppState.getInstance().setState(2);
		super.onCreate(savedInstanceState);
	}

	@Override
	public ToolbarController getToolbarController() {
		if (homeUi == null) {
			homeUi = new SmartHomeUiHelper() {
				@Override
				public void showFragment(int type,
										 BaseSmartHomeFragment fragment) {
					super.showFragment(type, fragment);
				}

				@Override
				public void runWhenGranted(BaseSmartHomeFragment fragment,
										   int permissionType, Runnable runnable, String... permissions) {
					super.runWhenGranted(fragment, permissionType, runnable, permissions);
				}

			};
		}

		return homeUi;
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		super.unregisterReceiver(receiver);
	}
}
