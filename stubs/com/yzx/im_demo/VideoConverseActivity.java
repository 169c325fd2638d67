// Plain stand-in for the UCS (UCPaaS) IM demo's VideoConverseActivity (demo module, not served).
// The video call screen: shows who is called ("userName", else "call_phone"/"userId"), dials through
// UCSCall, shows the state text from UIDfineAction.dialState when the call fails or ends and closes
// a second later; the hang-up button ends the call and closes the screen.
package com.yzx.im_demo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucsrtcvideo.api.UCSCall;
import com.yzx.tools.UIDfineAction;

public class VideoConverseActivity extends ConverseActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView informationText;
    private String callId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String number = getIntent().getStringExtra("call_phone");
        if (TextUtils.isEmpty(number)) {
            number = getIntent().getStringExtra("userId");
        }
        String name = getIntent().getStringExtra("userName");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView clientText = new TextView(this);
        clientText.setText(TextUtils.isEmpty(name) ? number : name);
        informationText = new TextView(this);
        Button hangupButton = new Button(this);
        hangupButton.setText("挂断");
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UCSCall.hangUp(callId);
                finish();
            }
        });
        layout.addView(clientText);
        layout.addView(informationText);
        layout.addView(hangupButton);
        setContentView(layout);

        if (TextUtils.isEmpty(number)) {
            informationText.setText("呼叫失败，号码为空");
            closeLater();
            return;
        }
        informationText.setText("正在呼叫");
        callId = UCSCall.dial(this, number);
    }

    @Override
    protected void onCallEnded(int state) {
        String text = UIDfineAction.dialState.get(state);
        informationText.setText(text != null ? text : "通话结束(" + state + ")");
        closeLater();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void closeLater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
