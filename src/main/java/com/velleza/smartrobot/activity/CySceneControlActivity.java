/*
 * Scene control screen that adds nothing to the shared smart home base activity.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;

public class CySceneControlActivity extends BaseCySmartHomeActivity {
	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		super.loadViewAndDataAfterOnCreate(savedInstanceState);
	}
}
