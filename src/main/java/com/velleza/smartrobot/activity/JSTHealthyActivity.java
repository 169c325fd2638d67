/*
 * Shows a device's health-mode state and lets the user change it over MQTT. On create it binds its
 * views and asks the device for the current health value. Each reply is parsed in an MQTT callback
 * and posted to messageHandler, which runs handleHealthValue. That method maps the number to one
 * of three mode rows (showStatus) and one option text (highlightLevel); each first resets every
 * row to white or off, then lights one in green. Taps send a "health" setting through sendCommand,
 * and the screen is redrawn only when the device's reply echoes that command.
 */
package com.velleza.smartrobot.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.JSTSettingBean;
import com.velleza.smartrobot.entity.TongYong_VO;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.MqttApi;
import com.velleza.smartrobot.iot.MqttHelper;
import com.velleza.smartrobot.iot.engine.MqttIotEngine;

/**
 * 健康模型
 */
public class JSTHealthyActivity extends Activity implements View.OnClickListener {

    /**
     * Three rows (gaodianping, intellect, sleep), each with an icon, a label, option texts and a
     * chronometer; at most one row is shown green with its chronometer running.
     */
    private ImageView gaodianpingIcon, intellectIcon, sleepIcon;
    private TextView gaodianpingLabel, gaodianpingHighText, gaodianpingMiddleText, gaodianpingLowText;
    private TextView intellectLabel, intellectOnText, intellectOffText;
    private TextView sleepLabel, sleepOnText, sleepOffText;
    private Chronometer gaodianpingTimer, intellectTimer, sleepTimer;

    /**
     * Built with no explicit looper, so it binds to the thread that creates the activity. Only
     * what == 0 is handled, with the health value carried in arg1.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                handleHealthValue(msg.arg1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws; both window
        // calls therefore come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jst_healthy_activity);
        // Views must be bound before the health request goes out, because the reply path writes to
        // every one of them.
        findViews();
        requestHealthMessage();
    }

    /**
     * Assigns all sixteen view fields; every other method uses them without null checks, so the
     * layout must contain each of these ids.
     */
    private void findViews() {
        gaodianpingIcon = findViewById(R.id.iv_gaodianping_ig);
        intellectIcon = findViewById(R.id.iv_intellect_ig);
        sleepIcon = findViewById(R.id.iv_sleep_ig);

        gaodianpingLabel = findViewById(R.id.iv_gaodianping);
        gaodianpingHighText = findViewById(R.id.tv_gaodianping_hight);
        gaodianpingMiddleText = findViewById(R.id.tv_gaodianping_middle);
        gaodianpingLowText = findViewById(R.id.tv_gaodianping_low);

        intellectLabel = findViewById(R.id.tv_intellect);
        intellectOnText = findViewById(R.id.tv_intellect_on);
        intellectOffText = findViewById(R.id.tv_intellect_off);

        sleepLabel = findViewById(R.id.tv_sleep);
        sleepOnText = findViewById(R.id.tv_sleep_on);
        sleepOffText = findViewById(R.id.tv_sleep_off);

        gaodianpingTimer = findViewById(R.id.count_gaodianwei);
        intellectTimer = findViewById(R.id.count_intellect);
        sleepTimer = findViewById(R.id.count_sleep);
    }

    /**
     * 重置文字的颜色。
     */
    public void resetTextColors() {
        // Whitens all seven option texts so that highlightLevel can then green at most one of
        // them.
        gaodianpingHighText.setTextColor(getResources().getColor(R.color.colorWhite));
        gaodianpingMiddleText.setTextColor(getResources().getColor(R.color.colorWhite));
        gaodianpingLowText.setTextColor(getResources().getColor(R.color.colorWhite));
        intellectOnText.setTextColor(getResources().getColor(R.color.colorWhite));
        intellectOffText.setTextColor(getResources().getColor(R.color.colorWhite));
        sleepOffText.setTextColor(getResources().getColor(R.color.colorWhite));
        sleepOnText.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * 重置控件的图片 颜色
     */
    @SuppressLint("ResourceAsColor")
    public void resetStatusViews(){
        // Puts every row back to the white background, white text and off icon; showStatus calls
        // this before lighting one row.
        gaodianpingLabel.setBackgroundResource(R.drawable.jst_healthy_white);
        gaodianpingLabel.setTextColor(getResources().getColor(R.color.colorWhite));
        gaodianpingIcon.setImageResource(R.drawable.jst_potential_off);

        intellectLabel.setBackgroundResource(R.drawable.jst_healthy_white);
        intellectLabel.setTextColor(getResources().getColor(R.color.colorWhite));
        intellectIcon.setImageResource(R.drawable.jst_potential_off);

        sleepLabel.setBackgroundResource(R.drawable.jst_healthy_white);
        sleepLabel.setTextColor(getResources().getColor(R.color.colorWhite));
        sleepIcon.setImageResource(R.drawable.jst_potential_off);
    }

    /**
     * 停止所有计时器
     */
    public void stopAllTimers(){
        // setBase to the current time makes the chronometer display zero; stop then freezes it
        // there instead of at the old elapsed time.
        gaodianpingTimer.setBase(SystemClock.elapsedRealtime());
        gaodianpingTimer.stop();

        intellectTimer.setBase(SystemClock.elapsedRealtime());
        intellectTimer.stop();

        sleepTimer.setBase(SystemClock.elapsedRealtime());
        sleepTimer.stop();
    }

    /**
     * Wraps a command and its JSON data in a TongYong_VO envelope and sends it on TongYong_Cmd.
     * The reply is acted on only if it echoes the same command and carries a "health" setting.
     */
    public void sendCommand(final String command,String json){
        String topic = ((IotConfig)VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig,IotConfig.class)).topic;
        // The topic must contain at least two underscores, or the datas[2] access throws
        // ArrayIndexOutOfBoundsException.
        String[] datas =topic.split("_");
        Log.d("TTT","USERID:"+String.format("U_%s_%s_%s",datas[0],datas[2],datas[1]).replaceAll("\\.","^"));
        Log.d("TTT",datas[0]+"_"+VellezaConfig.getCurrentSerialNumber()+"_trailType");

        TongYong_VO vo = new TongYong_VO();
        // Reorders the topic parts as 0, 2, 1 and replaces dots with '^'. For example, topic
        // "x.y_b_c" gives "U_x^y_c_b".
        vo.Userid =String.format("U_%s_%s_%s",datas[0],datas[2],datas[1]).replaceAll("\\.","^");
        vo.Serialnumber = VellezaConfig.getCurrentSerialNumber();
        vo.Command = command;
        vo.Data = json;
        MqttHelper.sendRequest(this, VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig,IotConfig.class), MqttApi.TongYong_Cmd,
                new Gson().toJson(vo), new MqttHelper.MqttIotRequest() {
                    @Override
                    public void onMessage(MqttIotEngine.MqttCustomMessage customMessage) {
                        if (customMessage != null){
                            TongYong_VO result = new Gson().fromJson(customMessage.data, TongYong_VO.class);
                            // Replies for other commands are ignored here but still logged below.
                            if (command.equals(result.Command)){
                                TongYong_VO tvo = new Gson().fromJson(customMessage.data, TongYong_VO.class);
                                if(!TextUtils.isEmpty(tvo.Data)){
                                    // In this reply, Data is itself a JSON JSTSettingBean nested
                                    // inside the envelope's JSON.
                                    JSTSettingBean jstSettingBean = new Gson().fromJson(tvo.Data, JSTSettingBean.class);
                                    if(jstSettingBean.model.equals("health")){
                                        Message msg = new Message();
                                        msg.what = 0;
                                        msg.arg1 = jstSettingBean.value;
                                        // Hands the value to messageHandler so the views are
                                        // changed on that handler's thread, not in the MQTT
                                        // callback.
                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            }
                            Log.d("TTT", "customMessage2:"+customMessage.data);
                        }
                    }
                });
    }

    /**
     * Builds the same Userid as sendCommand but sends JST_Get_Health_Msg with no Data, asking for
     * the current health value.
     */
    private void requestHealthMessage(){
        String topic = ((IotConfig)VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig,IotConfig.class)).topic;
        String[] datas =topic.split("_");
        Log.d("TTT","USERID:"+String.format("U_%s_%s_%s",datas[0],datas[2],datas[1]).replaceAll("\\.","^"));
        Log.d("TTT",datas[0]+"_"+VellezaConfig.getCurrentSerialNumber()+"_trailType");

        TongYong_VO vo = new TongYong_VO();
        vo.Userid =String.format("U_%s_%s_%s",datas[0],datas[2],datas[1]).replaceAll("\\.","^");
        vo.Serialnumber = VellezaConfig.getCurrentSerialNumber();
        vo.Command = MqttApi.JST_Get_Health_Msg;
        MqttHelper.sendRequest(this, VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig,IotConfig.class), MqttApi.TongYong_Cmd,
                new Gson().toJson(vo), new MqttHelper.MqttIotRequest() {
                    @Override
                    public void onMessage(MqttIotEngine.MqttCustomMessage customMessage) {
                        if (customMessage != null){
                            TongYong_VO result = new Gson().fromJson(customMessage.data, TongYong_VO.class);
                            if (MqttApi.JST_Get_Health_Msg.equals(result.Command)){
                                TongYong_VO tvo = new Gson().fromJson(customMessage.data, TongYong_VO.class);
                                if(!TextUtils.isEmpty(tvo.Data)){
                                    Message msg = new Message();
                                    msg.what = 0;
                                    // Here Data is a plain integer string, unlike the JSON in
                                    // sendCommand's reply. A non-numeric value makes parseInt
                                    // throw NumberFormatException.
                                    int value = Integer.parseInt(tvo.Data);
                                    msg.arg1 = value;
                                    messageHandler.sendMessage(msg);
                                }
                            }
                            Log.d("TTT", "customMessage2:"+customMessage.data);
                        }
                    }
                });
    }

    /**
     * 显示不同的状态。彩色点亮文字，图片。停止原来的计时，开始新的计时。
     * @param modelId
     */
    @SuppressLint("ResourceAsColor")
    public void showStatus(int modelId){
        // Values 0, 1 and 2 select the gaodianping, intellect and sleep rows; any other value just
        // clears all rows and timers. Resetting before lighting keeps a single green row. Calling
        // stopAllTimers before starting one keeps a single running chronometer, and that one
        // starts from zero.
        switch (modelId) {
            case 0:
                resetStatusViews();
                gaodianpingLabel.setBackgroundResource(R.drawable.jst_healthy_green);
                gaodianpingLabel.setTextColor(getResources().getColor(R.color.colorGreen));
                gaodianpingIcon.setImageResource(R.drawable.jst_potential_on);
                stopAllTimers();
                gaodianpingTimer.setBase(SystemClock.elapsedRealtime());
                gaodianpingTimer.start();
                break;
            case 1:
                resetStatusViews();
                intellectLabel.setBackgroundResource(R.drawable.jst_healthy_green);
                intellectLabel.setTextColor(getResources().getColor(R.color.colorGreen));
                intellectIcon.setImageResource(R.drawable.jst_potential_on);
                stopAllTimers();
                intellectTimer.setBase(SystemClock.elapsedRealtime());
                intellectTimer.start();
                break;
            case 2:
                resetStatusViews();
                sleepLabel.setBackgroundResource(R.drawable.jst_healthy_green);
                sleepLabel.setTextColor(getResources().getColor(R.color.colorGreen));
                sleepIcon.setImageResource(R.drawable.jst_potential_on);
                stopAllTimers();
                sleepTimer.setBase(SystemClock.elapsedRealtime());
                sleepTimer.start();
                break;
            default:
                resetStatusViews();
                stopAllTimers();
                break;
        }
    }

    /**
     * Maps device values to screen state. Values 1 to 3 select the gaodianping row, 6 the
     * intellect row and 7 the sleep row; anything else, such as the 9 sent by the off taps, clears
     * everything. For example, value 2 lights the first row, restarts its timer and greens its
     * middle text.
     */
    public void handleHealthValue(int value) {
        switch (value) {
            case 1:
                showStatus(0);
                highlightLevel(1);
                break;
            case 2:
                showStatus(0);
                highlightLevel(2);
                break;
            case 3:
                showStatus(0);
                highlightLevel(3);
                break;
            case 6:
                showStatus(1);
                highlightLevel(6);
                break;
            case 7:
                showStatus(2);
                highlightLevel(7);
                break;
            default:
                // 9 is not a case in showStatus or highlightLevel, so both fall to their default
                // branches and leave nothing highlighted.
                showStatus(9);
                highlightLevel(9);
                break;
        }
    }

    /**
     * Uses the same value codes as handleHealthValue: 1 is low, 2 middle, 3 high, 6 intellect on
     * and 7 sleep on. The off texts are only ever reset, never greened.
     */
    public void highlightLevel(int value){
        switch (value){
            case 1:
                resetTextColors();
                gaodianpingLowText.setTextColor(getResources().getColor(R.color.colorGreen));
                break;
            case 2:
                resetTextColors();
                gaodianpingMiddleText.setTextColor(getResources().getColor(R.color.colorGreen));
                break;
            case 3:
                resetTextColors();
                gaodianpingHighText.setTextColor(getResources().getColor(R.color.colorGreen));
                break;
            case 6:
                resetTextColors();
                intellectOnText.setTextColor(getResources().getColor(R.color.colorGreen));
                break;
            case 7:
                resetTextColors();
                sleepOnText.setTextColor(getResources().getColor(R.color.colorGreen));
                break;
            default:
                resetTextColors();
                break;
        }
    }

    /**
     * Maps each tapped view to a health value. A row's label acts like a preset: the gaodianping
     * label sends 2 (middle), intellect sends 6 and sleep sends 7. Off buttons send 9. The screen
     * does not change on the tap itself, only when the device's reply comes back through
     * sendCommand.
     */
    @Override
    public void onClick(View view) {
        JSTSettingBean jstSet = null;
        switch (view.getId()) {
            case R.id.iv_gaodianping:
                jstSet = new JSTSettingBean("health",2);
                break;
            case R.id.tv_gaodianping_hight:
                jstSet = new JSTSettingBean("health",3);
                break;
            case R.id.tv_gaodianping_middle:
                jstSet = new JSTSettingBean("health",2);
                break;
            case R.id.tv_gaodianping_low:
                jstSet = new JSTSettingBean("health",1);
                break;
            case R.id.tv_intellect:
                jstSet = new JSTSettingBean("health",6);
                break;
            case R.id.tv_intellect_on:
                jstSet = new JSTSettingBean("health",6);
                break;
            case R.id.tv_intellect_off:
                jstSet = new JSTSettingBean("health",9);
                break;
            case R.id.tv_sleep:
                jstSet = new JSTSettingBean("health",7);
                break;
            case R.id.tv_sleep_on:
                jstSet = new JSTSettingBean("health",7);
                break;
            case R.id.tv_sleep_off:
                jstSet = new JSTSettingBean("health",9);
                break;
            case R.id.ll_jst_back:
                // Back closes the screen without sending anything, because jstSet stays null.
                finish();
                break;
        }

        // Also skips sending for any view id not listed above.
        if (jstSet != null) {
            // The setting is serialised with Gson and travels as the Data string inside the
            // TongYong_VO envelope.
            sendCommand(MqttApi.JST_Set_Model_Msg,new Gson().toJson(jstSet));
        }
    }

}
