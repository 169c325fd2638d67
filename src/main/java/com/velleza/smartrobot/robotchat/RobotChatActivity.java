/*
 * Shows a full-screen voice chat with a robot peer named by the Sender extra. Incoming messages
 * arrive through start or onNewIntent and are displayed and spoken with IflytekSpeechHelper.
 * Tapping the round button opens a dictation dialog, and its final text is sent to the robot
 * through ChatHelper as a type-2 message. While voice chat mode is on, text from the asr_result
 * broadcast is forwarded the same way. ChatHelper is given this activity in onCreate and switched
 * on and off around its lifetime.
 */
package com.velleza.smartrobot.robotchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smartrobot.R;

public class RobotChatActivity extends Activity {
    static final String TAG = RobotChatActivity.class.getSimpleName();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a non-Activity context such as a receiver.
     * Sender and message may be null; then applyIntent shows an empty target and speaks nothing.
     */
    public static void start(Context c, String sender, ChatMessage msg) {
        Intent intent = new Intent(c, RobotChatActivity.class);
        intent.putExtra("Sender", sender);
        intent.putExtra("Message", msg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    ChatHelper chatHelper;
    /**
     * Set from the intent by applyIntent and cleared by the disconnected and connecting states.
     * While it is non-null, the connected tip is not wiped.
     */
    ChatMessage lastMessage;
    private TextView titleView;
    TextView messageView;
    private TextView targetView;
    private ImageView targetIcon;
    private TextView hangUpButton;

    IflytekSpeechHelper mIflytekSpeechHelper;
    /**
     * Holds the open dictation dialog, or null. It is cleared when the dialog is dismissed and
     * when TTS starts.
     */
    RecognizerDialog mIatDialog;

    /**
     * Dismisses any open dictation dialog as soon as spoken output begins, so dictation does not
     * overlap playback. Clears the message text once speaking completes, with or without an error.
     */
    SynthesizerListener mTtsListener = new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                if(mIatDialog != null){
                    mIatDialog.dismiss();
                    mIatDialog = null;
                }
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos,
                                         String info) {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onCompleted(SpeechError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setText("");
                    }
                });
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        };

        /**
         * Collects dictation text from partial results in resultText and sends it only on the last
         * result.
         */
        private RecognizerListener mIatListener = new RecognizerListener() {
            @Override
            public void onBeginOfSpeech() {
                // A new dialog resets the buffer, so text from an earlier session is not carried
                // over.
                resultText = new StringBuffer();
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageView.setText("");
                        }
                    });
            }
            StringBuffer resultText = new StringBuffer();
            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                if(result == null) return;
                // Results that arrive while TTS is speaking are dropped, so text heard during
                // playback is not sent.
                if(mIflytekSpeechHelper.isSpeaking()) return;

                String text = mIflytekSpeechHelper.parseResult(result.getResultString());
                // Partial results accumulate. 'ni' followed by 'hao' shows 'ni', then 'nihao'.
                resultText.append(text);
                final String actualText = resultText.toString();
                final boolean isEnd = isLast;
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Empty text shows a hint instead of being sent.
                            if(TextUtils.isEmpty(actualText)) {
                                messageView.setText(R.string.tips_recognizer_no_result);
                            } else{
                                messageView.setText(actualText);
                                messageView.setTextColor(Color.WHITE);
                                if(isEnd){
                                    resultText = new StringBuffer();

                                    ChatMessage msg = new ChatMessage();
                                    msg.msgType = 2;
                                    msg.msg = actualText;
                                    // sendToRobot returns the listener it will call. If that is a
                                    // MyOnChatListener, it gets this activity through
                                    // _setLifeCycleObject. Status 0 clears the view; any other
                                    // status shows a red failure tip.
                                    ChatHelper.ChatListener l = chatHelper.sendToRobot(sender, msg, new ChatHelper.ChatListener() {
                                        @Override
                                        public void onStatus(int code) {
                                            if (code == 0) {
                                                messageView.setText("");
                                            }else{
                                                Log.w(TAG, "语音文本发送失败!!!");
                                                messageView.setText(R.string.tips_send_failed);
                                                messageView.setTextColor(Color.RED);
                                            }
                                        }
                                    });

                                    if (l instanceof ChatHelper.MyOnChatListener){
                                        ((ChatHelper.MyOnChatListener)l)._setLifeCycleObject(RobotChatActivity.this);
                                    }

                                }
                            }
                        }
                    });
            }

            @Override
            public void onEndOfSpeech() {
                mIatDialog = null;
            }

            @Override
            public void onError(SpeechError error) {
                Log.e(TAG,"RecognizerListener onError:" + error.toString());
            }

            @Override
            public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }
        };

    /**
     * Created through InnerClassHelper with this activity as the outer object. If the result is
     * the helper's proxy type, onCreate calls notifyNeedCheck on it before registering.
     */
    private BroadcastReceiver asrResultReceiver = InnerClassHelper.createProxyInnerClassInstance(true, this, new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only in voice chat mode. Text is sent to the main sender, and nothing is sent
            // when the text is empty or there is no main sender.
            if(chatHelper.isVoiceChatMode() && "com.cityeasy.action.asr_result".equals(action)){
                String text = intent.getStringExtra("text");
                Log.w("ChatHelper", "接收到机器人发来的语音文本:" + text);
                if(!TextUtils.isEmpty(text)){
                    final ChatMessage.ChatSenderInfo chatSenderInfo = chatHelper.getMainSender();
                    if(chatSenderInfo != null){
                        ChatMessage msg = new ChatMessage();
                        msg.msgType = 2;
                        msg.msg = text;
                        messageView.setText(text);
                        messageView.setTextColor(Color.WHITE);
                        ChatHelper.ChatListener l = chatHelper.sendToRobot(chatSenderInfo.userName, msg, new ChatHelper.ChatListener() {
                            @Override
                            public void onStatus(int code) {
                                if (code != 0) {
                                    // Failure is announced through the CUSTOM_TTS broadcast, not
                                    // IflytekSpeechHelper. The view is cleared in both cases.
                                    speakText("发送失败");
                                }
                                messageView.setText("");
                            }
                        });

                        if (l instanceof ChatHelper.MyOnChatListener) {
                            ((ChatHelper.MyOnChatListener) l)._setLifeCycleObject(context);
                        }
                    }
                }
            }
        }
    });

    /**
     * Maps -1 (disconnected), 0 (connecting) and 1 (connected) to a coloured tip; other values
     * change nothing. Only while disconnected does tapping the tip retry, by switching robot chat
     * on again for the current sender; the other states remove that handler. Posting to the UI
     * thread lets any thread call this.
     */
    public void updateConnectionState(int state){
        // 1:connected 0: connecting, -1: disconnected
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case -1:
                        messageView.setText(R.string.tips_device_disconnected);
                        messageView.setTextColor(Color.RED);
                        messageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chatHelper.switchRobotChatState(true, sender, 3);
                            }
                        });
                        lastMessage = null;
                        break;
                    case 0:
                        messageView.setText(R.string.tips_device_connecting);
                        messageView.setTextColor(0xFF00A2E8);
                        messageView.setOnClickListener(null);
                        lastMessage = null;
                        break;
                    case 1:
                        messageView.setText(R.string.tips_device_connect_success);
                        messageView.setTextColor(0xFF2AC558);
                        messageView.setOnClickListener(null);
                        // After 500 ms the success tip is wiped only if lastMessage is null, so a
                        // message that applyIntent shows in that window stays.
                        messageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (lastMessage == null){
                                    messageView.setText("");
                                }
                            }
                        }, 500);
                        break;
                }
            }
        });
    }

    /**
     * Views are bound, and ChatHelper and the speech helper are set up, before applyIntent, which
     * uses all of them. Robot chat is switched on last, after the receiver is registered.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_robot_chat);

        targetIcon = (ImageView) findViewById(R.id.iv_target_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        targetView = (TextView) findViewById(R.id.tv_target);
        messageView = (TextView) findViewById(R.id.tv_message);
        hangUpButton = (TextView) findViewById(R.id.btn_hang_up);
        targetIcon.setImageResource(R.drawable.icon_robot);
        hangUpButton.setBackgroundDrawable(createSelectorDrawable(GradientDrawable.OVAL, null, new int[][]{{android.R.attr.state_pressed}, {0xFF556BDA}}, new int[][]{{-android.R.attr.state_pressed}, {0xFF7789E7}}));
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dictation opens only while a chat is active and nothing is being spoken. The
                // dialog is kept so TTS can dismiss it.
                if(chatHelper.isChatActive() && !mIflytekSpeechHelper.isSpeaking()) {
                    mIatDialog = mIflytekSpeechHelper.showRecognizerDialog(mIatListener);
                }
            }
        });

        hangUpButton.setVisibility(View.VISIBLE);

        chatHelper = ChatHelper.getInstance(getApplication());

        chatHelper.setActivity(this);
        int marginTop = DimenUtil.dpToPx(this, 48.0F);
        ((ViewGroup.MarginLayoutParams)targetIcon.getLayoutParams()).topMargin = marginTop;
        ((ViewGroup.MarginLayoutParams)hangUpButton.getLayoutParams()).bottomMargin = marginTop;

        /**
         *  讯飞语音初始化
         */
        mIflytekSpeechHelper = IflytekSpeechHelper.getInstance();
        // Replaces the shared helper's Context and engines with ones bound to this activity;
        // onDestroy releases them.
        mIflytekSpeechHelper.init(this, new InitListener() {
            @Override
            public void onInit(int i) {
                if (i != 0) {
                    Log.e(TAG, "语音识别(合成)引擎初始化失败:" + i);
                } else {
                    Log.w(TAG, "语音识别(合成)引擎初始化成功");
                }
            }
        });

        applyIntent();


        final IntentFilter intentFilter = new IntentFilter("com.cityeasy.action.asr_result");
        if (asrResultReceiver instanceof InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver) {
            ((InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver)asrResultReceiver).notifyNeedCheck();
        }
        registerReceiver(asrResultReceiver, intentFilter);


        chatHelper.switchRobotChatState(true, sender, 3);

    }

    /**
     * Robot chat is switched off and the receiver unregistered before releaseActivity(false) and
     * the speech engines are released.
     */
    @Override
    protected void onDestroy() {
        chatHelper.switchRobotChatState(false, sender, 3);
        unregisterReceiver(asrResultReceiver);

        chatHelper.releaseActivity(false);

        mIflytekSpeechHelper.release();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // applyIntent reads getIntent, so without setIntent the old extras would be applied again.
        setIntent(intent);
        applyIntent();
    }

    String sender;

    /**
     * For a non-null message, first restarts the heartbeat for this sender and marks the chat
     * active if it was not. Then, unless the dictation dialog is showing, it stops the recognizer
     * and shows and speaks the message. While the dialog is showing, the message is kept in
     * lastMessage but not displayed or spoken.
     */
    private void applyIntent() {
        Intent intent = getIntent();
        sender = intent.getStringExtra("Sender");
        lastMessage = intent.getParcelableExtra("Message");

        targetView.setText(sender);

        if(lastMessage != null){
            if (!chatHelper.isChatActive()) {
                chatHelper.stopHeartbeat();

                chatHelper.markChatActive();
                chatHelper.startHeartbeat(sender);
            }

            if(mIatDialog == null || !mIatDialog.isShowing()){
                messageView.setText(lastMessage.msg);
                messageView.setTextColor(0xFFC98AE6);
                mIflytekSpeechHelper.stopListening();
                mIflytekSpeechHelper.speak(lastMessage.msg, mTtsListener);
            }
        }
    }


    /**
     * Asks another component to speak the text via the CUSTOM_TTS broadcast, with the listen extra
     * set to true.
     */
    private void speakText(String text) {
        Intent s = new Intent("com.cityeasy.action.CUSTOM_TTS");
        s.putExtra("text", text);
        s.putExtra("listen", true);
        sendBroadcast(s);
    }


    /**
     * Builds a StateListDrawable from {states, colors} pairs, with one GradientDrawable of the
     * given shape per pair. colors[0] is the fill. With three or more entries, colors[1] is the
     * stroke colour and colors[2] the stroke width in pixels. Any null or malformed pair makes the
     * whole call return null. States match in the order given, so a pressed pair must come before
     * its fallback.
     */
    public static StateListDrawable createSelectorDrawable(int shape, float[] cornerRadius, int[][]... pairs){
        StateListDrawable sd = new StateListDrawable();
        for (int i = 0; i < pairs.length; i++) {
            int[][] pair = pairs[i];
            if (pair == null || pair.length != 2)
                return null;
            int[] states = pair[0];
            int[] colors = pair[1];
            if (states == null || colors == null)
                return null;
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(shape);
            // Accepts 1 radius for all corners, 8 for x/y per corner, or 4 per-corner values
            // expanded to 8: {2,4,6,8} becomes {2,2,4,4,6,6,8,8}. Any other length sets no radius.
            if (cornerRadius != null) {
                if (cornerRadius.length == 1) {
                    shapeDrawable.setCornerRadius(cornerRadius[0]);
                } else if (cornerRadius.length == 8) {
                    shapeDrawable.setCornerRadii(cornerRadius);
                } else if (cornerRadius.length == 4) {
                    float[] cornerRadius8 = new float[8];
                    for (int j = 0; j < cornerRadius.length; j++) {
                        cornerRadius8[j * 2] = cornerRadius[j];
                        cornerRadius8[j * 2 + 1] = cornerRadius[j];
                    }
                    shapeDrawable.setCornerRadii(cornerRadius8);
                }
            }
            shapeDrawable.setColor(colors[0]);
            if (colors.length >= 3) {
                shapeDrawable.setStroke(colors[2], colors[1]);
            }
            sd.addState(states, shapeDrawable);
        }
        return sd;
    }
}
