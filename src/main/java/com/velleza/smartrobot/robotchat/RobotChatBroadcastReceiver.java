/*
 * Handles voice chat mode broadcasts whose AppId extra equals this package name. Enabling turns
 * the mode on in ChatHelper and opens RobotChatActivity with no sender or message. Disabling turns
 * the mode off and has ChatHelper release the activity.
 */
package com.velleza.smartrobot.robotchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RobotChatBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!context.getPackageName().equals(intent.getStringExtra("AppId"))) return; // 只响应本AppId的广播

        ChatHelper.getInstance(context);

        // The key event action is accepted but does nothing, and unknown actions match no case.
        switch (intent.getAction()){
            case "com.velleza.robotchat.Action_EnableVoiceChatMode": // 打开语音聊天功能
                setVoiceChatMode(true, context);
                break;
            case "com.velleza.robotchat.Action_DisableVoiceChatMode": // 关闭语音聊天功能
                setVoiceChatMode(false, context);
                break;
            case "com.velleza.robotchat.Action_VoiceChatMode_KeyEvent": // 语音聊天功能按键通知
                break;
        }
    }

    private void setVoiceChatMode(boolean isEnabled, Context c){
        if(isEnabled){
            ChatHelper.getInstance(c).enableVoiceChatMode();
            RobotChatActivity.start(c, null, null);
        }else{
            ChatHelper.getInstance(c).disableVoiceChatMode();
            ChatHelper.getInstance(c).releaseActivity(true);
        }
    }

}
