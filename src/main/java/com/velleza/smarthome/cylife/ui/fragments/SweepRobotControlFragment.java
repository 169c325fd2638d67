/*
 * Remote control for an infrared sweep robot. Ten buttons share one click listener, which maps
 * each button to an InfraredControlledCommand and sends it through the robot. The send callbacks
 * post to mainHandler and report progress in the page host's subtitle and title.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.InfraredControlledSweepRobot;
import com.quavarel.mobile.sdk.dev.InfraredControlledSweepRobot.InfraredControlledCommand;
import com.velleza.smarthome.cylife.R;

public class SweepRobotControlFragment extends BaseDeviceControlFragment implements View.OnClickListener {

    InfraredControlledSweepRobot robot;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // device must be an InfraredControlledSweepRobot; any other type makes this cast throw
        // when the view is created.
        robot = (InfraredControlledSweepRobot) device;
        rootView = inflater.inflate(R.layout.cy_fragment_controller_sweep_robot, null);
        rootView.findViewById(R.id.btn_power_off).setOnClickListener(this);
        rootView.findViewById(R.id.btn_recharge).setOnClickListener(this);
        rootView.findViewById(R.id.btn_forward).setOnClickListener(this);
        rootView.findViewById(R.id.btn_turn_left).setOnClickListener(this);
        rootView.findViewById(R.id.btn_turn_right).setOnClickListener(this);
        rootView.findViewById(R.id.btn_run_or_pause).setOnClickListener(this);
        rootView.findViewById(R.id.btn_strengthen).setOnClickListener(this);
        rootView.findViewById(R.id.btn_part_clean).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edged_clean).setOnClickListener(this);
        rootView.findViewById(R.id.btn_focus_clean).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Stays null for a view id not listed below, and then nothing is sent.
        InfraredControlledCommand command = null;
        switch (v.getId()) {
            case R.id.btn_power_off:
                command = InfraredControlledCommand.Power;
                break;
            case R.id.btn_recharge:
                command = InfraredControlledCommand.Recharge;
                break;
            case R.id.btn_forward:
                command = InfraredControlledCommand.Up;
                break;
            case R.id.btn_turn_left:
                command = InfraredControlledCommand.Left;
                break;
            case R.id.btn_turn_right:
                command = InfraredControlledCommand.Right;
                break;
            // Button ids and command names do not match one to one: run/pause sends Stop, forward
            // sends Up, and strengthen sends Add_energy.
            case R.id.btn_run_or_pause:
                command = InfraredControlledCommand.Stop;
                break;
            case R.id.btn_strengthen:
                command = InfraredControlledCommand.Add_energy;
                break;
            case R.id.btn_part_clean:
                command = InfraredControlledCommand.Part_point;
                break;
            case R.id.btn_edged_clean:
                command = InfraredControlledCommand.Edge_point;
                break;
            case R.id.btn_focus_clean:
                command = InfraredControlledCommand.Centre_point;
                break;
        }
        if (command != null) {
            // onSuccess shows the "sending" subtitle; then onError or onFinish refreshes the page
            // host and sets the title, each posting to mainHandler before touching the UI.
            robot.sendCommand(command, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.setSubtitle(activity.getString(R.string.cy_sending));
                        }
                    });
                }

                @Override
                public void onError(final int errorCode, String msg) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            // The numeric code fills the placeholder in the error string resource;
                            // for example, code 5 shows that text with 5 in its place.
                            pageHost.setTitleArgs(String.format(activity.getString(R.string.cy_tips_operation_error_with_code),
                                    errorCode));
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            pageHost.setTitleResArgs(R.string.cy_tips_infrared_code_send_successed);
                        }
                    });
                }
            }));
        }
    }
}
