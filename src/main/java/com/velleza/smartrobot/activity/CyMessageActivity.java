package com.velleza.smartrobot.activity;

import android.os.Bundle;

/** Smart-home messages: the smart-home page that CySmartHomeActivity opens for the message list. */
public class CyMessageActivity extends BaseCySmartHomeActivity {
	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		super.loadViewAndDataAfterOnCreate(savedInstanceState);
	}
}
