/*
 * Drives a robot over IoT messages while a button is held. Pressing one of six movement or head
 * buttons sends a named action-group command and repeats it every 4800 ms. Releasing or cancelling
 * the touch sends the stop action 停止 and clears the repeats. Each send goes through the inherited
 * iotManager, with the current main IotConfig's token as destination and topic as source. All
 * timing uses one main-looper Handler, whose queue is cleared on every touch event and in
 * onDestroy. The video button instead checks the network and starts another activity with request
 * code 113.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.StatedButton;

import java.io.UnsupportedEncodingException;

public class ActionControlActivity extends BaseActivity implements View.OnTouchListener {
    private StatedButton taitouButton;
    private StatedButton ditouButton;

    private StatedButton videoButton;

    private StatedButton left1Button;
    private StatedButton right1Button;
    private StatedButton upButton;
    private StatedButton downButton;

    private String commandFormat = "[action:]=%s";
    /**
     * One handler is shared by every button, so clearing its queue on any touch event also stops
     * the repeats started by a different button.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.video_monitor);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_action_control);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));


        taitouButton = (StatedButton) ViewUtils.findView(this, R.id.btn_taitou);
        ditouButton = (StatedButton) ViewUtils.findView(this, R.id.btn_ditou);
        videoButton = (StatedButton) ViewUtils.findView(this, R.id.btn_video);
        left1Button = (StatedButton) ViewUtils.findView(this,R.id.btn_left1);
        right1Button = (StatedButton) ViewUtils.findView(this, R.id.btn_right1);
        upButton = (StatedButton) ViewUtils.findView(this, R.id.btn_up);
        downButton = (StatedButton) ViewUtils.findView(this, R.id.btn_down);


        // Touch listeners are used instead of click listeners because both the press and the
        // release must send a command.
        taitouButton.setOnTouchListener(this);
        ditouButton.setOnTouchListener(this);


        videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The other activity is started only when this network check returns true.
                if (!LunchModeStartActivityForResultCompatibleActivity.checkNetworkForCall(activity, false)) {
                    return;
                }

                LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(activity, 113);

            }
        });

        left1Button.setOnTouchListener(this);
        right1Button.setOnTouchListener(this);
        upButton.setOnTouchListener(this);
        downButton.setOnTouchListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Clearing the queue here means no repeat command is sent after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Turns the button id and press state into an action name. Every release maps to 停止. An
     * unmatched id leaves the name empty, and because that is not 停止, the empty name is still sent
     * and scheduled to repeat.
     */
    private void sendAction(int buttonId,boolean isDown) {
        String action = "";
        switch (buttonId) {
            case R.id.btn_down:
                action = isDown ? "后退":"停止";
                break;
            case R.id.btn_up:
                action = isDown ? "前进":"停止";
                break;
            case R.id.btn_left1:
                action = isDown ? "向左":"停止";
                break;
            case R.id.btn_right1:
                action = isDown ? "向右":"停止";
                break;
            case R.id.btn_ditou:
                action = isDown ? "低头":"停止";
                break;
            case R.id.btn_taitou:
                action = isDown ? "抬头":"停止";
                break;
            default:
                break;
        }

        final String finalAction = action;
        Runnable sendActionCmd = InnerClassHelper.createProxyInnerClassInstance(this, new Runnable() {
            @Override
            public void run() {
                logger.info("sendActionCmd", "发生动作指令:" + finalAction);
                // The config is read again on every send, so a change of main IoT config applies
                // from the next repeat onward.
                IotConfig curConfig = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
                DataPackage dp = new DataPackage();
                dp.setApi(Api.ExcuteActionGroupByName);
                dp.setDestAddr(DataPackage.Address.create(curConfig.token, false));
                dp.setSrcAddr(DataPackage.Address.create(curConfig.topic, false));
                try {
                    // The UTF-8 bytes of the action name become the payload. If encoding fails,
                    // content stays unset and the package is sent anyway.
                    dp.content = finalAction.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The result callback only logs success or failure. A failed send does not stop
                // the repeats.
                iotManager.sendRequest(curConfig, dp, InnerClassHelper.createProxyInnerClassInstance(activity, new IotRequest() {
                    @Override
                    public void onResult(boolean isSuccess, DataPackage dataPackage) {
                        logger.info("sendActionCmd", getString(isSuccess ? R.string.tips_send_successed : R.string.tips_send_failed));
                    }
                }));
                // The task re-posts itself, including on the immediate first run. sendAction
                // clears that post right after the first run and, for a movement, posts one fresh
                // repeat. This leaves exactly one chain pending, and none for 停止.
                handler.postDelayed(this, 4800);
            }
        });
        //先执行一次
        sendActionCmd.run();
        //取消已添加进队列的未执行的任务
        handler.removeCallbacksAndMessages(null);
        //待执行第二次
        if (!"停止".equals(action))
            handler.postDelayed(sendActionCmd, 4800);

    }


    /**
     * ACTION_DOWN starts a command, and both ACTION_UP and ACTION_CANCEL send stop, so a gesture
     * taken over by a parent still halts the robot. Returning false leaves the event unconsumed,
     * so the view's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sendAction(v.getId(),true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sendAction(v.getId(),false);
                break;
        }
        return false;
    }
}
