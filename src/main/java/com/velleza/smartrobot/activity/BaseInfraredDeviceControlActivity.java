/*
 * Base for screens that send key codes for one infrared device. onCreate takes the InfraredDevice
 * from saved state or from the launching intent and reads the current serial number;
 * onSaveInstanceState keeps the device across recreation. sendCommand wraps a key's int data and
 * the on/off flag in a nested JSON command and submits it. The RequestThrottle passed in is
 * unlocked when the request finishes, whatever the outcome.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import retrofit2.Call;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.InfraredDevice;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.JsonUtils;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

public abstract class BaseInfraredDeviceControlActivity extends BaseActivity {

    /**
     * Sent as the 't' field of every command, 1 when true and 0 when false.
     */
    protected boolean isOn;
    protected InfraredDevice device;
    protected String serialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Saved state is used before the intent, so a recreated activity keeps the device it had.
        device = (InfraredDevice) (savedInstanceState == null ? intent.getSerializableExtra("InfraredDevice"):savedInstanceState.getSerializable("InfraredDevice"));
        serialNumber = VellezaConfig.getCurrentSerialNumber();

        // The fields are set before super.onCreate, so they are in place when the superclass's
        // creation code runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putSerializable("InfraredDevice",device);
        super.onSaveInstanceState(outState);
    }

    /**
     * Empty here; subclasses can override it as the click handler for key views.
     */
    public void onKeyClick(View view) {
    }

    protected void sendCommand(final int[] data, final RequestThrottle throttle) {

        helper.execute(Api.SHX520_Send_Device_Command, new ApiAction() {
            @Override
            public Call createCall(Api api, @TypeOrParameterMarker Class type, HttpCallback callback) {

                // The reply is read as a String, which isSuccess compares with a fixed text.
                callback.init(false, String.class);

                String cmd = "{'Serialnumber':'" + serialNumber + "','Command':'636B','Data':%s}";//纯数组
                String cmdData = String.format("{'cmd':1,'data':{'t':%s,'d':%s}}",
                        (isOn?1:0), JsonUtils.toJson(JsonUtils.boxArray(data, Integer.class, false)));

                try {
                    // The inner JSON is encoded as UTF-8 bytes, boxed as Byte and written as a
                    // JSON array into the outer %s next to the serial number. If that encoding
                    // failed, cmd would keep its %s placeholder.
                    cmd = String.format(cmd,
                            JsonUtils.toJson(JsonUtils.boxArray(cmdData.getBytes("UTF-8"), Byte.class, true )));
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return manager.request(api.name(), false, cmd, type, callback);
            }

            @Override
            public void onResult(Object result, boolean success) {

                // The lock is released on both result and error, so the caller can send the next
                // command whatever the outcome.
                throttle.locked = false;

                ToastUtils.showCenteredToast(activity, success ? R.string.tips_operate_successed : R.string.tips_operate_failed);
            }

            @Override
            public void onError(Throwable throwable) {

                throttle.locked = false;

                ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed);
            }

            @Override
            public boolean isSuccess(Object result) {

                boolean success = "命令提交成功".equals(result);
                return success;
            }
        });
    }
}
