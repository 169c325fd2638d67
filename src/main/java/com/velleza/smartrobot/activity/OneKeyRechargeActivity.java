/*
 * Drives a one-key recharge screen that polls a robot's battery over the IoT link and animates the
 * charging sequence. While the screen is resumed and a current device exists, a single-thread
 * timer calls refreshSteeringEngineData every 15 seconds. That method sends a battery-capacity
 * read and maps the reply's status bits and percentage onto charging, chargePileFound and the
 * screen state. setLastIndex turns a state number into visuals: the robot slide, the socket rise,
 * the circle and flower frame animations and the gradient text toggle. Taps on the electricity
 * container send enter or exit action commands, and a successful send triggers a fresh read.
 */
package com.velleza.smartrobot.activity;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.coorchice.library.SuperTextView;
import com.coorchice.library.SuperTextView.Adjuster.Opportunity;
import com.coorchice.library.SuperTextView.ShaderMode;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.VellezaConfig.Config;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.ByteUtils;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.DataPackage.Address;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.iot.SteeringEngineProtocol;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OneKeyRechargeActivity extends BaseActivity {
    private View electricityContainer,offlineView,socketView,statusView,robotView;
    private SuperTextView electricityText,tipsText,percentText;
    /**
     * Created in startTimer3 and shut down and cleared in stopTimer3, so at most one polling
     * executor exists per resume cycle.
     */
    private ScheduledThreadPoolExecutor timer = null;
    private String actionFormat="[action:]=%s";
    /**
     * -1[offline];0[idle];1[toCharge];2[enterSocket];3[charging]
     */
    private int state;
    /**
     * Height given to the flower status view, computed once in the first global layout pass.
     */
    private int statusHeight;
    /**
     * Counts consecutive failed battery reads; it is reset on any success and on reaching two.
     */
    private int failCount;
    private AnimationDrawable flowerAnimation;
    private AnimationDrawable circleAnimation;
    /**
     * Set from the charge bits of the last battery reply. While it is true, taps cannot leave the
     * charging screen and onButtonClick does nothing.
     */
    private boolean charging;
    /**
     * Pixel distances of 144dp and 76.6dp, used to park the robot just off the left edge and the
     * socket below its final place.
     */
    private int robotOffset;
    private int socketOffset;
    /**
     * Repeating robot slide, built on the first entry to state 1 and reused afterwards; each
     * cancel snaps the robot back off-screen.
     */
    private ObjectAnimator animator;
    /**
     * True once a reply carries the 0x08 status bit while not charging. It enables the exit tap
     * and arms the pile-lost toast.
     */
    private boolean chargePileFound;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.one_key_recharge);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setBackgroundResource(R.drawable.nav_jiayuan);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Steps the screen one state forward per press: offline to idle, idle to-charge, to-charge to
     * enter-socket, and enter-socket to charging. State 3 and any other value leave it unchanged,
     * and nothing happens while charging is set.
     */
    @Override
    public void onButtonClick(View v) {
        Button btn = (Button) v;
        if (charging) {
            return;
        }

        if (state == -1) {
            setLastIndex(0);
        }else if (state == 0) {
            setLastIndex(1);
        }else if (state == 1) {
            setLastIndex(2);
        }else if (state == 2) {
            setLastIndex(3);
        }
    }
    /**
     * Builds the view tree, sizes the circle area from the screen width, prepares both frame
     * animations and wires the tap handler, then applies the idle state.
     */
    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_one_key_recharge);
        initToolbar2();

        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));

        electricityContainer = ViewUtils.findView(this, R.id.container_electricity);
        offlineView = ViewUtils.findView(this, R.id.view_device_offline);
        electricityText = (SuperTextView) ViewUtils.findView(this, R.id.tv_electricity_percent);
        tipsText = (SuperTextView) ViewUtils.findView(this, com.velleza.robot.mandi.R.id.tv_tips);
        percentText = (SuperTextView) ViewUtils.findView(this, R.id.tv_percent);
        socketView = ViewUtils.findView(this, R.id.view_charage_socket);
        statusView = ViewUtils.findView(this, R.id.view_charage_status);
        robotView = ViewUtils.findView(this, R.id.view_robot);

        // One shared adjuster draws all three texts, so its cached shader is sized by whichever
        // text draws first, and gradientEnabled switches the gradient for all three at once.
        electricityText.addAdjuster(gradientAdjuster);
        tipsText.addAdjuster(gradientAdjuster);
        percentText.addAdjuster(gradientAdjuster);

        robotOffset = DensityUtils.dp2px(activity, 144);
        socketOffset = DensityUtils.dp2px(activity, 76.6f);
        screenWidth = VellezaConfig.getConfig(Config.ScreenWidth, Integer.class);
        ((ViewGroup.MarginLayoutParams) robotView.getLayoutParams()).leftMargin = 0;
        ((ViewGroup.MarginLayoutParams) socketView.getLayoutParams()).bottomMargin = 0;
        // Margins are zeroed so translation alone places the views. The robot starts one
        // robotOffset left of its origin and the socket one socketOffset below, matching the start
        // values of the animators in setLastIndex.
        ViewHelper.setTranslationX(robotView, -robotOffset);
        ViewHelper.setTranslationY(socketView, socketOffset);

        Resources r = getResources();
        // Five 500 ms frames that loop every 2.5 s, used as the circle background in states 2 and
        // 3.
        circleAnimation = new AnimationDrawable();
        circleAnimation.setOneShot(false);
        circleAnimation.addFrame(r.getDrawable(R.drawable.quan01), 500);
        circleAnimation.addFrame(r.getDrawable(R.drawable.quan02), 500);
        circleAnimation.addFrame(r.getDrawable(R.drawable.quan03), 500);
        circleAnimation.addFrame(r.getDrawable(R.drawable.quan04), 500);
        circleAnimation.addFrame(r.getDrawable(R.drawable.quan05), 500);

        // Nine 250 ms frames that loop, shown behind the status view while charging.
        flowerAnimation = new AnimationDrawable();
        flowerAnimation.setOneShot(false);
        flowerAnimation.addFrame(r.getDrawable(R.drawable.hua_1), 250);
        flowerAnimation.addFrame(r.getDrawable(R.drawable.hua_2), 250);
        flowerAnimation.addFrame(r.getDrawable(R.drawable.hua_3), 250);
        flowerAnimation.addFrame(r.getDrawable(R.drawable.hua_4), 250);
        flowerAnimation.addFrame(r.getDrawable(R.drawable.hua_5), 250);
        flowerAnimation.addFrame(r.getDrawable(R.drawable.hua_6), 250);
        flowerAnimation.addFrame(r.getDrawable(R.drawable.hua_7), 250);
        flowerAnimation.addFrame(r.getDrawable(R.drawable.hua_8), 250);
        flowerAnimation.addFrame(r.getDrawable(R.drawable.hua_9), 250);

        statusView.setBackgroundDrawable(flowerAnimation);

        // The offline view becomes five eighths of the screen width, and the container scales by
        // the same factor. For example, screenWidth 1080 gives width 675; an offline view laid out
        // at 500 px gives factor 1.35, so a 500 by 520 container becomes 675 by 702. The factor
        // must be read before the offline width is overwritten below.
        int width = screenWidth * 5 / 8;
        float factor = width*1F/offlineView.getLayoutParams().width;
        electricityContainer.getLayoutParams().width *= factor;
        electricityContainer.getLayoutParams().height *= factor;
        offlineView.getLayoutParams().width = width;
        offlineView.getLayoutParams().height = width;

        // Vertically centres the percentage text in the circle, taking the block as one
        // electricity line plus two percent-text heights. Width 675 with text sizes 120 and 40
        // gives topMargin (675 - 200) / 2, truncated to 237.
        float textHeight = electricityText.getTextSize() + percentText.getTextSize()*2;
        ((ViewGroup.MarginLayoutParams) electricityText.getLayoutParams()).topMargin = (int) ((width-textHeight)/2);

        // Runs after layout, so the container's screen position and measured height are real. Take
        // a 1920 px screen, a container at y 400 with height 600, and 52dp equal to 156 px: the
        // status view gets 1920 - 1000 - 156 + 48 = 812 px.
        electricityContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] position = new int[2];
                electricityContainer.getLocationOnScreen(position);
                int screenHeight = VellezaConfig.getConfig(Config.ScreenHeight, Integer.class);
                statusHeight = screenHeight-(position[1]+electricityContainer.getMeasuredHeight())-DensityUtils.dp2px(activity, 52)+48;
                statusView.getLayoutParams().height = statusHeight;

                // The listener removes itself after the first pass so the height is computed once;
                // below API 16 only the older method name exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    electricityContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    electricityContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Tap behaviour depends on state. Offline retries a battery read, and idle sends the enter
        // action and starts the robot slide. Any other state sends the exit action only when a
        // pile has been found and charging is not set; while charging, a toast explains why
        // leaving is refused.
        electricityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == -1) {
                    refreshSteeringEngineData(null);
                }else if (state == 0) {
                    sendChargeAction(true);
                    setLastIndex(1);
                }else{
                    if (charging) {
                        ToastUtils.showCenteredToast(activity,R.string.tips_charging_not_exit);
                        return;
                    }
                    if (chargePileFound) {
                        sendChargeAction(false);
                        setLastIndex(0);
                    }
                }
            }
        });

        // Index 0 bypasses the same-state check, so the idle visuals are applied even though state
        // already starts at 0.
        setLastIndex(0);
    }

    int screenWidth;
    /**
     * Read by the gradient adjuster on each draw; each change is followed by invalidating the
     * percent text so it redraws with the new setting.
     */
    private boolean gradientEnabled;
    /**
     * Applies the visuals for a state, then records it. Repeating the current state is ignored,
     * except for 0, which always resets the screen; the guard compares against state before it is
     * overwritten at the end.
     */
    private void setLastIndex(int index) {
        if (state == index && index != 0) {
            return;
        }

        switch (index) {
            case 0:
                // Idle: stop the robot slide, drop the socket back down, hide the charging visuals
                // and show the offline picture with the default tip.
                gradientEnabled = false;
                percentText.invalidate();
                if (animator != null) {
                    animator.cancel();
                }
                ViewHelper.setTranslationY(socketView, socketOffset);
                statusView.setVisibility(View.GONE);
                offlineView.setVisibility(View.VISIBLE);
                electricityContainer.setBackgroundDrawable(null);
                tipsText.setText(R.string.one_key_recharge);
                flowerAnimation.stop();
                circleAnimation.stop();
                break;
            case 1:
                gradientEnabled = false;
                // The robot slides from off-screen left to past the right edge, a distance of
                // screenWidth plus twice robotOffset, in 3 s with acceleration. It repeats until
                // cancelled.
                if (animator == null) {
                    animator = ObjectAnimator.ofFloat(robotView, "translationX",new float[]{-robotOffset,robotOffset+screenWidth})
                            .setDuration(3000);
                    animator.setInterpolator(new AccelerateInterpolator());
                    // -1: repeat without end
                    animator.setRepeatCount(-1);
                    animator.setRepeatMode(-1);
                    animator.addListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Cancelling is the only way this endless animator stops, so the robot
                            // is put back off-screen whenever another state cancels it.
                            ViewHelper.setTranslationX(robotView, -robotOffset);
                        }
                    });
                }
                percentText.invalidate();
                animator.start();
                statusView.setVisibility(View.GONE);
                offlineView.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.cancel_charging);
                electricityContainer.setBackgroundDrawable(null);
                break;
            case 2:
                // Enter-socket: start the circle frames, stop the robot, and raise the socket from
                // socketOffset to 0 over 1.3 s.
                gradientEnabled = true;
                percentText.invalidate();
                electricityContainer.setBackgroundDrawable(circleAnimation);
                offlineView.setVisibility(View.GONE);
                if (animator != null) {
                    animator.cancel();
                }
                circleAnimation.start();
                ObjectAnimator socketAnimator = ObjectAnimator.ofFloat(socketView, "translationY",new float[]{socketOffset,0.0F});
                socketAnimator.setDuration(1300);
                socketAnimator.setInterpolator(new AccelerateInterpolator());
                socketAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Moves on to charging only if no other state was set during the rise and
                        // the activity has not been destroyed, since onDestroy nulls
                        // flowerAnimation.
                        if (state == 2 && flowerAnimation != null) {
                            setLastIndex(3);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                    }
                });
                socketAnimator.start();
                break;
            case 3:
                // Charging: each frame animation is started only if it is not already running,
                // since entering from state 2 leaves the circle going. The socket is pinned at 0
                // in case the rise was skipped.
                gradientEnabled = true;
                percentText.invalidate();
                tipsText.setText(R.string.charging);
                electricityContainer.setBackgroundDrawable(circleAnimation);
                offlineView.setVisibility(View.GONE);
                if (animator != null) {
                    animator.cancel();
                }
                statusView.setVisibility(View.VISIBLE);
                if (!flowerAnimation.isRunning()) {
                    flowerAnimation.start();
                }
                if (!circleAnimation.isRunning()) {
                    circleAnimation.start();
                }
                ViewHelper.setTranslationY(socketView,0);
                break;
            case -1:
                // Offline: reset both moving views, show 00 as the percentage and display the
                // offline tip.
                gradientEnabled = false;
                if (animator != null) {
                    animator.cancel();
                }
                ViewHelper.setTranslationX(robotView, -robotOffset);
                ViewHelper.setTranslationY(socketView, socketOffset);
                statusView.setVisibility(View.GONE);
                electricityContainer.setBackgroundDrawable(null);
                showBatteryPercent(0);
                tipsText.setText(R.string.tips_device_offline_recharage);
                percentText.invalidate();
                offlineView.setVisibility(View.VISIBLE);
                flowerAnimation.stop();
                circleAnimation.stop();
                break;
            default:
                break;
        }
        state = index;
    }

    @Override
    protected void onDestroy() {
        // Cancelling first resets the robot through its cancel listener. Nulling flowerAnimation
        // tells a still-running socket animator not to advance to state 3.
        if (animator != null) {
            animator.cancel();
        }
        flowerAnimation.stop();
        circleAnimation.stop();
        flowerAnimation = null;
        circleAnimation = null;
        super.onDestroy();
    }

    /**
     * Pads single digits to two characters: 7 becomes 07, while 45 stays 45.
     */
    private void showBatteryPercent(int percent) {
        electricityText.setText(percent <= 9 ?"0"+percent:percent+"");
    }

    /**
     * Draws a left-to-right gradient between the two colours while gradientEnabled is set.
     * Otherwise it clears the paint's shader so the text draws in its plain colour.
     */
    private GradientAdjuster gradientAdjuster = new GradientAdjuster(ShaderMode.LEFT_TO_RIGHT,0xFF00D7FF,0xFF00F797){
        @Override
        protected void adjust(SuperTextView textView, Canvas canvas) {
            if (gradientEnabled) {
                super.adjust(textView, canvas);
            } else {
                textView.getPaint().setShader(null);
            }
        }
    };

    /**
     * Paints text with a linear gradient by setting a shader on the view's paint just before the
     * text is drawn.
     */
    private static class GradientAdjuster extends SuperTextView.Adjuster {
        private int startColor;
        private int endColor;
        private Shader shader;
        private ShaderMode mode;

        public GradientAdjuster(ShaderMode mode,int startColor, int endColor) {
            setOpportunity(Opportunity.BEFORE_TEXT);
            this.startColor = startColor;
            this.endColor = endColor;
            this.mode = mode;
        }

        @Override
        protected void adjust(SuperTextView textView, Canvas canvas) {
            Paint paint = textView.getPaint();
            // The shader is built on the first draw from the view's size at that moment and reused
            // afterwards, so later size changes keep the first gradient. For LEFT_TO_RIGHT on a
            // 300 px wide view it runs from (0,0) to (300,0); the reversed modes swap the colours
            // rather than the end points.
            if (shader == null) {
                int height = textView.getHeight();
                int width = textView.getWidth();
                int sColor = startColor;
                int eColor = endColor;
                float x = 0;
                float y = 0;

                switch (mode) {
                    case LEFT_TO_RIGHT:
                        x = width;
                        break;

                    case TOP_TO_BOTTOM:
                        y = height;
                        break;
                    case RIGHT_TO_LEFT:
                        x = width;
                        sColor = endColor;
                        eColor = startColor;
                        break;
                    case BOTTOM_TO_TOP:
                        sColor = endColor;
                        eColor = startColor;
                        y = height;
                        break;

                    default:
                        break;
                }

                // CLAMP keeps the end colours beyond the ends of the gradient line.
                shader = new LinearGradient(0,0,x,y,
                        sColor, eColor, TileMode.CLAMP);
            }
            paint.setShader(shader);
        }
    };


    @Override
    protected void onResume() {
        // Polling starts only when a current device is set.
        if (VellezaConfig.getCurrentDevice()!= null) {
            startTimer3();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stopping on pause ends polling; the next resume builds a new executor.
        stopTimer3();
        super.onPause();
    }

    /**
     * Sends the enter or exit action group by name to the current main IoT config. The destination
     * address is built from the config token and the source from its topic, with the action name
     * as UTF-8 content.
     */
    private void sendChargeAction(boolean enter) {
        String action;
        if (enter) action = "进入充电"; else action = "退出充电";
        logger.info("sendActionCmd", "发生动作指令:"+action);

        IotConfig config = VellezaConfig.getConfig(Config.CurMainIotConfig, IotConfig.class);
        final DataPackage dp = new DataPackage();
        dp.setApi(Api.ExcuteActionGroupByName);
        dp.setDestAddr(Address.create(config.token, false));
        dp.setSrcAddr(Address.create(config.topic, false));
        try {
            dp.content = action.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The callback is wrapped through InnerClassHelper before reaching iotManager. A
        // successful send triggers an immediate battery read so the screen follows the robot's new
        // status.
        iotManager.sendRequest(config, dp, InnerClassHelper.createProxyInnerClassInstance(true, this, new IotRequest() {
            @Override
            public void onResult(boolean isSuccess, final DataPackage dp) {
                if (isSuccess) {
                    refreshSteeringEngineData(null);
                    ToastUtils.showCenteredToast(activity,R.string.tips_send_successed);
                } else {
                    ToastUtils.showCenteredToast(activity,R.string.tips_send_failed);
                }
                String result = getString(isSuccess?R.string.tips_send_successed:R.string.tips_send_failed);
                logger.info("reCharage", result);
            }
        }));
    }

    /**
     * Wraps a steering engine protocol frame for protocolApi and content in an
     * UnvarnishedTransmissionData package, addressed like sendChargeAction. It logs the bytes and
     * sends them with the wrapped callback.
     */
    private void sendProtocolPacket(SteeringEngineProtocol.Api protocolApi,byte[] content,IotRequest request) {
        DataPackage dp = new DataPackage();
        IotConfig config = VellezaConfig.getConfig(Config.CurMainIotConfig, IotConfig.class);
        dp.setApi(Api.UnvarnishedTransmissionData);
        dp.setDestAddr(Address.create(config.token, false));
        dp.setSrcAddr(Address.create(config.topic, false));
        dp.content = SteeringEngineProtocol.create(protocolApi, content).toBytes();
        logger.info("startTimer()", "发送舵机协议数据["+protocolApi.name()+"]:"+ByteUtils.format(dp.content));
        iotManager.sendRequest(config, dp, InnerClassHelper.createProxyInnerClassInstance(this, request));
    }

    /**
     * Reads battery and charge status. With a null view the read runs at once. With a view, its
     * tag holds the time of the last tap-triggered read, and taps within 2 s are dropped: a tap
     * 1500 ms after the stored time is ignored. A view without a tag runs the read but stores no
     * time.
     */
    public void refreshSteeringEngineData(View v) {
        Runnable script = new Runnable() {
            public void run() {
                sendProtocolPacket(SteeringEngineProtocol.Api.ReadBatteryCapacity, new byte[]{0,0}, new IotRequest() {
                    public void onResult(boolean isSuccess, final DataPackage dp) {
                        // Replies arriving after finish are ignored, so views of a closing screen
                        // are not touched.
                        if (isFinishing()) return;

                        if (isSuccess) {
                            electricityContainer.setEnabled(true);
                            failCount = 0;
                            byte[] data = SteeringEngineProtocol.parse(dp.content);
                            // A usable reply is three bytes: data[1] holds the status bits and
                            // data[2] the battery percentage.
                            if (data != null && data.length == 3) {
                                int battery = data[2];
                                logger.info("startTimer()", "电量:"+battery);
                                logger.info("startTimer()", "充电状态:"+data[1]);
                                // Either of the two low status bits means charging. The screen
                                // moves to charging if it is already in socket or charging,
                                // otherwise to the socket rise, which ends in charging.
                                if ((data[1]&0x03) > 0) {
                                    charging = true;
                                    chargePileFound = false;
                                    setLastIndex(state == 3 || state == 2?3:2);
                                } else {
                                    charging = false;
                                    // Bit 0x08 while not charging records a found pile and sets
                                    // state 1 directly, leaving the current visuals as they are.
                                    // Without that bit, a previously found pile raises a toast and
                                    // the screen returns to idle.
                                    if ((data[1]&0x08) == 0x08) {
                                        chargePileFound = true;
                                        state = 1;
                                    } else {
                                        if (chargePileFound) {
                                            ToastUtils.showCenteredToast(activity, getString(R.string.tips_charging_pile_not_found));
                                        }
                                        chargePileFound = false;
                                        state = 0;
                                    }
                                    if (state != 1) {
                                        setLastIndex(0);
                                    }
                                }
                                showBatteryPercent(battery);
                            }
                        } else {
                            chargePileFound = false;
                            failCount += 1;
                            //连续2次失败则视为设备离线
                            if (failCount == 2) {
                                failCount = 0;
                                // Going offline also disables the container; the next successful
                                // read enables it again.
                                setLastIndex(-1);
                                electricityContainer.setEnabled(false);
                            }
                        }
                    }
                });
            }
        };
        if (v == null) {
            script.run();
        }else{
            Long lastValue = (Long) v.getTag();
            if (lastValue == null) {
                script.run();
                return;
            }
            long now = SystemClock.elapsedRealtime();
            long diff = now-lastValue;
            if (diff>=2000) {
                v.setTag(now);
                script.run();
            }
        }
    }

    private void startTimer3() {
        logger.info("startTimer()", "启动定时器");
        if (timer == null) {
            // One thread runs the first read after 500 ms, then waits 15 s between the end of one
            // run and the start of the next.
            timer = new ScheduledThreadPoolExecutor(1);
            timer.scheduleWithFixedDelay(InnerClassHelper.createProxyInnerClassInstance(this, new Runnable() {
                public void run() {
                    refreshSteeringEngineData(null);
                }
            }), 500, 15000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopTimer3() {
        logger.info("stopTimer()", "取消定时器");
        // shutdownNow stops future runs, and clearing the field lets startTimer3 create a new
        // executor.
        if (timer != null && !timer.isShutdown()) {
            timer.shutdownNow();
            timer = null;
        }
    }
}
