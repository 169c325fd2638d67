/*
 * Home security screen on the shared base activity. It runs handleNotificationIntent when it is
 * created and again whenever a new intent arrives. Screen types 17 to 19 go to the camera activity
 * with the fragment's extras. Permission requests from a SecurityListFragment go through the
 * compatible activity's request flow, whatever their permission type.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.ui.fragments.SecurityListFragment;

public class CyHomeSecurityActivity extends BaseCySmartHomeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleNotificationIntent();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Without setIntent, getIntent would keep returning the intent the activity was created
		// with, so the handler would read the old data.
		setIntent(newIntent);
		handleNotificationIntent();
	}

	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		super.loadViewAndDataAfterOnCreate(savedInstanceState);
	}

	@Override
	public ToolbarController getToolbarController() {
		if (homeUi == null) {
			homeUi = new SmartHomeUiHelper() {
				@Override
				public void showFragment(int type,
										 BaseSmartHomeFragment fragment) {
					Intent i = null;
					switch (type) {
						// All three types open the same camera activity. Any other type goes to
						// the base helper and leaves i null, so nothing is started here.
						case 17:
						case 18:
						case 19:
							i = new Intent(activity, CyLejiaCameraAppActivity.class);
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

				@Override
				public void runWhenGranted(BaseSmartHomeFragment fragment,
										   int permissionType, Runnable runnable, String... permissions) {

					// Only the fragment's class decides this branch, and permissionType is ignored
					// for a SecurityListFragment. A grant runs the caller's runnable.
					if (fragment instanceof SecurityListFragment) {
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
					} else {
						super.runWhenGranted(fragment, permissionType, runnable, permissions);
					}

				}
			};
		}
		return homeUi;
	}
}
