/*
 * Screen that reconfigures a host's network, opened by the device control screen for type 20.
 * Screen requests go unchanged to the base helper. Only permission type 134774927 goes to the
 * compatible activity's request flow, where a grant runs the caller's runnable and
 * shouldShowRationale() always returns false.
 */
package com.velleza.smartrobot.activity;

import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;

public class CyHostReConfigNetworkActivity extends BaseCySmartHomeActivity {

	@Override
	public ToolbarController getToolbarController() {
		// Built once and kept in homeUi, so later calls reuse the same helper with both overrides.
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

					switch (permissionType) {
						case 134774927: {
							LunchModeStartActivityForResultCompatibleActivity.startPermissionRequest(activity, new LunchModeStartActivityForResultCompatibleActivity.PermissionRequest() {
								@Override
								public boolean shouldShowRationale() {
									return false;
								}

								@Override
								public void grant() {
									runnable.run();
								}

								@Override
								public void proceed() {

								}
							}, permissions);
						}
						break;

						default:
							// Any other permission type keeps the base behaviour unchanged.
							super.runWhenGranted(fragment, permissionType, runnable, permissions);
							break;
					}

				}
			};
		}

		return homeUi;
	}

}
