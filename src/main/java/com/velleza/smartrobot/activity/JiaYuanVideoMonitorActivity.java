/*
 * Runs a video call with a robot device through the UCS call SDK and lets the user steer the robot
 * while the call is open. onCreate turns off system key sounds, classifies the current device and
 * reads the launch extras. It then either auto-answers an incoming call or sends the robot a
 * pass-through mode message and broadcasts a dial request. callStateReceiver turns call-state,
 * answer, timer, network, headset and kick-out broadcasts into UI and audio changes. Closing paths
 * post message 2 to uiHandler, which closes the cameras and calls finish() to hang up. onDestroy
 * writes a call record and restores the sound setting.
 */
package com.velleza.smartrobot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.carlos2927.java.memoryleakfixer.ThirdPartySDKStaticFieldReleaseHelper;
import com.gl.softphone.UGoAPIParam;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.Schedulers;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.ucsrtctcp.UCSManager;
import com.ucsrtctcp.listener.OnSendTransRequestListener;
import com.ucsrtctcp.tools.CustomLog;
import com.ucsrtctcp.tools.NetWorkTools;
import com.ucsrtctcp.tools.tcp.packet.common.UCSTransStock;
import com.ucsrtcvideo.api.RotateType;
import com.ucsrtcvideo.api.UCSCall;
import com.ucsrtcvideo.api.UCSCameraType;
import com.ucsrtcvideo.api.UCSFrameType;
import com.ucsrtcvideo.tools.FileTools;
import com.yzx.im_demo.ConverseActivity;
import com.yzx.im_demo.userdata.UcsClient;
import com.yzx.mydefineview.MyToast;
import com.yzx.tools.CameraWindow;
import com.yzx.tools.ContactTools;
import com.yzx.tools.LoginConfig;
import com.yzx.tools.UIDfineAction;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.videoengine.VideoCaptureAndroid;

/**
 * Call buttons all route to the shared onClick, which switches on the view id. Audio focus is
 * requested in onCreate and released in onDestroy, but focus changes are ignored.
 */
public class JiaYuanVideoMonitorActivity extends ConverseActivity implements AudioManager.OnAudioFocusChangeListener, View.OnClickListener {
    /**
     * Compared with the launching intent's "callId" extra in onCreate. When the two are equal, the
     * caller has already hung up and the screen closes at once.
     */
    public static String incomingCallId;
    /**
     * Set in onCreate to 0 for portrait and 1 for any other orientation. It is static, so every
     * instance of the activity shares it.
     */
    private static int screenOrientation;
    /**
     * Latest text from an ACTION_CALL_TIME broadcast. onDestroy passes it to addCallRecord; it
     * stays null if no timer broadcast arrived.
     */
    private String callTimer;
    private LinearLayout remoteLayout;
    private LinearLayout localLayout;
    /**
     * True when the activity was launched for an incoming call (the "inCall" extra). It picks the
     * answer-or-dial branch in onCreate, the camera refresh in message 0 and the record type in
     * onDestroy.
     */
    private boolean inCall;
    private ImageButton muteButton;
    private ImageButton videoToggleButton;
    private ImageButton speakerButton;
    private ImageButton speakerSwitchButton;
    private TextView informationText;
    private TextView clientText;
    private ImageButton answerButton;
    private ImageButton hangupButton;
    private LinearLayout networkTimeLayout;
    private ImageView networkImage;
    private TextView timeText;
    public String userName;
    private String dialNumber;
    /**
     * Set once ACTION_ANSWER arrives. Headset plug and unplug broadcasts are ignored until then.
     */
    private boolean callConnected = false;
    /**
     * Toggled by the video button. While true, a message-0 refresh switches to the remote camera
     * only instead of refreshing local views.
     */
    private boolean remoteCameraMode = false;
    /**
     * Speaker state saved when a headset is plugged in during a call, so unplugging it can turn
     * the speaker back on.
     */
    private boolean speakerWasOn = false;
    /**
     * Stamped as "yyyy:MM:dd-HH:mm" when the call is answered and passed to the call record. It is
     * still null for calls that never connected.
     */
    private String callStartTime = null;
    /**
     * Set by the answer button or the ACTION_ANSWER broadcast. onDestroy uses it with inCall to
     * choose record type 1, 2 or 3.
     */
    private boolean answered = false;
    private Device device;
    /**
     * Makes onResume skip the camera refresh on its first call, which comes right after onCreate.
     */
    private boolean firstResume = true;
    private boolean isInitialized = false;
    /**
     * Set by message 2 just before the cameras close, so a later message 1 (from onPause or
     * onDestroy) does not close the background camera a second time.
     */
    private boolean closing = false;
    /**
     * System SOUND_EFFECTS_ENABLED value read in onCreate. The setting is switched off only when
     * this was 1, and onDestroy restores it only in that case. It stays 0 when the setting was
     * missing.
     */
    private int soundEffectsSetting;
    private AudioManager audioManager;
    private OrientationEventListener orientationListener = null;
    /**
     * Set from the receiver when the SDK reports a network kick-out; while true, onPause no longer
     * posts message 1. It is volatile because the flag is written and read from separate
     * callbacks.
     */
    private volatile boolean kickedOut = false;
    private boolean isDesktopRobot;//是否桌面机器人

    private UcsClient ucsClient;
    public String userId;
    public String callPhone;

    private String actionFormat = "[action:]=%s";

    /**
     * Value of the "call_type" extra, or -1 when the extra is present but the value is missing. 5
     * makes the screen show the 同振 labels and dial userId, and excludes the call from records in
     * onDestroy.
     */
    private int callType;
    private ViewGroup headActionsLayout;
    private ViewGroup actionsLayout;
    private CheckBox actionCheckBox;
    private Button taitouButton;
    private Button ditouButton;
    private Button videoButton;
    private Button leftButton;
    private Button rightButton;
    private Button upButton;
    private Button downButton;
    private LinearLayout functionLayout;
    /**
     * Flipped by the control-type icon, which only YouBi robots show. When false,
     * sendActionCommand prefixes every command with "TB".
     */
    private boolean wheelControlMode = true;//机器人控制方式（轮控制和头控制）
    private ImageView controlTypeImage;
    private IotManager iotManager;

    /**
     * From the "isMonitor" extra. When true, the local preview slides off screen and the speaker
     * toggle moves to speakerSwitchButton. The function bar stays hidden, and the robot is sent
     * "[slilent:]=true" before dialling.
     */
    private boolean isMonitor;
    /**
     * Checked with isDesktopRobot to hide the head and movement panels and to skip the IoT command
     * path.
     */
    private boolean isNoAction = false;//不带动作机器人

    /**
     * isDesktopRobot is computed before initViews because initViews reads it to hide panels.
     * readIntentExtras runs after initViews because it writes into clientText. The early return
     * for an already-cancelled incoming call skips the camera switch, the orientation listener and
     * the audio focus request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomLog.v("1 onCreate callback....");
        Log.d("TTT", "JiaYuanVideoMonitorActivity onCreate");

        //屏幕方向
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = 0;
        } else {
            screenOrientation = 1;
        }

        iotManager = IotManager.getInstance();

        //关闭按键音
        try {
            // The audio manager is assigned before Settings.getInt can throw, so onDestroy can
            // still use it if the setting is missing. Key sounds are off only while the call
            // screen exists.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            soundEffectsSetting = Settings.System.getInt(getContentResolver(),
                    Settings.System.SOUND_EFFECTS_ENABLED);
            if (soundEffectsSetting == 1) {
                Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
                audioManager.unloadSoundEffects();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            CustomLog.v("SettingNotFound SOUND_EFFECTS_ENABLED ...");
        }

        //屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //生成布局
        setContentView(R.layout.activity_video_monitor_jiayuan);
        // The current device supplies the type id tested below and the serial number used as the
        // pass-through target for every UCS message.
        device = VellezaConfig.getCurrentDevice();
        //小满在家机器人
        isDesktopRobot =
                device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot.getType() ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi.getType() ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.BalanceCarRobot.getType() ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_BeiBeiBo.getType() ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.QiaoHuRobot.getType() ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.getType() ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.JinShiTongRobot.getType() ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.getType() ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.YouBi_Robot.getType() ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.JinShiTongRobot.getType() ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.getType() ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version3.getType();

        initViews();
        bindListeners();

        readIntentExtras();

        Log.d("TTT", "isMonitor:" + isMonitor + "\n" +
                "isNoAction:" + isNoAction + "\n" +
                "isXiaoManZaiJia:" + isDesktopRobot);
        // Monitor mode moves the local preview off to the right by its own width plus its right
        // margin. For example, a width of 120 and a margin of 10 give a translation of 130 px,
        // pushing it just past the edge.
        if (isMonitor && !isNoAction) {
            Log.d("TTT", "zxczczc 1");
            //移开本地预览控件
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) localLayout.getLayoutParams();
            com.nineoldandroids.view.ViewHelper.setTranslationX(localLayout, layoutParams.width + layoutParams.rightMargin);
            speakerSwitchButton.setBackgroundResource(R.drawable.converse_speaker);
        }

        IntentFilter intentfitter = new IntentFilter();
        intentfitter.addAction(UIDfineAction.ACTION_DIAL_STATE);
        intentfitter.addAction(UIDfineAction.ACTION_ANSWER);
        intentfitter.addAction(UIDfineAction.ACTION_CALL_TIME);
        intentfitter.addAction(UIDfineAction.ACTION_NETWORK_STATE);
        intentfitter.addAction(UIDfineAction.ACTION_NET_ERROR_KICKOUT);
        intentfitter.addAction(Intent.ACTION_HEADSET_PLUG);
        ((InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver) callStateReceiver).notifyNeedCheck();
        // The receiver is a proxy built by InnerClassHelper; it is told to check its target before
        // being registered. It stays registered until onDestroy, so broadcasts drive the screen
        // for the activity's whole life.
        registerReceiver(callStateReceiver, intentfitter);
        initEmptyHook();
        ucsClient = VellezaConfig.getConfig(VellezaConfig.Config.CurUcsClientUser, UcsClient.class);
        // Hands the remote and local layouts to the SDK as render targets. This happens before any
        // camera switch, refresh or close call in the activity.
        UCSCall.initCameraConfig(JiaYuanVideoMonitorActivity.this, remoteLayout, localLayout);
        networkTimeLayout.setVisibility(View.GONE);
        // Incoming call: network type 2 triggers a poor-network toast. The speaker is turned on
        // and the ringtone starts, and the answer button is hidden because the call is answered
        // automatically below.
        if (inCall) {
            if (NetWorkTools.getCurrentNetWorkType(this) == 2) {
                Toast.makeText(this, "网络状态差", Toast.LENGTH_SHORT).show();
            }
            hangupButton.setVisibility(View.VISIBLE);
            answerButton.setVisibility(View.GONE);
            informationText.setText("视频电话来电");
            UCSCall.setSpeakerphone(this, true);
            startRing(this);
            CustomLog.v("IncomingCallId = " + incomingCallId + ",callId = " + getIntent().getStringExtra("callId"));

            // The caller already hung up, so ringing stops and message 2 closes the screen after 1
            // s. The return skips the auto-answer.
            if (getIntent().hasExtra("callId")
                    && getIntent().getStringExtra("callId").equals(incomingCallId)) {
                informationText.setVisibility(View.VISIBLE);
                informationText.setText("对方挂断电话");
                UCSCall.stopRinging(this);
                uiHandler.sendEmptyMessageDelayed(2, 1000);
                return;
            }
        } else {
            // Outgoing call: function controls stay hidden until ACTION_ANSWER. dialNumber is
            // replaced by userId, overriding whatever readIntentExtras picked, before the mode
            // message is sent to the robot.
            CameraWindow.show(this);
            answerButton.setVisibility(View.GONE);
            hangupButton.setVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.INVISIBLE);
            speakerSwitchButton.setVisibility(View.INVISIBLE);
            dialNumber = userId;
            sendDialRequest();
            informationText.setText("正在呼叫");
            localLayout.setVisibility(View.VISIBLE);
            remoteLayout.setVisibility(View.VISIBLE);
        }
        // Selects camera index 1 in both call directions; the switch button later toggles between
        // 0 and 1.
        UCSCall.switchCameraDevice(1, RotateType.DEFAULT);

        // Call controls stay inert until the ACTION_ANSWER broadcast makes them clickable again.
        muteButton.setClickable(false);
        videoToggleButton.setClickable(false);
        speakerButton.setClickable(false);
        speakerSwitchButton.setClickable(false);
        remoteLayout.setClickable(false);
        // performClick runs the answer branch of onClick even though the button is hidden. It
        // answers the call, stops the ringtone just started and turns the speaker off.
        if (inCall) {
            answerButton.performClick();
        }
        // The listener is only created here; onResume enables it and onPause and onDestroy disable
        // it, so it checks for null there.
        initOrientationListener();

        // Transient focus on the music stream for the length of the call; onDestroy abandons it.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Focus changes are ignored, so other apps regaining audio do not affect the call.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Only the call buttons and the local preview use the activity's onClick. When the robot
     * supports actions, the remote view gets its own expand/collapse listener, and the six
     * movement buttons share a press/release touch listener.
     */
    private void bindListeners() {
        muteButton.setOnClickListener(this);
        videoToggleButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        speakerSwitchButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        localLayout.setOnClickListener(this);
        if (!isNoAction) {
            // Each tap on the remote video flips the overlay between expanded and collapsed and
            // slides the action panels. The cached sizes below stay 0 until a layout pass has
            // measured the views, and are read again on the next tap while still 0.
            remoteLayout.setOnClickListener(new View.OnClickListener() {
                int lastActionsHeight;
                int lastHeadWidth;
                int lastFunctionWidth;

                boolean expanded;

                @Override
                public void onClick(View v) {
                    headActionsLayout.setVisibility(isDesktopRobot || isNoAction ? View.INVISIBLE : View.VISIBLE);
                    if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.BalanceCarRobot.getType() ||
                            device.getDeviceTypeID() == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.getType() ||
                            device.getDeviceTypeID() == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.getType()) {
                        actionsLayout.setVisibility(View.GONE);
                    } else {
                        actionsLayout.setVisibility(View.VISIBLE);
                    }
                    functionLayout.setVisibility(isMonitor ? View.INVISIBLE : View.VISIBLE);
                    // expanded is flipped inside the expression, so the hang-up and speaker-switch
                    // buttons show exactly when the panels slide in.
                    hangupButton.setVisibility((expanded = !expanded) ? View.VISIBLE : View.INVISIBLE);
                    speakerSwitchButton.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
                    if (lastActionsHeight == 0) {
                        lastActionsHeight = actionsLayout.getLayoutParams().height;
                    }
                    if (lastHeadWidth == 0) {
                        lastHeadWidth = headActionsLayout.getMeasuredWidth();
                    }
                    if (!isMonitor && lastFunctionWidth == 0) {
                        lastFunctionWidth = functionLayout.getMeasuredWidth();
                    }
                    // Expanding runs 1 to 0 over 600 ms, moving panels back to their rest
                    // position; collapsing runs 0 to 1. At 0.5, with a 200 px actions height, the
                    // movement panel sits 100 px down and the head panel half its width off the
                    // left edge.
                    ValueAnimator animator = ValueAnimator.ofFloat(expanded ?
                            new float[]{1.0f, 0.0f} :
                            new float[]{0.0f, 1.0f}).setDuration(600);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float percent = (Float) animation.getAnimatedValue();
                            com.nineoldandroids.view.ViewHelper.setTranslationY(actionsLayout, lastActionsHeight * percent);
                            com.nineoldandroids.view.ViewHelper.setTranslationX(headActionsLayout, -lastHeadWidth * percent);
                            if (!isMonitor) {
                                // The function bar slides right only outside monitor mode, where
                                // its width was cached.
                                com.nineoldandroids.view.ViewHelper.setTranslationX(functionLayout, lastFunctionWidth * percent);
                            }
                        }
                    });
                    animator.start();
                }
            });
            // Fires when ACTION_ANSWER calls setChecked(true), so the panels slide in when a call
            // connects even though the checkbox itself is hidden. Sizes are read on every frame
            // here rather than cached.
            actionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    headActionsLayout.setVisibility(isDesktopRobot || isNoAction ? View.INVISIBLE : View.VISIBLE);
                    if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.BalanceCarRobot.getType() ||
                            device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.getType() ||
                            device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.getType()) {
                        actionsLayout.setVisibility(View.GONE);
                    } else {
                        actionsLayout.setVisibility(View.VISIBLE);
                    }
                    ValueAnimator animator = ValueAnimator.ofFloat(isChecked ?
                            new float[]{1.0f, 0.0f} :
                            new float[]{0.0f, 1.0f}).setDuration(600);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float percent = (Float) animation.getAnimatedValue();
                            com.nineoldandroids.view.ViewHelper.setTranslationY(actionsLayout, actionsLayout.getLayoutParams().height * percent);
                            com.nineoldandroids.view.ViewHelper.setTranslationX(headActionsLayout, -headActionsLayout.getMeasuredWidth() * percent);
                        }
                    });
                    animator.start();
                }
            });
            // Press sends the start command and release or cancel sends the stop command.
            // Returning false lets the button still handle the touch for its pressed state.
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            sendActionCommand(v.getId(), true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            sendActionCommand(v.getId(), false);
                            break;
                    }
                    return false;
                }
            };

            taitouButton.setOnTouchListener(onTouchListener);
            ditouButton.setOnTouchListener(onTouchListener);
            leftButton.setOnTouchListener(onTouchListener);
            rightButton.setOnTouchListener(onTouchListener);
            upButton.setOnTouchListener(onTouchListener);
            downButton.setOnTouchListener(onTouchListener);
        }

        // The checkbox is never shown, but its change listener still drives the slide-in on
        // answer.
        actionCheckBox.setVisibility(View.GONE);
    }

    /**
     * Maps a button id and its pressed state (b) to a command string. Desktop robots get a
     * one-character direction whatever the state. Other robots get a movement word on press and 停止
     * on release. An unknown id leaves an empty command.
     */
    private void sendActionCommand(int id, boolean b) {
        String action = "";
        switch (id) {
            case R.id.btn_taitou:
                action = b ? "抬头" : "停止";
                break;
            case R.id.btn_ditou:
                action = b ? "低头" : "停止";
                break;
            case R.id.btn_left1:
                if (isDesktopRobot) {
                    action = "左";
                } else {
                    action = b ? "向左" : "停止";
                }
                break;
            case R.id.btn_right1:
                if (isDesktopRobot) {
                    action = "右";
                } else {
                    action = b ? "向右" : "停止";
                }
                break;
            case R.id.btn_up:
                if (isDesktopRobot) {
                    action = "上";
                } else {
                    action = b ? "前进" : "停止";
                }
                break;
            case R.id.btn_down:
                if (isDesktopRobot) {
                    action = "下";
                } else {
                    action = b ? "后退" : "停止";
                }
                break;
        }
        // In head mode the prefix is added to 停止 as well, so a release sends "TB停止".
        if (!wheelControlMode) {//头部控制模式增加前缀
            action = "TB" + action;
        }
        if (!isDesktopRobot && !isNoAction) {
            final String actionCmd = action;
            Runnable actionSender = InnerClassHelper.createProxyInnerClassInstance(this, new Runnable() {
                @Override
                public void run() {
                    Log.w("sendActionCmd", "发生动作指令:" + actionCmd);
                    // Addressing comes from the saved main IoT config: the token is the
                    // destination and the topic is the source.
                    IotConfig iotconfig = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
                    DataPackage dp = new DataPackage();
                    dp.setApi(Api.ExcuteActionGroupByName);
                    dp.setDestAddr(DataPackage.Address.create(iotconfig.token, false));
                    dp.setSrcAddr(DataPackage.Address.create(iotconfig.topic, false));
                    try {
                        // UTF-8 is a standard charset, so the content is always set here.
                        dp.content = actionCmd.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    iotManager.sendRequest(iotconfig, dp,
                            InnerClassHelper.createProxyInnerClassInstance(JiaYuanVideoMonitorActivity.this,
                            new IotRequest() {
                        @Override
                        public void onResult(boolean b, DataPackage dp) {
                            // The result is only logged; a failed send neither retries nor stops
                            // the 4800 ms repeat.
                            Log.w("sendActionCmd", getString(b ? R.string.tips_send_successed : R.string.tips_send_failed));
                        }
                    }));

                    mainHandler.postDelayed(this, 4800);//动作续命
                }
            });
            actionSender.run();
            // Clears every pending runnable on mainHandler, which holds only these command
            // repeats.
            mainHandler.removeCallbacksAndMessages(null);
            if (!"停止".equals(action)) {
                mainHandler.postDelayed(actionSender, 4800);//动作续命
            }
        } else {
            // Pass-through path: commands go only on release, so a desktop robot gets one
            // direction per tap, sent to the device serial number.
            if (!b) {
                final String actionCmd = action;

                UCSManager.sendTransData(device.SerialNumber,
                        new UCSTransStock() {
                            @Override
                            public String onTranslate() {
                                return actionCmd;
                            }
                        },
                        InnerClassHelper.createProxyInnerClassInstance(this, new OnSendTransRequestListener() {
                            @Override
                            public void onSuccess(String s, String s1) {
                                Log.w("sendActionCmd", "发送成功:" + actionCmd);
                            }

                            @Override
                            public void onError(int i, String s) {
                                Log.e("动作控制", "errorCode:" + i + ",errorMsg:" + s);
                            }
                        }));
            }
        }
    }

    /**
     * The head and movement panels start invisible and are revealed by the answer animation. The
     * checkbox is unchecked before its listener exists, so no animation runs here. isDesktopRobot
     * is already set by onCreate when these checks run.
     */
    private void initViews() {
        headActionsLayout = (ViewGroup) ViewUtils.findView(this, R.id.ll_head_actions);
        actionsLayout = (ViewGroup) ViewUtils.findView(this, R.id.rl_actions);
        headActionsLayout.setVisibility(View.INVISIBLE);
        actionsLayout.setVisibility(View.INVISIBLE);
        actionCheckBox = (CheckBox) ViewUtils.findView(this, R.id.checkboxs_action);
        actionCheckBox.setChecked(false);
        taitouButton = (Button) ViewUtils.findView(this, R.id.btn_taitou);
        ditouButton = (Button) ViewUtils.findView(this, R.id.btn_ditou);
        videoButton = (Button) ViewUtils.findView(this, R.id.btn_video);
        leftButton = (Button) ViewUtils.findView(this, R.id.btn_left1);
        rightButton = (Button) ViewUtils.findView(this, R.id.btn_right1);
        upButton = (Button) ViewUtils.findView(this, R.id.btn_up);
        downButton = (Button) ViewUtils.findView(this, R.id.btn_down);

        clientText = (TextView) findViewById(R.id.converse_client);
        informationText = (TextView) findViewById(R.id.converse_information);
        networkTimeLayout = (LinearLayout) findViewById(R.id.ll_video_network_time);
        networkImage = (ImageView) findViewById(R.id.converse_network);
        timeText = (TextView) findViewById(R.id.converse_time);
        speakerSwitchButton = (ImageButton) findViewById(R.id.converse_call_switch);
        remoteLayout = (LinearLayout) findViewById(R.id.remotelayout);
        localLayout = (LinearLayout) findViewById(R.id.locallayout);
        muteButton = (ImageButton) findViewById(R.id.converse_call_mute);
        videoToggleButton = (ImageButton) findViewById(R.id.converse_call_video);
        speakerButton = (ImageButton) findViewById(R.id.converse_call_speaker);
        answerButton = (ImageButton) findViewById(R.id.video_call_answer);
        hangupButton = (ImageButton) findViewById(R.id.video_call_hangup);
        //视频功能布局
        functionLayout = (LinearLayout) findViewById(R.id.ll_video_function);
        functionLayout.setVisibility(View.INVISIBLE);

        if (isDesktopRobot || isNoAction) {
            headActionsLayout.setVisibility(View.INVISIBLE);
        }

        // Balance-car, no-action Wi-Fi and common-version robots have no movement panel; GONE also
        // frees its layout space.
        if (VellezaConfig.getCurrentDevice().getDeviceTypeID() == VellezaConfig.SupportDeivceType.BalanceCarRobot.getType() ||
                VellezaConfig.getCurrentDevice().getDeviceTypeID() == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.getType() ||
                VellezaConfig.getCurrentDevice().getDeviceTypeID() == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.getType() ||
                isNoAction) {
            Log.d("TTT", "影藏操作控件");
            actionsLayout.setVisibility(View.GONE);
        }

        wheelControlMode = true;
        controlTypeImage = (ImageView) findViewById(R.id.iv_control_type_youbi);
        // Only YouBi robots can switch between wheel and head control, so the icon is shown just
        // for them.
        if (VellezaConfig.getCurrentDevice().getDeviceTypeID() == VellezaConfig.SupportDeivceType.YouBi_Robot.getType()) {
            controlTypeImage.setVisibility(View.VISIBLE);
        } else {
            controlTypeImage.setVisibility(View.GONE);
        }
        // Each tap swaps the icon, shows a toast and flips wheelControlMode, which later commands
        // read to add or skip the "TB" prefix.
        controlTypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wheelControlMode) {
                    //由轮控制换成头控制
                    controlTypeImage.setBackgroundResource(R.drawable.xm_youbi_head);
                    MyToast.showLoginToast(getApplicationContext(),"控制头部");
                    wheelControlMode = false;
                } else {
                    //由头控制换成轮控制
                    controlTypeImage.setBackgroundResource(R.drawable.xm_youbi_wheel);
                    MyToast.showLoginToast(getApplicationContext(),"控制车轮");
                    wheelControlMode = true;
                }

            }
        });
    }

    /**
     * Copies launch extras into fields. call_phone wins over phoneNumber as the dialled number. A
     * non-empty number replaces userName with the contact title, and the header shows that name or
     * falls back to the number.
     */
    private void readIntentExtras() {
        isMonitor = getIntent().getBooleanExtra("isMonitor", false);
        if (getIntent().hasExtra("inCall")) {
            inCall = getIntent().getBooleanExtra("inCall", false);
        }
        if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
        }
        if (getIntent().hasExtra("call_phone")) {
            callPhone = getIntent().getStringExtra("call_phone");
        }
        if (getIntent().hasExtra("userName")) {
            this.userName = getIntent().getStringExtra("userName");
        }
        if (getIntent().hasExtra("phoneNumber")) {
            this.dialNumber = getIntent().getStringExtra("phoneNumber");
        }
        if (getIntent().hasExtra("call_phone")) {
            this.dialNumber = getIntent().getStringExtra("call_phone");
            CustomLog.v("dialing phone :" + dialNumber);
        } else if (getIntent().hasExtra("phoneNumber")) {
            this.dialNumber = getIntent().getStringExtra("phoneNumber");
        }
        if (dialNumber != null) {
            if (dialNumber.length() > 0) {
                userName = ContactTools.getConTitle(dialNumber);
            }
        }
        if (userName != null && !"".equals(userName)) {
            clientText.setText(userName);
        } else {
            clientText.setText(dialNumber);
        }
        if (getIntent().hasExtra("call_type")) {
            callType = getIntent().getIntExtra("call_type", -1);
            // Type 5 shows 视频同振中 and dials userId.
            if (callType == 5) {
                clientText.setText("视频同振中");
                dialNumber = userId;
            }
        }
    }

    /**
     * 方法描述：发送拨打电话的请求
     */
    private void sendDialRequest() {
        // The robot is sent its mode as "[slilent:]=true" or "=false" before any call is placed.
        // The dial broadcast goes only after that send succeeds, carrying the call_type extra as
        // type, or 3 when absent. A failure shows a toast and closes the screen after 100 ms.
        UCSManager.sendTransData(device.SerialNumber,
                new UCSTransStock() {
                    @Override
                    public String onTranslate() {
                        String modeString = String.format("[slilent:]=%s", isMonitor);
                        return modeString;
                    }
                },
                InnerClassHelper.createProxyInnerClassInstance(new OnSendTransRequestListener() {

                    @Override
                    public void onSuccess(String s, String s1) {
                        Log.e("dial", "透传消息发送成功!!");

                        if (dialNumber != null && dialNumber.length() > 0) {
                            UCSCall.setSpeakerphone(JiaYuanVideoMonitorActivity.this, false);
                            if (getIntent().hasExtra("call_type")) {
                                sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL)
                                        .putExtra("call_uid", dialNumber)
                                        .putExtra("type", getIntent().getIntExtra("call_type", -1)));
                            } else {
                                sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL)
                                        .putExtra("call_uid", dialNumber)
                                        .putExtra("type", 3));
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e("dial", "透传消息发送失败!!!");
                        ToastUtils.showToast(JiaYuanVideoMonitorActivity.this, "连接断开");
                        uiHandler.sendEmptyMessageDelayed(2, 100);
                    }
                })
        );
    }

    /**
     * Runs on the thread that builds the activity. What values: 0 refreshes video views, 1 closes
     * the background camera unless closing, 2 closes every camera and finishes, and 3 updates the
     * signal icon from arg1.
     */
    private Handler uiHandler = new Handler() {

        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    CustomLog.i("Video status refresh begin....");
                    // During a call, remote-only mode keeps just the remote view. Otherwise a
                    // non-empty obj (onResume sends "onResume") refreshes only the background
                    // camera, and an empty obj refreshes all. Before a call only the local preview
                    // is refreshed.
                    if (inCall || answered) {
                        if (remoteCameraMode) {
                            UCSCall.switchVideoMode(UCSCameraType.REMOTECAMERA);
                        } else {
                            videoToggleButton.setBackgroundResource(R.drawable.converse_video);
                            if (TextUtils.isEmpty((CharSequence) msg.obj)) {
                                UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.FULLSCREEN);
                            } else {
                                UCSCall.refreshCamera(UCSCameraType.BACKGROUNDCAMERA, UCSFrameType.FULLSCREEN);
                            }
                        }
                    } else {
                        UCSCall.refreshCamera(UCSCameraType.LOCALCAMERA, UCSFrameType.FULLSCREEN);
                    }
                    CustomLog.i("Video status refresh end....");
                    break;
                case 1:
                    if (!closing) {
                        UCSCall.closeCamera(UCSCameraType.BACKGROUNDCAMERA);
                        CustomLog.v("Video status close ....");
                    }
                    break;
                case 2:
                    // Set before closing so any later message 1 skips its own close. Exceptions
                    // from the SDK are caught so finish() still runs.
                    closing = true;
                    try {
                        UCSCall.closeCamera(UCSCameraType.ALL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                    break;

                case 3:
                    // Quality 0, 1 and 10 show full signal, 2 and 3 step down, and 4 shows none.
                    // Any other value leaves the icon unchanged.
                    int videoQuality = msg.arg1;
                    switch (videoQuality) {
                        case 0:
                        case 1:
                            networkImage
                                    .setBackgroundResource(R.drawable.video_signal3);
                            break;
                        case 2:
                            networkImage
                                    .setBackgroundResource(R.drawable.video_signal2);
                            break;
                        case 3:
                            networkImage
                                    .setBackgroundResource(R.drawable.video_signal1);
                            break;
                        case 4:

                            networkImage
                                    .setBackgroundResource(R.drawable.video_signal0);
                            break;
                        case 10:
                            networkImage
                                    .setBackgroundResource(R.drawable.video_signal3);
                            break;
                    }
                    break;
            }
        }

        ;
    };
    /**
     * Bound to the main looper and used only for the repeating robot commands; onDestroy clears
     * it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    ArrayList<Long> frameTimestamps = new ArrayList<>();
    /**
     * Frame i spans videoData from frameOffsets[i] up to frameOffsets[i + 1], so n frames need n +
     * 1 offsets.
     */
    private int[] frameOffsets = new int[10000];
    private int frameCount = 0;
    Timer frameTimer = new Timer();
    /**
     * Starts at one byte and grows to the largest frame copied so far; smaller frames reuse it.
     */
    byte[] frameBuffer = new byte[1];
    int frameIndex = 0;
    // 把外部采集的视频帧逐帧送入通话
    TimerTask frameTask = new TimerTask() {
        @Override
        public void run() {
            // A frame from offset 100 to 612 needs 512 bytes; the buffer is reallocated only when
            // it is shorter than that.
            if (frameBuffer.length < frameOffsets[frameIndex + 1] - frameOffsets[frameIndex]) {
                frameBuffer = new byte[frameOffsets[frameIndex + 1] - frameOffsets[frameIndex]];
            }
            for (int i = frameOffsets[frameIndex]; i < frameOffsets[frameIndex + 1]; i++) {
                frameBuffer[i - frameOffsets[frameIndex]] = videoData[i];
            }
            // Frames are fed to the call only once more than 10 are loaded and the SDK reports
            // external capture.
            if (frameCount > 10 && UCSCall.getVideoExternCapture()) {
                UCSCall.VideoIncomingFrame(frameBuffer, frameOffsets[frameIndex + 1] - frameOffsets[frameIndex]);
            }
            frameIndex++;
            // With 20 frames, indexes 0 to 15 play and then the loop restarts at 0; the last four
            // are skipped.
            if (frameIndex >= frameCount - 4) {
                frameIndex = 0;
            }
        }
    };
    private byte[] videoData;


    /**
     * Built through InnerClassHelper like the other callbacks and registered in onCreate. Every
     * branch runs on the main thread, so it can touch views directly.
     */
    private BroadcastReceiver callStateReceiver = InnerClassHelper.createProxyInnerClassInstance(true, this, new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UIDfineAction.ACTION_DIAL_STATE)) {
                int state = intent.getIntExtra("state", 0);
                CustomLog.i("VIDEO_CALL_STATE:" + state);
                // Known codes show their text from UIDfineAction.dialState; 300226 also swaps the
                // timer bar for the message line.
                if (UIDfineAction.dialState.keySet().contains(state)) {
                    if (state == 300226) {
                        networkTimeLayout.setVisibility(View.GONE);
                        informationText.setVisibility(View.VISIBLE);
                    }

                    informationText.setText(UIDfineAction.dialState.get(state));
                }
                // These end states stop the call ringtone and close the screen 1 s later.
                if (state == 300213
                        || state == 300225
                        || state == 300226
                        || state == 300248
                        || state == 300227
                        || state == 300228
                        || state == 300261) {

                    UCSCall.stopCallRinging(JiaYuanVideoMonitorActivity.this);

                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                } else if ((state >= 300210
                        && state <= 300260
                        && state != 300221
                        && state != 300222
                        && state != 300247)
                        || state == 300221) {

                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                }


                if (!inCall) {
                    // For outgoing calls 300247 refreshes the local preview and keeps the screen
                    // open.
                    if (state == 300247) {
                        UCSCall.refreshCamera(UCSCameraType.LOCALCAMERA, UCSFrameType.FULLSCREEN);
                    }
                }
                // 300318 means no network: the message is shown, ringing stops and the screen
                // closes after 1 s.
                if (state == 300318) {
                    informationText.setText("当前处于无网络状态");
                    UCSCall.stopRinging(JiaYuanVideoMonitorActivity.this);

                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                }
            } else if (intent.getAction().equals(UIDfineAction.ACTION_ANSWER)) {
                if (callType == 5) {
                    clientText.setText("同振通话中");
                }
                // Volume keys now control the call stream. The speaker is forced off with its icon
                // reset, and both ringtones stop.
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                informationText.setVisibility(View.GONE);
                networkTimeLayout.setVisibility(View.VISIBLE);
                answered = true;
                UCSCall.setSpeakerphone(JiaYuanVideoMonitorActivity.this, false);
                (isMonitor ? speakerSwitchButton : speakerButton).setBackgroundResource(R.drawable.converse_speaker);
                UCSCall.stopCallRinging(JiaYuanVideoMonitorActivity.this);
                UCSCall.stopRinging(JiaYuanVideoMonitorActivity.this);

                localLayout.setVisibility(View.VISIBLE);
                remoteLayout.setVisibility(View.VISIBLE);

                muteButton.setVisibility(View.VISIBLE);
                videoToggleButton.setVisibility(View.VISIBLE);
                speakerButton.setVisibility(View.VISIBLE);
                speakerSwitchButton.setVisibility(View.VISIBLE);
                // The microphone starts muted when the call connects; the mute button unmutes it.
                UCSCall.setMicMute(true);
                if (!isMonitor) {
                    functionLayout.setVisibility(View.VISIBLE);
                }
                answerButton.setVisibility(View.GONE);
                // Triggers the checkbox listener, which slides the action panels in.
                actionCheckBox.setChecked(true);
                callConnected = true;
                // Video is set up only if the preview is not already running. Outgoing monitor
                // calls close every camera, then switch to remote-only after 500 ms. Other
                // outgoing calls show both views, and incoming calls use message 0.
                if (!UCSCall.isCameraPreviewStatu(JiaYuanVideoMonitorActivity.this)) {
                    if (!inCall) {
                        if (isMonitor){
                            UCSCall.closeCamera(UCSCameraType.ALL);
                            Schedulers.mainScheduler.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UCSCall.switchVideoMode(UCSCameraType.REMOTECAMERA);
                                }
                            },500);
                        }else {
                            UCSCall.switchVideoMode(UCSCameraType.ALL);
                        }
                    } else {
                        uiHandler.sendEmptyMessage(0);
                    }
                }

                SimpleDateFormat current = new SimpleDateFormat("yyyy:MM:dd-HH:mm");
                callStartTime = current.format(new Date());

                // Re-enables the controls disabled in onCreate now that the call is live.
                muteButton.setClickable(true);
                videoToggleButton.setClickable(true);
                speakerButton.setClickable(true);
                speakerSwitchButton.setClickable(true);
                remoteLayout.setClickable(true);
            } else if (intent.getAction().equals(UIDfineAction.ACTION_CALL_TIME)) {
                callTimer = intent.getStringExtra("timer");
                if (timeText != null) {
                    timeText.setText(callTimer);
                }
            } else if (intent.getAction().equals(UIDfineAction.ACTION_NETWORK_STATE)) {
                // Network quality is forwarded as message 3 with the state in arg1, so the icon is
                // updated by the handler.
                Message msg = uiHandler.obtainMessage();
                msg.what = 3;
                msg.arg1 = intent.getIntExtra("state", 0);
                msg.obj = intent.getStringExtra("videomsg");
                uiHandler.sendMessageDelayed(msg, 0);
            } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

                // Plugging a headset in mid-call remembers whether the speaker was on and then
                // turns it off. Unplugging turns it back on only if it was on before.
                if (intent.getIntExtra("state", 0) == 1 && callConnected) {// headset plugged in
                    CustomLog.e("Speaker false");
                    (isMonitor ? speakerSwitchButton : speakerButton).setBackgroundResource(R.drawable.converse_speaker);
                    speakerWasOn = UCSCall.isSpeakerphoneOn(JiaYuanVideoMonitorActivity.this);
                    UCSCall.setSpeakerphone(JiaYuanVideoMonitorActivity.this, false);
                } else if (intent.getIntExtra("state", 0) == 0 && callConnected) {// headset
                    CustomLog.e("headset unplug");
                    if (speakerWasOn) {
                        CustomLog.e("Speaker true");
                        (isMonitor ? speakerSwitchButton : speakerButton).setBackgroundResource(R.drawable.converse_speaker_down);
                        UCSCall.setSpeakerphone(JiaYuanVideoMonitorActivity.this, true);
                    }
                }
            } else if (intent.getAction().equals(UIDfineAction.ACTION_NET_ERROR_KICKOUT)) {
                // Only records the kick-out; onPause then stops closing the background camera.
                kickedOut = true;
            }
        }

        ;
    });

    private void initEmptyHook() {
    }

    /**
     * Clears the render windows the SDK keeps in its static parameters and has the helper release
     * watched static fields on the SDK classes. It then records the call, restores key sounds and
     * tears down the receiver, listener, focus and repeating commands.
     */
    @Override
    protected void onDestroy() {

        if (UGoAPIParam.ugoApiParam != null && UGoAPIParam.ugoApiParam.videoRenderConfig != null) {
            UGoAPIParam.ugoApiParam.videoRenderConfig.pWindowLocal = null;
            UGoAPIParam.ugoApiParam.videoRenderConfig.pWindowRemote = null;
        }
        ThirdPartySDKStaticFieldReleaseHelper.releaseWatchedClassStaticFields(UCSCall.class);
        ThirdPartySDKStaticFieldReleaseHelper.releaseWatchedClassStaticFields(VideoCaptureAndroid.class);
        ThirdPartySDKStaticFieldReleaseHelper.releaseWatchedClassStaticFields("com.ucsrtctcp.UCSManager");

        CustomLog.v("1 onDestroy callback....");
        CameraWindow.dismiss();
        // Type-5 calls write no record. Otherwise an incoming unanswered call is type 2, an
        // outgoing unanswered one type 3 and an answered one type 1.
        if (!(getIntent().hasExtra("call_type") && getIntent().getIntExtra("call_type", -1) == 5)) {
            if (inCall && !answered) {
                addCallRecord(2,
                        inCall,
                        userName,
                        dialNumber,
                        callPhone,
                        2,
                        callStartTime,
                        callTimer);
            } else if (!inCall && !answered) {
                addCallRecord(3,
                        inCall,
                        userName,
                        dialNumber,
                        callPhone,
                        2,
                        callStartTime,
                        callTimer);
            } else {
                addCallRecord(1,
                        inCall,
                        userName,
                        dialNumber,
                        callPhone,
                        2,
                        callStartTime,
                        callTimer);
            }
        }

        // Key sounds are re-enabled only if onCreate turned them off.
        if (soundEffectsSetting == 1) {

            Settings.System.putInt(getContentResolver(),
                    Settings.System.SOUND_EFFECTS_ENABLED, 1);
            audioManager.loadSoundEffects();
        }

        // Delayed close of the background camera; it is skipped when message 2 already set
        // closing.
        uiHandler.sendEmptyMessageDelayed(1, 100);
        UCSCall.stopRinging(JiaYuanVideoMonitorActivity.this);
        UCSCall.stopCallRinging(JiaYuanVideoMonitorActivity.this);
        unregisterReceiver(callStateReceiver);
        if (orientationListener != null) {
            orientationListener.disable();
        }
        audioManager.abandonAudioFocus(this);
        // Stops any robot command still repeating every 4800 ms.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.w("onKeyDown()", "===========onKeyDown============");
        // Back is consumed and routed through message 2, so the cameras close and finish() hangs
        // up before the screen goes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            uiHandler.sendEmptyMessageDelayed(2, 100);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        CustomLog.v("1 onResume callback....");
        // Later resumes refresh video with obj "onResume", which limits an in-call refresh to the
        // background camera.
        if (!firstResume) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            msg.obj = "onResume";
            uiHandler.sendMessage(msg);
        } else {
            firstResume = false;

        }
        if (orientationListener != null) {
            orientationListener.enable();
        }
        super.onResume();
    }

    @Override
    protected void onRestart() {
        CustomLog.v("1 onRestart callback....");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        CustomLog.v("1 onpause callback....");
        // Leaving the screen closes the background camera unless the session was kicked out.
        if (!kickedOut) {
            uiHandler.sendEmptyMessage(1);
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onPause();
    }

    @Override
    public void finish() {
        LoginConfig.saveCurrentCall(this, 0);
        UCSCall.stopRinging(this);
        UCSCall.hangUp("");
        sendBroadcast(new Intent(UIDfineAction.ACTION_CALL_STOP_RECALL_TIMER).putExtra("isStopRecall", true));
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Besides muting, this button saves a remote-camera snapshot named with a
            // yyyyMMddHHmmss timestamp to the SD card path.
            case R.id.converse_call_mute:
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String fileName = "remote_10000000000_" + dateFormat.format(new Date()) + ".jpg";
                UCSCall.videoCapture(UCSCameraType.REMOTECAMERA,
                        fileName,
                        FileTools.getSdCardFilePath());

                // The icon is set from the state before the toggle: a muted mic shows the unmuted
                // icon and is then unmuted.
                if (UCSCall.isMicMute()) {
                    muteButton.setBackgroundResource(R.drawable.converse_mute);
                } else {
                    muteButton.setBackgroundResource(R.drawable.converse_mute_down);
                }
                UCSCall.setMicMute(!UCSCall.isMicMute());
                break;
            case R.id.converse_call_video:
                // Alternates between both views and remote-only; message 0 reads the same flag to
                // restore the mode after a refresh.
                if (remoteCameraMode) {
                    remoteCameraMode = false;
                    videoToggleButton.setBackgroundResource(R.drawable.converse_video);
                    UCSCall.switchVideoMode(UCSCameraType.ALL);
                } else {
                    remoteCameraMode = true;
                    videoToggleButton.setBackgroundResource(R.drawable.converse_video_down);
                    UCSCall.switchVideoMode(UCSCameraType.REMOTECAMERA);
                }
                break;
            case R.id.converse_call_speaker:
                // Sets the icon for the state it is about to switch to, then flips the speaker.
                if (UCSCall.isSpeakerphoneOn(this)) {
                    speakerButton.setBackgroundResource(R.drawable.converse_speaker);
                } else {
                    speakerButton.setBackgroundResource(R.drawable.converse_speaker_down);
                }
                UCSCall.setSpeakerphone(this, !UCSCall.isSpeakerphoneOn(this));
                break;
            case R.id.converse_call_switch:
                // In monitor mode this button toggles the speaker; otherwise it swaps camera 0 and
                // 1.
                if (isMonitor) {
                    if (UCSCall.isSpeakerphoneOn(this)) {
                        speakerSwitchButton.setBackgroundResource(R.drawable.converse_speaker);
                    } else {
                        speakerSwitchButton.setBackgroundResource(R.drawable.converse_speaker_down);
                    }
                    UCSCall.setSpeakerphone(this, !UCSCall.isSpeakerphoneOn(this));
                } else {
                    CustomLog.e("当前摄像头：" + UCSCall.getCurrentCameraIndex());
                    if (UCSCall.getCurrentCameraIndex() == 0) {
                        UCSCall.switchCameraDevice(1, RotateType.DEFAULT);
                    } else {
                        UCSCall.switchCameraDevice(0, RotateType.DEFAULT);
                    }
                }
                break;
            case R.id.video_call_answer:
                CustomLog.v("接通电话");
                informationText.setVisibility(View.GONE);
                networkTimeLayout.setVisibility(View.VISIBLE);
                answered = true;
                UCSCall.stopRinging(this);
                // Answers, stops the ringtone and turns the speaker off. The rest of the in-call
                // UI appears when ACTION_ANSWER arrives.
                UCSCall.answer("");
                UCSCall.setSpeakerphone(this, false);
                break;
            case R.id.video_call_hangup:  //界面挂断电话 取消呼叫
                CustomLog.v("界面挂断电话");
                UCSCall.stopRinging(this);
                UCSCall.hangUp("");
                sendBroadcast(new Intent(UIDfineAction.ACTION_CALL_STOP_RECALL_TIMER).putExtra("isStopRecall", true));
                // Hangs up at once and closes 1 s later through message 2, whose finish() hangs up
                // again.
                uiHandler.sendEmptyMessageDelayed(2, 1000);
                break;
            case R.id.remotelayout:
                toggleControlPanel();
                break;
            default:
                break;
        }

    }

    /**
     * The function bar's current visibility decides both directions, so the speaker-switch and
     * hang-up buttons always end up matching it.
     */
    private void toggleControlPanel() {
        if (functionLayout.getVisibility() == View.VISIBLE) {

            functionLayout.setVisibility(View.INVISIBLE);// 视频功能布局 设置不可见
            speakerSwitchButton.setVisibility(View.INVISIBLE);
            hangupButton.setVisibility(View.INVISIBLE);// 挂断布局 设置不可见
        } else {

            functionLayout.setVisibility(View.VISIBLE);// 视频功能布局 设置可见
            speakerSwitchButton.setVisibility(View.VISIBLE);// 切换摄像头布局设置可见
            hangupButton.setVisibility(View.VISIBLE);// 挂断布局 设置可见

        }
    }


    /**
     * The listener reacts to nothing; it only exists to be enabled and disabled with the
     * activity's lifecycle.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
            }
        };

    }

}
