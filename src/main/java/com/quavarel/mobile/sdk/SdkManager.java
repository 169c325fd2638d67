/*
 * Holds the SDK's application context and drives the SDK life cycle. init sets up logging and the
 * environment, then either loads native libraries or, in the main process, registers message
 * handlers and starts the connection manager. restart and logout both stop the connection and wipe
 * shared state through clearAllData; restart starts the connection again after a short delay, and
 * logout does not. getContext is the access point that other helpers use, and it fails until init
 * has run.
 */
package com.quavarel.mobile.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.conn.ConnManager;
import com.quavarel.mobile.sdk.conn.ServerConfig;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.log.LogType;
import com.quavarel.mobile.sdk.msg.MessageCenter;
import com.quavarel.mobile.sdk.msg.handler.DeviceMsgHandler;
import com.quavarel.mobile.sdk.msg.handler.PushMsgHandler;
import com.quavarel.mobile.sdk.msg.handler.RelationMsgHandler;
import com.quavarel.mobile.sdk.msg.handler.SecurityMsgHandler;
import com.quavarel.mobile.sdk.relation.DevRelationCache;
import com.quavarel.mobile.sdk.relation.TimeRelationCache;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.security.LejiaCameraHelper;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.user.UserSession;
import com.juanvision.LibSoLoadHelper;

public class SdkManager {

    private static Context appContext;

    /**
     * 初始化SDK。
     */
    public static void init(Context context, int env){
        // Storing the application context rather than the argument keeps this static field from
        // pinning a shorter-lived context such as an Activity.
        appContext = context.getApplicationContext();
        // Forces JavaMemoryOptimize's static registration to run before other SDK code.
        JavaMemoryOptimize.prepare();
        AppLog.init(context);

        //禁止写日志文件和向服务器发送日志。
        AppLog.setEnabled(LogType.FILE, Boolean.FALSE);
        AppLog.setEnabled(LogType.NETWORK, Boolean.FALSE);

        AppEnv.init(context, env);

        // Outside the main process, only the native libraries are loaded; message handlers and the
        // connection start only in the main process.
        if(!LejiaCameraHelper.isMainProcess(context)){
            try{
                LibSoLoadHelper.loadLibs(context,true,"IOTCAPIs","RDTAPIs","encoderaudio","smartlink","avutil","swresample","swscale","avcodec","avformat","jnnat","JAVideo");
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            registerMessageHandlers();
            ConnManager.getInstance().start();
        }
    }

    public static void restart(){
        ConnManager.getInstance().stop();
        clearAllData();
        // The start is posted to the main looper 100 ms later instead of being run directly, so it
        // happens after this call has returned and the stop and clear have finished.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnManager.getInstance().start();
            }
        },100);
    }

    private static void clearAllData(){
        // Resets the login state and sets the server settings to empty strings and port 0. It then
        // empties each listed cache and store, including the device-relation owner id.
        UserManager.setLoginState(false);
        ServerConfig.setServerDomain("");
        ServerConfig.setServerHost("");
        ServerConfig.setServerPort(0);
        ServerConfig.setSessionKey("");
        ServerConfig.setUserAccount("");
        ServerConfig.setAuthToken("");
        ServerConfig.setUserPassword("");

        UserSession.objectList.clear();
        UserSession.userControlDevs.clear();
        MessageCenter.clearListeners();
        DeviceDataCenter.clear();
        DeviceMgr.clear();
        SceneDataCenter.clear();
        SecurityDataCenter.clear();
        SecurityMgr.clear();

        DevRelationCache.clear();
        DevRelationCache.setOwnerId(null);
        TimeRelationCache.clear();
    }

    public static void logout(){
        // Unlike restart, this leaves the connection stopped after the data is cleared.
        AppLog.warmUp();
        ConnManager.getInstance().stop();
        clearAllData();
    }

    public static Context getContext() {
        // Throws instead of returning null, so the resource and notification helpers fail loudly
        // when used before init.
        if(appContext == null){
            throw new IllegalStateException("Pls call QuavaRelSDK.init(Context context) for initializing.");
        }
        return appContext;
    }

    private static void registerMessageHandlers() {
        // register push message handlers
        DeviceMsgHandler.registerPushHandlers();
        SecurityMsgHandler.registerAlarmHandler();
        PushMsgHandler.registerPushHandlers();
        //register sync message handlers
        RelationMsgHandler.registerSyncHandler();
    }

    /**
     * 发送自定义的应用广播。
     * 对自定义的广播，区分不同app的分别是App包名,如
     * <pre>
     *     public static final String Action_Example1 = "example1";
     * </pre>
     * 发广播时，会在<code>Action_Example1</code>的前面加上app的包名，再发送，如当前app的包名为
     * <code>com.example.door</code>,最终发送的广播action为<code>com.example.door.example1</code>
     * <pre>
     *     public static final String Action_Example1 = ".example1";
     * </pre>
     * 注意action的前面有一个点，这样来区分系统内置的广播。
     * @param action 应用自定义的广播
     */
    public static void sendAppBroadcast(String action, Intent intent){
        // Does nothing, without error, before init, for an empty action, or when no intent is
        // given.
        if(appContext == null || TextUtils.isEmpty(action) || intent == null){
            return;
        }
        String packageName = appContext.getPackageName();
        // A leading dot is kept and a missing one is added. With package a.b, both .alarm and
        // alarm become a.b.alarm.
        action = packageName + (action.startsWith(".") ? action : "." + action);
        intent.setAction(action);
        appContext.sendBroadcast(intent);
    }
}
