/*
 * Runs the add-host flow on the shared smart home base activity and sends one screen type to a QR
 * scanner that needs the camera. A request of type 6 is kept in pendingFragment while the camera
 * permission is asked for through CyAddHostPermissions. The permission result is passed on to that
 * class. launchScanner then opens CyScanQrCodeActivity with that fragment's extras and clears it.
 * Each back press first goes to a hub binding guide so it can step back a page.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.ui.fragments.BindHubDeviceGuideUIFragment;
import com.velleza.smartrobot.R;

public class CyAddHostActivity extends BaseCySmartHomeActivity {

	BaseSmartHomeFragment pendingFragment;

	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		super.loadViewAndDataAfterOnCreate(savedInstanceState);
	}

	@Override
	public ToolbarController getToolbarController() {
		// The helper is built once and kept in the inherited homeUi, so every later call returns
		// the same instance with these overrides.
		if (homeUi == null) {
			homeUi = new SmartHomeUiHelper() {
				@Override
				public void showFragment(int type,
										 BaseSmartHomeFragment fragment) {
					switch (type) {
						case 6:
							// remember the fragment and open the scanner once the camera permission is granted
							pendingFragment = fragment;
							CyAddHostPermissions.requestCamera(CyAddHostActivity.this);
							break;
						default:
							super.showFragment(type, fragment);
							break;
					}
				}

				@Override
				public void runWhenGranted(BaseSmartHomeFragment fragment,
										   int permissionType, Runnable runnable, String... permissions) {

					switch (permissionType) {
						case 134774927: {
							// For this permission type the request goes through the compatible
							// activity: grant() runs the caller's runnable, and
							// shouldShowRationale() always returns false. Any other type uses the
							// base handling.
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
							super.runWhenGranted(fragment, permissionType, runnable, permissions);
							break;
					}

				}
			};
		}
		return homeUi;
	}

	@Override
	public void onBackPressed() {
		// If the container is empty the cast gives null, the instanceof test fails and the default
		// back handling runs. A fragment that is not a BaseSmartHomeFragment would throw here.
		BaseSmartHomeFragment fragment = ((BaseSmartHomeFragment) getSupportFragmentManager().findFragmentById(R.id.mfragment_container));
		if (fragment instanceof BindHubDeviceGuideUIFragment) {
			// A true result means the guide has already moved back a page itself, so this back
			// press is used up.
			if (((BindHubDeviceGuideUIFragment) fragment).goToPreviousPage()) {
				return;
			}
		}
		super.onBackPressed();
	}

	void launchScanner() {
		if (pendingFragment != null) {
			Intent i = new Intent(CyAddHostActivity.this, CyScanQrCodeActivity.class);
			putFragmentExtras(i, pendingFragment);
			startActivityWithTransition(i);
		}
		// Cleared even when already null, so a repeated call never opens the scanner twice for the
		// same request.
		pendingFragment = null;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The base handling runs first. The camera result is then passed to CyAddHostPermissions
		// together with this activity.
		CyAddHostPermissions.onCameraPermissionResult(this, requestCode, grantResults);
	}
}
