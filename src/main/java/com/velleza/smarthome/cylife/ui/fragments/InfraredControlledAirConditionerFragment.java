/*
 * Runs the remote-control page for an infrared air conditioner taken from the inherited device
 * field. onCreateView wires fifteen buttons to onClick and shows the device's temperature and wind
 * speed; the wind image starts hidden. Each click builds a StatusCallback and sends exactly one
 * command. When it finishes, the title changes and the optional runOnSuccess action updates the
 * display. The local temperature is kept between 16 and 30.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.AirConditioner;
import com.velleza.smarthome.cylife.R;

public class InfraredControlledAirConditionerFragment extends BaseInfraredControlledDeviceFragment implements View.OnClickListener {

    /**
     * A local copy of the set temperature. The 26 is overwritten from the device in onCreateView,
     * and onClick then keeps it between 16 and 30.
     */
    private int temperature = 26;
    private TextView tempTextView;
    private ImageView windSpeedImage;

    /**
     * Cast from the inherited device field, and every command in onClick goes through it.
     */
    private AirConditioner airConditioner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflateLayout(inflater, R.layout.cy_fragment_controller_air_conditioner);

        tempTextView = (TextView) rootView.findViewById(R.id.tv_temp_value);
        windSpeedImage = (ImageView) rootView.findViewById(R.id.iv_wind_speed_level);
        // The image is set to GONE, although showWindSpeed still changes its drawable.
        windSpeedImage.setVisibility(View.GONE);

        int[] deviceControlViewIds = new int[]{
                R.id.btn_power_on,
                R.id.btn_power_off,
                R.id.btn_temp_add,
                R.id.btn_temp_reduce,
                R.id.btn_wind_speed_add,
                R.id.btn_wind_speed_reduce,
                R.id.btn_mode_cold,
                R.id.btn_mode_dehumidify,
                R.id.btn_mode_air_supply,
                R.id.btn_mode_hot,
                R.id.btn_wind_direction1,
                R.id.btn_wind_direction2,
                R.id.btn_wind_direction3,
                R.id.btn_wind_direction4,
                R.id.btn_wind_direction5,
        };

        // The two power, two temperature, two wind speed, four mode and five wind direction
        // buttons (fifteen in all) share onClick, which dispatches by view id.
        for (int deviceControlViewId : deviceControlViewIds) {
            rootView.findViewById(deviceControlViewId).setOnClickListener(this);
        }

        airConditioner = (AirConditioner) device;
        // Seeds the local temperature from the device so the plus and minus buttons start from its
        // stored value.
        temperature = airConditioner.getTemperature();
        tempTextView.setText(String.valueOf(temperature));

        if (airConditioner != null) {
            AirConditioner.WindSpeed windSpeed = airConditioner.getWindSpeed();
            showWindSpeed(windSpeed);
        }

        return rootView;
    }

    /**
     * WIND_SPEED_0 clears the image and speeds 1 to 4 set their own drawables. Any other value
     * leaves the image as it is.
     */
    private void showWindSpeed(AirConditioner.WindSpeed windSpeed) {
        switch (windSpeed) {

            case WIND_SPEED_0:
                windSpeedImage.setImageDrawable(null);
                break;
            case WIND_SPEED_1:
                windSpeedImage.setImageResource(R.drawable.air_conditioner_wind_speed_1);
                break;
            case WIND_SPEED_2:
                windSpeedImage.setImageResource(R.drawable.air_conditioner_wind_speed_2);
                break;
            case WIND_SPEED_3:
                windSpeedImage.setImageResource(R.drawable.air_conditioner_wind_speed_3);
                break;
            case WIND_SPEED_4:
                windSpeedImage.setImageResource(R.drawable.air_conditioner_wind_speed_4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // With no device, no command is sent and no callback is built.
        if (airConditioner == null) {
            return;
        }

        // The one-element array lets the anonymous callback read a Runnable that is assigned after
        // the callback is created. Only branches that set it get a display update, and only in
        // onFinish.
        final Runnable[] runOnSuccess = {null};

        // onSuccess shows loading. onError dismisses it, shows the SDK message for the code in the
        // title, and 200 ms later replaces it with the send-failed text. onFinish dismisses it,
        // shows the send-success text and runs runOnSuccess if it is set.
        StatusCallback statusCallback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading("");
                    }
                });
            }

            @Override
            public void onError(final int errorCode, String s) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode));
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setTitleResArgs(R.string.cy_tips_infrared_code_send_failed);
                            }
                        }, 200);
                    }
                });
            }

            @Override
            public void onFinish() {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleResArgs(R.string.cy_tips_infrared_code_send_successed);

                        if (runOnSuccess[0] != null) {
                            runOnSuccess[0].run();
                        }
                    }
                });
            }
        });

        int viewId = v.getId();
        if (viewId == R.id.btn_power_on) {
            airConditioner.powerOn(statusCallback);
        } else if (viewId == R.id.btn_power_off) {
            airConditioner.powerOff(statusCallback);
        } else if (viewId == R.id.btn_temp_add) {
            // The local value changes before the command is sent, and the text only updates in
            // onFinish. At 30 the value stays 30, but temperatureUp is still sent.
            if (temperature < 30) {
                temperature++;
            }
            runOnSuccess[0] = new Runnable() {
                @Override
                public void run() {
                    tempTextView.setText(String.valueOf(temperature));
                }
            };
            airConditioner.temperatureUp(statusCallback);
        } else if (viewId == R.id.btn_temp_reduce) {
            // The floor is 16: 17 becomes 16, and 16 stays 16 while temperatureDown is still sent.
            if (temperature > 16) {
                temperature--;
            }
            runOnSuccess[0] = new Runnable() {
                @Override
                public void run() {
                    tempTextView.setText(String.valueOf(temperature));
                }
            };
            airConditioner.temperatureDown(statusCallback);
        } else if (viewId == R.id.btn_wind_speed_add) {
            // The wind speed up and down commands set no runOnSuccess, so the wind image is not
            // updated for them.
            airConditioner.windSpeedUp(statusCallback);
        } else if (viewId == R.id.btn_wind_speed_reduce) {
            airConditioner.windSpeedDown(statusCallback);
        } else if (viewId == R.id.btn_mode_cold) {
            // The four mode buttons map to COLD, DEHUMIDITY, WIND and HEAT. No local state
            // changes.
            airConditioner.setRunningMode(AirConditioner.RunningMode.COLD, statusCallback);
        } else if (viewId == R.id.btn_mode_dehumidify) {
            airConditioner.setRunningMode(AirConditioner.RunningMode.DEHUMIDITY, statusCallback);
        } else if (viewId == R.id.btn_mode_air_supply) {
            airConditioner.setRunningMode(AirConditioner.RunningMode.WIND, statusCallback);
        } else if (viewId == R.id.btn_mode_hot) {
            airConditioner.setRunningMode(AirConditioner.RunningMode.HEAT, statusCallback);
        } else if (viewId == R.id.btn_wind_direction1) {
            // The five wind-direction buttons set wind speeds 0 to 4 in order. For example,
            // direction3 sends WIND_SPEED_2 and shows its drawable in onFinish.
            runOnSuccess[0] = new Runnable() {
                @Override
                public void run() {
                    showWindSpeed(AirConditioner.WindSpeed.WIND_SPEED_0);
                }
            };
            airConditioner.setWindSpeed(AirConditioner.WindSpeed.WIND_SPEED_0, statusCallback);
        } else if (viewId == R.id.btn_wind_direction2) {
            runOnSuccess[0] = new Runnable() {
                @Override
                public void run() {
                    showWindSpeed(AirConditioner.WindSpeed.WIND_SPEED_1);
                }
            };
            airConditioner.setWindSpeed(AirConditioner.WindSpeed.WIND_SPEED_1, statusCallback);
        } else if (viewId == R.id.btn_wind_direction3) {
            runOnSuccess[0] = new Runnable() {
                @Override
                public void run() {
                    showWindSpeed(AirConditioner.WindSpeed.WIND_SPEED_2);
                }
            };
            airConditioner.setWindSpeed(AirConditioner.WindSpeed.WIND_SPEED_2, statusCallback);
        } else if (viewId == R.id.btn_wind_direction4) {
            runOnSuccess[0] = new Runnable() {
                @Override
                public void run() {
                    showWindSpeed(AirConditioner.WindSpeed.WIND_SPEED_3);
                }
            };
            airConditioner.setWindSpeed(AirConditioner.WindSpeed.WIND_SPEED_3, statusCallback);
        } else if (viewId == R.id.btn_wind_direction5) {
            runOnSuccess[0] = new Runnable() {
                @Override
                public void run() {
                    showWindSpeed(AirConditioner.WindSpeed.WIND_SPEED_4);
                }
            };
            airConditioner.setWindSpeed(AirConditioner.WindSpeed.WIND_SPEED_4, statusCallback);
        }
    }
}
