/*
 * Keeps the shared UserSession.userControlDevs list in step with udr_sync push messages.
 * registerSyncListener attaches a handler to PushMsgDispatcher, and each message goes to
 * handleSync, which reads cmd and dispatches to add, update or delete helpers that edit the list
 * in place. After any message whose cmd can be read, a refresh broadcast goes out through the SDK
 * context. Each helper parses user_id, dev_id and dev_channel from cmd_content and returns the
 * record it built, or null on missing input or a parse failure.
 */
package com.quavarel.mobile.sdk.user;

import android.content.Context;
import android.content.Intent;

import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.conn.PushMsgDispatcher;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.msg.handler.MsgCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>描述</strong> 用户推送的注册类.
 * <p/>
 */
public class UserPushInit {

    public static void registerSyncListener() {
        PushMsgDispatcher.registerMsgHandler2("udr_sync", new MsgCallback() {
            @Override
            public void onMessage(JSONObject msg) {
                // The handler ignores handleSync's return value; only the list change and the
                // broadcast matter on this path.
                handleSync(UserSession.userControlDevs, msg);
            }
        });
    }

    public static UserControlDev handleSync(List<UserControlDev> contralDevs, final JSONObject json) {
        AppLog.debug("com.quavarel.mobile.sdk.user.UserControlDevBiz", "udr_sync() 同步json=" + json);
        // An unrecognized cmd leaves this empty UserControlDev as the return value and still
        // triggers the broadcast, so callers cannot tell it apart from a real record by a null
        // check.
        UserControlDev result = new UserControlDev();
        try {
            // getString throws JSONException when cmd is absent, which skips the broadcast and
            // makes the method return null.
            final String cmd = json.getString("cmd");
            if (cmd.equals("add.udr")) {
                result = addDevice(contralDevs, json);
            } else if (cmd.equals("update.udr")) {
                result = updateDevice(contralDevs, json);
            } else if (cmd.equals("del.udr")) {
                result = deleteDevice(contralDevs, json);
            }

            // The broadcast is sent even when a helper returned null after a parse failure; it is
            // skipped only when SdkManager has no context.
            Intent notifyIntent = new Intent("com.quavarel.mobile.sdk.action.data_refresh_user_control");
            Context context = SdkManager.getContext();
            if (context != null) {
                context.sendBroadcast(notifyIntent);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加新设备到用户控制列表
     *
     * @param controlDevs 用户控制设备列表
     * @param jsonObject  “add.udr”消息
     *                    <PRE>
     *                    {
     *                    "cmd": "add.udr", // 事件类型(固定值：add.udr)
     *                    "cmd_content": { // 命令主体
     *                    "user_id": "12345",
     *                    "dev_id":1,
     *                    "dev_channel":1
     *                    }
     *                    }
     *                    </PRE>
     * @return 添加的记录，参数为空或解析失败时返回null
     */
    private static UserControlDev addDevice(List<UserControlDev> controlDevs, JSONObject jsonObject) {
        if (controlDevs == null || jsonObject == null) {
            return null;
        }
        final UserControlDev controlDev = new UserControlDev();
        try {
            // Missing cmd_content or fields, or a list entry whose user_id is null, throw inside
            // this try and end in the catch returning null; every such throw comes before the
            // removal, so the list is left untouched.
            final JSONObject jo_content = jsonObject.getJSONObject("cmd_content");
            controlDev.user_id = jo_content.getString("user_id");
            controlDev.dev_id = jo_content.getInt("dev_id");
            controlDev.dev_channel = jo_content.getInt("dev_channel");
            //是否已经存在？存在则替换，没有则添加
            boolean isExist = false;
            // A record matches only when user_id, dev_id and dev_channel all equal the incoming
            // ones. The first match is removed and the loop breaks, so removing during iteration
            // never skips an index, and further duplicates stay. With [A(u1,1,1), B(u2,2,1)],
            // adding u1,1,1 gives [B, new A]: a replaced record moves to the end.
            for (int i = 0; i < controlDevs.size(); i++) {
                final UserControlDev xDev = controlDevs.get(i);
                if (xDev.user_id.equals(controlDev.user_id) && xDev.dev_id == controlDev.dev_id && xDev.dev_channel == controlDev.dev_channel) {
                    controlDevs.remove(i);
                    isExist = true;
                    break;
                }
            }
            controlDevs.add(controlDev);
            if (isExist == true) {
                AppLog.error("com.quavarel.mobile.sdk.user.UserControlDevBiz", "add_udr() 添加设备绑定用户数据，发现已经存在该记录：" + controlDev);
            }
            return controlDev;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.error("com.quavarel.mobile.sdk.user.UserControlDevBiz", ex);
            return null;
        }
    }

    private static UserControlDev updateDevice(List<UserControlDev> controlDevs, JSONObject jsonObject) {
        if (controlDevs == null || jsonObject == null)
            return null;
        final UserControlDev controlDev = new UserControlDev();
        try {
            final JSONObject jo_content = jsonObject.getJSONObject("cmd_content");
            controlDev.user_id = jo_content.getString("user_id");
            controlDev.dev_id = jo_content.getInt("dev_id");
            controlDev.dev_channel = jo_content.getInt("dev_channel");
            //是否存在？存在则更新
            boolean isExist = false;
            for (int i = 0; i < controlDevs.size(); i++) {
                final UserControlDev xDev = controlDevs.get(i);
                // Unlike add and delete, matching ignores user_id, so an update replaces the first
                // record with the same dev_id and dev_channel even if it belongs to another user.
                if (xDev.dev_id == controlDev.dev_id && xDev.dev_channel == controlDev.dev_channel) {
                    controlDevs.remove(i);
                    isExist = true;
                    break;
                }
            }
            // The new record is appended whether or not a match was found, so an update for an
            // unknown device behaves like an add and only logs an error.
            controlDevs.add(controlDev);

            if (isExist == false) {
                AppLog.error("com.quavarel.mobile.sdk.user.UserControlDevBiz", "update_udr() 更新设备绑定用户数据，发现不存在该记录：" + controlDev);
            }
            return controlDev;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.error("com.quavarel.mobile.sdk.user.UserControlDevBiz", ex);
            return null;
        }
    }

    private static UserControlDev deleteDevice(List<UserControlDev> controlDevs, JSONObject jsonObject) {
        if (controlDevs == null || jsonObject == null)
            return null;
        UserControlDev controlDev = new UserControlDev();
        try {
            final JSONObject jo_content = jsonObject.getJSONObject("cmd_content");
            controlDev.user_id = jo_content.getString("user_id");
            controlDev.dev_id = jo_content.getInt("dev_id");
            controlDev.dev_channel = jo_content.getInt("dev_channel");
            //是否存在？存在则删除
            boolean isExist = false;
            // Removes only the first record matching on all three fields; the parsed record is
            // returned even when nothing was removed, so a non-null result does not prove a
            // deletion.
            for (int i = 0; i < controlDevs.size(); i++) {
                final UserControlDev xDev = controlDevs.get(i);
                if (xDev.user_id.equals(controlDev.user_id) && xDev.dev_id == controlDev.dev_id && xDev.dev_channel == controlDev.dev_channel) {
                    controlDevs.remove(i);
                    isExist = true;
                    break;
                }
            }

            if (isExist == false) {
                AppLog.error("com.quavarel.mobile.sdk.user.UserControlDevBiz", "del_udr() 删除设备绑定用户数据，发现不存在该记录：" + controlDev);
            }
            return controlDev;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.error("com.quavarel.mobile.sdk.user.UserControlDevBiz", ex);
            return null;
        }
    }


}
