/*
 * Drives a robot from a screen of direction buttons and a rotate button by sending action commands
 * over the IoT link. Each tap calls sendActionCommand, which packs an action name, a duration
 * string and a fall flag into JSON. It wraps that JSON in a DataPackage addressed from the current
 * IoT config's topic to its token, and shows the result as a toast. The bound device's type, read
 * from the stored CurDeviceBind config, picks the background image and whether the rotate button
 * shows. A separate press-and-release path sends the action on touch-down and a "stop" command on
 * touch-up.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.gyf.barlibrary.ImmersionBar;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PigletControlActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private RelativeLayout actionLayout;

    /**
     * Sets the title and makes the status and navigation bars transparent over a full-screen
     * layout. It then pads the root view by the status bar height at the top and, when a
     * navigation bar exists, by that bar's height at the bottom, so content stays clear of the
     * system bars.
     */
    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.action);

        // 沉浸式状态栏
        immersionBar.reset()
                .transparentBar()
                .fullScreen(true)
                .fitsSystemWindows(false)
                .init();
        View mStatusBarView = findViewById(R.id.rootView);

        // Only the common desktop robot type gets the 702 background; every other type, including
        // the other desktop robot versions, gets the pig background.
        if (VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class).Dev.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.getType()){
            mStatusBarView.setBackgroundResource(R.drawable.robot_702_bg);
        } else {
            mStatusBarView.setBackgroundResource(R.drawable.robot_pig_bg);
        }
        int statusHeight = ImmersionBar.getStatusBarHeight(this);
        mStatusBarView.setPadding(0,statusHeight,0,ImmersionBar.hasNavigationBar(this)?ImmersionBar.getNavigationBarHeight(this):0);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        // The layout must be set before initToolbar2 and bindViews, because both look up views by
        // id in it.
        setContentView(R.layout.piglet_control_activity);
        initToolbar2();
        bindViews();
    }

    /**
     * Left empty, so status-bar set-up for this screen is done only by initToolbar2.
     */
    @Override
    protected void initStatusBar() {
    }

    public void bindViews() {
        // 动作
        actionLayout = findViewById(R.id.rl_action);
        // Only click listeners are attached here, so each tap on a direction button sends a single
        // timed move through onClick.
        findViewById(R.id.button_action_up).setOnClickListener(this);
        findViewById(R.id.button_action_back).setOnClickListener(this);
        findViewById(R.id.button_action_left).setOnClickListener(this);
        findViewById(R.id.button_action_right).setOnClickListener(this);

        actionLayout.setVisibility(View.VISIBLE);

        Button rotate =findViewById(R.id.button_action_rotate);
        // Rotate is sent with time "2" and fall 0, while the direction moves use fall 1.
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 组合动作
                sendActionCommand("rotate", "2", 0);
            }
        });

        // 桌面机器人各版本隐藏旋转按钮,其他设备显示
        if (VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class).Dev.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.getType()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout. All three desktop
            // robot versions hide it, and any other device type shows it.
            rotate.setVisibility(View.INVISIBLE);
        } else if (VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class).Dev.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.getType()) {
            rotate.setVisibility(View.INVISIBLE);
        } else if (VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class).Dev.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version3.getType()) {
            rotate.setVisibility(View.INVISIBLE);
        } else {
            rotate.setVisibility(View.VISIBLE);
        }


    }

    /**
     * 发动动作命令
     * @param action
     * @param time
     * @param fall
     */
    public void sendActionCommand(String action, String time, int fall) {
        // The current main IoT config is read on every call, so a changed config takes effect on
        // the next command.
        IotConfig config = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        DataPackage dataPackage = new DataPackage();
        dataPackage.setApi(Api.ExcuteActionGroupByName);
        dataPackage.setDestAddr(DataPackage.Address.create(config.token, false));
        dataPackage.setSrcAddr(DataPackage.Address.create(config.topic, false));
        // Example: tapping left builds JSON with action "left", time "0.5" as a string and fall 1
        // as a number.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("action", action);
            jObject.put("time", time);
            jObject.put("fall", fall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String text = jObject.toString();
        try {
            // UTF-8 is always supported on the Java platform, so the catch branch is not reached
            // in practice.
            dataPackage.content = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        iotManager.sendRequest(config, dataPackage, InnerClassHelper.createProxyInnerClassInstance(true, this, new IotRequest() {
            @Override
            public void onResult(boolean success, DataPackage dataPackage) {
                // Every send gets its own success or failure toast, so each tap, press or release
                // shows one.
                ToastUtils.showCenteredToast(PigletControlActivity.this, success? R.string.tips_send_successed: R.string.tips_send_failed);
            }
        }));
    }

    /**
     * Maps each direction button to its action name and passes the event to handleTouchAction.
     * Returning false leaves the event unconsumed, so the view's normal click handling still runs
     * after the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.button_action_up: // 前进
                handleTouchAction(event, "front");
                break;

            case R.id.button_action_back: // 后退
                handleTouchAction(event, "back");
                break;

            case R.id.button_action_left: // 左移
                handleTouchAction(event, "left");
                break;

            case R.id.button_action_right: // 右移
                handleTouchAction(event, "right");
                break;

            default: break;
        }
        return false;
    }

    public void handleTouchAction(MotionEvent event, String action) {
        // Sends the move with time "1" on ACTION_DOWN and "stop" on ACTION_UP. Other actions, such
        // as ACTION_MOVE and ACTION_CANCEL, send nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                sendActionCommand(action, "1", 1);
                break;

            case MotionEvent.ACTION_UP: // 抬起
                sendActionCommand("stop", "1", 1);
                break;

            default: break;
        }
    }

    @Override
    public void onClick(View v) {
        // Forward and back move for time "1", left and right for "0.5", and all four use fall 1.
        switch (v.getId()) {
            case R.id.button_action_up: // 前进
                sendActionCommand("front", "1", 1);
                break;

            case R.id.button_action_back: // 后退
                sendActionCommand("back", "1", 1);
                break;

            case R.id.button_action_left: // 左移
                sendActionCommand("left", "0.5", 1);
                break;

            case R.id.button_action_right: // 右移
                sendActionCommand("right", "0.5", 1);
                break;

            default: break;
        }
    }
}
