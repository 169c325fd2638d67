/*
 * Registers the app-wide push callbacks with PushMsgDispatcher: notices, SOS and alert messages,
 * music and radio sync, scene status, session renewal and multi-switch sync. The message callbacks
 * require a current user, copy the push fields into a ShareMsg, hand it to MessageCenter and then
 * post a system notification. Music pushes either update a stored speaker and broadcast
 * "action.syn_music", or go to handleAudioType. Registration also calls
 * UserPushInit.registerSyncListener, so a single call to registerPushHandlers sets up the user
 * sync listener as well.
 */
package com.quavarel.mobile.sdk.msg.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.NotificationHelper;
import com.quavarel.mobile.sdk.conn.PushMsgDispatcher;
import com.quavarel.mobile.sdk.dev.AbsSpeaker;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.SwitchKey;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.msg.MessageCenter;
import com.quavarel.mobile.sdk.scene.HomeWeather;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.user.UserPushInit;
import com.quavarel.mobile.sdk.user.UserSession;
import com.quavarel.mobile.sdk.util.Base64Util;
import com.quavarel.mobile.sdk.video.ShareMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用推送消息处理器
 */

public class PushMsgHandler {

    /**
     * 注册通用的服务器推送消息的处理器。
     */
    public static void registerPushHandlers() {
        PushMsgDispatcher.registerMsgHandler2("notice.msg", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json_msg) {
                try {
                    // ios_msg_title wins whenever the key is present. Otherwise msg_title is
                    // required, and its absence drops the message through the catch.
                    String title = json_msg.has("ios_msg_title") ? json_msg.optString("ios_msg_title") : json_msg.getString("msg_title");
                    NotificationHelper.sendNotification(SdkManager.getContext(), "com.quavarel.mobile.Action_Common_Message"
                            , title, json_msg.getString("ios_msg_content"));
                } catch (Exception e) {
                    AppLog.error("PushMsgHandler", "ultraDetectMsg()  " + e.toString());
                }
            }
        });
        PushMsgDispatcher.registerMsgHandler2("sos", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json_msg) {
                // 处理SOS消息
                UserInfo user = UserManager.getCurrentUser();
                // With no logged-in user, the destination fields cannot be filled, so the SOS push
                // is discarded before parsing.
                if (null == user) {
                    AppLog.error("PushMsgHandler", "sosMsg() 处理SOS消息，当前用户为空");
                    return;
                }
                try {
                    ShareMsg shareMsg = new ShareMsg();
                    // All the src_* fields are required. Any missing one throws, and neither a
                    // dispatch nor a notification happens.
                    shareMsg.src_mobile = json_msg.getString("src_mobile");
                    shareMsg.src_home_id = json_msg.getString("src_home_id");
                    shareMsg.src_home_name = json_msg.getString("src_home_name");
                    shareMsg.src_user_name = json_msg.getString("src_user_name");
                    shareMsg.src_user_icon = json_msg.getString("src_user_icon");
                    shareMsg.dest_mobile = user.getMobile();
                    shareMsg.dest_home_id = user.getHomeId();
                    shareMsg.title = json_msg.has("ios_msg_title") ? json_msg.optString("ios_msg_title") : json_msg.getString("msg_title");
                    // The default argument is evaluated first with getString. A push without
                    // ios_msg_content therefore throws here and is dropped.
                    shareMsg.user_comment = json_msg.optString("ios_msg_content", json_msg.getString("ios_msg_content"));
                    shareMsg.type = json_msg.getString("msg_type");
                    shareMsg.send_time = json_msg.getString("send_time");

                    shareMsg.trigger_type = json_msg.optString("trigger_type");
                    shareMsg.trigger_src = json_msg.optString("trigger_src");

                    try {
                        // The check skips both an absent key and an explicit JSON null. Its own
                        // try block means a bad array only loses dev_addr, not the whole message.
                        if (json_msg.has("dev_addrs") && !json_msg.isNull("dev_addrs")) {
                            shareMsg.dev_addr = json_msg.getJSONArray("dev_addrs").toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error("PushMsgHandler", e);
                    }


                    // The message is dispatched to MessageCenter before the notification is
                    // posted.
                    MessageCenter.dispatchMsg(shareMsg);
                    //发送通知
                    NotificationHelper.sendNotification(SdkManager.getContext(), "com.quavarel.mobile.Action_SOS_Message",
                            shareMsg.title, shareMsg.getShowingMsgContent());
                } catch (Exception e) {
                    AppLog.error("PushMsgHandler", "sosMsg()  " + e.toString());
                }
            }
        });

        PushMsgDispatcher.registerMsgHandler2("notice", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json_msg) {
                UserInfo user = UserManager.getCurrentUser();
                if (null == user) {
                    AppLog.error("PushMsgHandler", "noticeMsg() 处理SOS消息，当前用户为空");
                    return;
                }
                try {
                    ShareMsg shareMsg = new ShareMsg();
                    shareMsg.src_mobile = json_msg.optString("src_mobile");
                    shareMsg.src_home_id = json_msg.optString("src_home_id");
                    shareMsg.src_user_name = json_msg.optString("src_user_name");
                    shareMsg.src_user_icon = json_msg.optString("src_user_icon");
                    shareMsg.dest_mobile = user.getMobile();
                    shareMsg.dest_home_id = user.getHomeId();
                    // Every field uses an opt* read, so a sparse notice is never rejected. The
                    // title falls back from ios_msg_title to msg_title and then to "".
                    shareMsg.title = json_msg.optString("ios_msg_title", json_msg.optString("msg_title", ""));
                    shareMsg.user_comment = json_msg.optString("ios_msg_content", "");
                    shareMsg.type = json_msg.optString("msg_type");
                    shareMsg.send_time = json_msg.optString("send_time");

                    //msg_type为空时，取cmd
                    if (TextUtils.isEmpty(shareMsg.type)) {
                        shareMsg.type = json_msg.optString("cmd");
                    }


                    MessageCenter.dispatchMsg(shareMsg);
                    String notificationAction = "com.quavarel.mobile.Action_Common_Message";//通用消息
                    // Only "system" and "sos.user_bind" keep the common notification action. Every
                    // other type, including an empty one, is posted as an SOS message.
                    if (shareMsg.type.equals("system") || shareMsg.type.equals("sos.user_bind")) {
                    } else {
                        notificationAction = "com.quavarel.mobile.Action_SOS_Message";//SOS消息
                    }
                    //发送通知
                    NotificationHelper.sendNotification(SdkManager.getContext(), notificationAction,
                            shareMsg.title, shareMsg.getShowingMsgContent());
                } catch (Exception e) {
                    AppLog.error("PushMsgHandler", "noticeMsg()  " + e.toString());
                }

            }
        });

        final String third = "third";
        PushMsgDispatcher.registerMsgHandler2(third, new MsgCallback() {
            @Override
            public void onMessage(JSONObject json_msg) {
                AppLog.debug("PushMsgHandler", "third onReceive jsonMsg=" + json_msg.toString());
                try {
                    // cmd_content.json_data must be present. Otherwise the exception is printed
                    // and no sync runs.
                    String thirdContent = json_msg.getJSONObject("cmd_content").getString("json_data");

                    // 只有 json_data 能解码为 JSON 时才进行同步
                    String content = Base64Util.decode(thirdContent);
                    // The parsed object is discarded. The constructor only acts as a check,
                    // throwing when the decoded text is not a JSON object so that syncMusic is
                    // skipped.
                    new JSONObject(content);

                    syncMusic(json_msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        final String radio = "radio";
        PushMsgDispatcher.registerMsgHandler2(radio, new MsgCallback() {
            @Override
            public void onMessage(JSONObject json_msg) {

                try {
                    // Radio pushes reach syncMusic without the json_data check used for "third".
                    syncMusic(json_msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        PushMsgDispatcher.registerMsgHandler2("alert.msg", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json_msg) {
                //处理告警消息
                UserInfo user = UserManager.getCurrentUser();
                if (null == user) {
                    AppLog.error("PushMsgHandler", "alertMsg() 处理告警消息，当前用户为空");
                    return;
                }
                try {
                    ShareMsg shareMsg = new ShareMsg();
                    // Alerts come from the system, not from a user, so the source fields are fixed
                    // constants instead of being read from the push.
                    shareMsg.src_mobile = "10000";
                    shareMsg.src_home_id = "10000";
                    shareMsg.src_home_name = "";
                    shareMsg.src_user_name = "";
                    shareMsg.src_user_icon = "";
                    shareMsg.dest_mobile = user.getMobile();
                    shareMsg.dest_home_id = user.getHomeId();
                    shareMsg.title = json_msg.getString("ios_msg_title");
                    // The alert body goes into desc, while the SOS and notice handlers use
                    // user_comment.
                    shareMsg.desc = json_msg.getString("ios_msg_content");
                    shareMsg.type = json_msg.getString("msg_type");
                    shareMsg.send_time = json_msg.getString("send_time");
                    MessageCenter.dispatchMsg(shareMsg);
                    //发送通知
                    NotificationHelper.sendNotification(SdkManager.getContext(), "com.quavarel.mobile.Action_Common_Message",
                            shareMsg.title, shareMsg.getShowingMsgContent());
                } catch (Exception e) {
                    AppLog.error("PushMsgHandler", "alertMsg()  " + e.toString());
                }
            }
        });

        PushMsgDispatcher.registerMsgHandler2("svc_state", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json_msg) {
            }
        });

        PushMsgDispatcher.registerMsgHandler2("svc_sync", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json_msg) {
                // "svc_sync" and "cfg_change" share updateSceneStatus. The callbacks ignore its
                // boolean result.
                updateSceneStatus(json_msg);
            }
        });

        PushMsgDispatcher.registerMsgHandler2("cfg_change", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json_msg) {
                updateSceneStatus(json_msg);
            }
        });

        PushMsgDispatcher.registerMsgHandler2("session", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json_msg) {
                syncSession(json_msg);
            }
        });
        PushMsgDispatcher.registerMsgHandler2("multi_switch.sync", new MsgCallback() {
            @Override
            public void onMessage(JSONObject json_msg) {
                SwitchKey.updateSwitchKeysByPushMsg(json_msg);
            }
        });
        // Hooks user sync into the same registration call, so it must run wherever
        // registerPushHandlers runs.
        UserPushInit.registerSyncListener();


    }

    /**
     * 处理场景状态同步消息，目前只处理安防和天气场景
     */
    private static boolean updateSceneStatus(JSONObject json_msg) {
        try {
            String cmd = json_msg.getString("cmd");
            // Only "update.status" is applied. Other commands return false.
            if ("update.status".equals(cmd)) {
                JSONObject cmd_content = json_msg.getJSONObject("cmd_content");
                String scene_id = cmd_content.getString("scene_id");
                // The integer scene type is turned into a string for the switch. For example,
                // scene_type 9 becomes "9" and toggles the security state, status 1 meaning open.
                String scene_type = cmd_content.getInt("scene_type") + "";
                switch (scene_type) {
                    case "9"://安防
                        SecurityDataCenter.setSecurityOpen((cmd_content.getInt("status") == 1));
                        break;
                    case "3"://天气
                        // A weather scene that is not stored locally is skipped silently.
                        HomeWeather weather = SceneDataCenter.getOriginalHomeWeather(scene_id);
                        if (weather != null) {
                            weather.setStatus(cmd_content.getInt("status") == 1);
                        }
                        break;
                }
                // Returns true for every "update.status" message, including scene types with no
                // case above.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void syncSession(JSONObject json_msg) {
        try {
            String cmd = json_msg.getString("cmd");
            // Only "session.new" replaces the stored session id. An empty id is logged and the old
            // session is kept.
            if("session.new".equals(cmd)){
                String sessionId = json_msg.optString("session_id");
                if(TextUtils.isEmpty(sessionId)){
                    AppLog.error("PushMsgHandler", "sessionSyncMsg() 同步收到的SESSION_ID为空="+sessionId);
                    return ;
                }
                UserSession.setSessionId(sessionId);
            }
        } catch (JSONException e) {
            AppLog.error("PushMsgHandler", e);
        }
    }


    /**
     * 音乐设备同步：带 oper 字段时更新对应音箱的音量和播放状态，并发送 action.syn_music 广播
     */
    private static void syncMusic(JSONObject json_msg) throws JSONException {
        AppLog.debug("PushMsgHandler", "musicSyncMsg json_msg=" + json_msg.toString());
        // A push with "oper" is a speaker state report. One without it is an audio message that
        // must carry cmd_content and audio_type, or it throws to the caller.
        if (json_msg.has("oper")) {
            String device_id = json_msg.optString("device_id");

            // A missing id, or a device that is not a speaker, returns without broadcasting. A
            // device that is not a WiseDevice makes the cast throw, and the registering callbacks
            // catch that.
            WiseDevice wiseDevice = (WiseDevice) DeviceMgr.getDeviceById(device_id);
            if (null == wiseDevice || !(wiseDevice instanceof AbsSpeaker)) {
                return;
            }
            AbsSpeaker speaker = (AbsSpeaker) wiseDevice;
            // -1 marks an absent volume, so the current volume is only overwritten when the push
            // carries one.
            int volume = json_msg.optInt("volume", -1);
            if (volume != -1) {
                speaker.setCurrVolumn(volume);
            }

            // An unrecognised oper leaves the play state as it is but still sends the broadcast
            // below.
            switch (json_msg.optString("oper")) {
                case "status.play":
                    speaker.setPlayState(AbsSpeaker.PlayState.PLAYING);
                    break;
                case "status.pause":
                    speaker.setPlayState(AbsSpeaker.PlayState.PAUSE);
                    break;
                case "status.idle":
                    speaker.setPlayState(AbsSpeaker.PlayState.IDLE);
                    break;
            }
            Intent intent = new Intent();
            // Receivers learn which speaker changed through the "speakerId" extra.
            intent.putExtra("speakerId", speaker.getId());
            SdkManager.sendAppBroadcast("action.syn_music", intent);
        } else {
            AppLog.error("PushMsgHandler", "json_msg=" + json_msg.toString());
            // Both fields are required strings. A push missing either throws JSONException out of
            // syncMusic.
            String content = json_msg.getString("cmd_content");
            String audio_type = json_msg.getString("audio_type");
            handleAudioType(content, audio_type);

        }
    }

    private static void handleAudioType(String cont,String type){
    }
}
