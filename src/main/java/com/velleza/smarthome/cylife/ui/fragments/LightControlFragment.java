package com.velleza.smarthome.cylife.ui.fragments;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.Light;
import com.velleza.smarthome.cylife.R;

/**
 * 普通灯: 只有开关 (无亮度、颜色、色温、灯光模式)
 */
public class LightControlFragment extends AbstractLEDLightControlFragment {

    @Override
    protected boolean isSupportedType() {
        return Light.class.isInstance(device);
    }

    @Override
    protected int getSupportFlags() {
        return 0;
    }

    /**
     * 普通灯不是LEDLight: 只查询开关状态, 没有灯光模式
     */
    @Override
    protected void queryDeviceStatus() {
        ((Light) device).queryStatus(InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(activity.getString(R.string.cy_loading));
                    }
                });
            }

            @Override
            public void onError(final int errorCode, String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (errorCode != 58) {
                            pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), new int[]{});
                        }
                        if (ErrorMessages.isSuccessCode(errorCode)) {
                            onOperationSucceeded();
                        }
                        onOperationFinished();
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        onOperationSucceeded();
                        onOperationFinished();
                    }
                });
            }
        }));
    }
}
