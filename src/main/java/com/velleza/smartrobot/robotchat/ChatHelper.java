/*
 * Manages one app-wide chat session between this phone client and a robot over the IoT link.
 * Enabling talk mode first sends a main-guardian registration message through sendToRobot. On
 * success it sends a SetKfcRobotState command frame and checks that the robot's reply names this
 * client's topic as main guardian. Only then does it mark the chat active and start a heartbeat
 * thread, which waits up to 40 seconds between sends. Progress is reported to a weakly held
 * RobotChatActivity as 0 (connecting), 1 (connected) or -1 (offline), while incoming RobotChat
 * packets reach the chat listener through onDataReceived.
 */
package com.velleza.smartrobot.robotchat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.ByteUtils;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.robotchat.ChatMessage.ChatSenderInfo;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/***********************************************************
 * 聊天功能帮助类
 ***********************************************************/
public class ChatHelper implements IotManager.DataListener {
    /** 会话标记，用于切换是否能进入实时语音对讲模式 */
    boolean chatActive;
    /**
     * Holds the application context supplied by getInstance, so the singleton keeps no activity
     * alive.
     */
    private Context context;
    /** 聊天服务监听器 */
    private ChatListener chatListener;
    /** 本地手机上的客户端信息 */
    private List<ChatSenderInfo> senders = new ArrayList<>();
    private HashSet<String> registeredNames = new HashSet<>();

    /**
     * Only a weak reference is kept, so the activity can be collected; every later use must
     * null-check both activityRef and its get() result.
     */
    public void setActivity(RobotChatActivity activity) {
        activityRef = new WeakReference<>(activity);
    }
    /** 传递状态通知的弱引用 */
    WeakReference<RobotChatActivity> activityRef = null;
    /** 心跳包发送线程 */
    private Thread heartbeatThread = null;
    /** 开启或关闭语音对讲。<br/>
     * 开启流程：<br/>
     * 1.发送主监护人注册协议<br/>
     * 2.设置机器人对讲状态
     * */
    public void switchRobotChatState(final boolean enable, final String robotAddr, final int retries) {
        // Works on a clone of the stored main IoT config, so the shared config object is not
        // touched by this request.
        IotConfig config = null;
        try {
            config = (IotConfig) ((IotConfig)VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class)).clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        final DataPackage dp = new DataPackage();
        dp.setApi(Api.SetKfcRobotState);
        // The robot is addressed by the config token and this client by its topic; the reply check
        // later compares against that same topic.
        dp.setDestAddr(DataPackage.Address.create(config.token, false));
        dp.setSrcAddr(DataPackage.Address.create(config.topic, false));
        byte val = (byte) (enable ? 1 : 0);
        // Command 3 carries one value byte, 1 to enable talk mode and 0 to disable it.
        dp.content = new CommandFrame((byte) 3, val).toBytes();

        // Effectively final copy so the nested callbacks can read the topic.
        final IotConfig config2 = config;

        if(enable) {
            RobotChatActivity activity = null;
            if(null != activityRef)
                activity = activityRef.get();
            if (activity!=null) {
                // State 0 tells the screen that a connection attempt is in progress.
                activity.updateConnectionState(0);
            }
            //停止心跳包
            stopHeartbeat();

            //主监护人注册协议
            ChatMessage registerMsg =
                    buildLoginMessage(VellezaConfig.getCurrentSerialNumber());
            // A null message means no logged-in user, which leads to the offline branch below.
            if (null != registerMsg) {
                final IotConfig config1 = config;
                sendToRobot(robotAddr, registerMsg, new ChatListener() {
                    @Override
                    public void onStatus(int status) {
                        Log.w("switchRobotChatState", "主监护人注册结果:" + status);
                        // Status 0 is success, because sendToRobot reports success as 0 and
                        // failure as 1.
                        if(status == 0) {
                            iotManager.sendRequest(config1, dp, new IotRequest() {
                                @Override
                                public void onResult(boolean success, DataPackage response) {
                                    Log.w("switchRobotChatState", "语音对讲模式是否打开:" + success);
                                    RobotChatActivity activity = null;
                                    if(null != activityRef)
                                        activity = activityRef.get();
                                    if(success) {
                                        // The reply may hold several frames; only the first frame
                                        // with command 3 is used.
                                        List<CommandFrame> commands = CommandFrame.parseFrames(response.content);
                                        for(CommandFrame cmdf : commands) {
                                            // 3：主监护人设置指令的应答
                                            if(cmdf.command == 3) {
                                                String mainMonitor = null;
                                                try {
                                                    // Byte 0 of the payload is skipped and the rest is
                                                    // read as UTF-8; a payload of length 1 or less
                                                    // leaves mainMonitor null, which falls into the
                                                    // retry branch.
                                                    if(cmdf.payload.length > 1)
                                                        mainMonitor = new String(ByteUtils.copyRange(1, cmdf.payload.length, cmdf.payload), "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                // The robot accepted this client as main guardian
                                                // only if the name it returns equals this client's
                                                // topic.
                                                if(config2.topic.equals(mainMonitor)) {
                                                    markChatActive(); //标记为会话状态，开启实时语音通话
                                                    //心跳
                                                    startHeartbeat(robotAddr);
                                                    if(null != activity)
                                                        activity.updateConnectionState(1);
                                                }else {
                                                    Log.w("switchRobotChatState", "设备没有注册主监护人，重新连接");
                                                    if(retries > 0) {
                                                        // The retry count is capped at 3 and reduced by one,
                                                        // so retries 5 leads to a call with 2, and retries 1
                                                        // leads to a call with 0, which then reports
                                                        // offline.
                                                        switchRobotChatState(enable, robotAddr, (retries < 3 ? retries : 3) - 1);
                                                    } else {
                                                        //通知会话服务，状态变为离线
                                                        chatActive = false;
                                                        if(null != activity)
                                                            activity.updateConnectionState(-1);
                                                    }
                                                }
                                                // Stops after the first command-3 frame, so any
                                                // later frames in the same reply are ignored.
                                                break;
                                            }
                                        }
                                    }else {
                                        //通知会话服务，状态变为离线
                                        chatActive = false;
                                        if(null != activity)
                                            activity.updateConnectionState(-1);
                                    }
                                }
                            });
                        }else {
                            //通知会话服务，状态变为离线
                            chatActive = false;
                            RobotChatActivity activity = null;
                            if(null != activityRef)
                                activity = activityRef.get();
                            if(null != activity)
                                activity.updateConnectionState(-1);
                        }
                    }
                });
            }else { //表示客户终端开启了对讲模式，但此时检测到客户终端没有登录账号，无法与设备注册为主监护人

                // Reuses the local declared above to report offline when registration could not be
                // built.
                activity = null;
                if(null != activityRef)
                    activity = activityRef.get();
                //通知会话服务，状态变为离线
                if (null != activity)
                    activity.updateConnectionState(-1);
            }
        }else {
            // Disabling sends only the state command, with no registration step or heartbeat
            // change.
            iotManager.sendRequest(config, dp, new IotRequest() {
                @Override
                public void onResult(boolean success, DataPackage response) {
                    if(!success) {
                        // On failure the disable command is sent again through a recursive call,
                        // with the retry count capped at 3 and reduced by one.
                        switchRobotChatState(enable, robotAddr, (retries < 3 ? retries : 3) - 1);
                    }
                }
            });
        }
    }
    /** 初始化IOT管理器 */
    IotManager iotManager = IotManager.getInstance();

    /**
     * Lazily creates the shared instance under the class lock and stores the application context
     * rather than the context passed in.
     */
    public static synchronized ChatHelper getInstance(Context context) {
        if(null == instance) {
            instance = new ChatHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Registers this helper as the IoT receive listener; the default chat listener opens
     * RobotChatActivity for each incoming message.
     */
    private ChatHelper(Context context) {
        iotManager.setReceiveListener(this);
        this.context = context;
        setChatListener(new ChatListener() {
            @Override
            public void onMessage(String sender, ChatMessage msg) {
                RobotChatActivity.start(ChatHelper.this.context, sender, msg);
            }
        });
    }

    /**
     * Returns null when the serial number differs from the current one or no user is logged in;
     * otherwise builds a mode 1 message whose extraData is the sender description.
     */
    private ChatMessage buildLoginMessage(String robotSerialNumber) {
        if(!robotSerialNumber.equals(VellezaConfig.getCurrentSerialNumber()))
            return null;

        VellezaUser user = VellezaConfig.getConfig(VellezaConfig.Config.CurUser, VellezaUser.class);
        if(null == user) { //不是用户登录状态
            return null;
        }
        final ChatMessage msg = new ChatMessage();
        msg.msgType = 0; //默认文本
        msg.mode = 1; //主监护人注册为1
        //发送方信息
        ChatSenderInfo sender = new ChatSenderInfo();
        sender.userName = user.getLoginName();
        sender.nickName = user.getNickName();
        sender.appId = context.getPackageName();
        sender.sex = user.getSex();
        // Any value not containing "male" becomes "male"; "female" is kept because it contains
        // "male", while empty or other text such as "unknown" is replaced.
        if(TextUtils.isEmpty(sender.sex) || !sender.sex.contains("male"))
            sender.sex = "male";
        sender.phone = user.getPhone();
        sender.email = user.getEmail();

        //应用版本从PackageManager中取
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0x00000001);
            // If the package lookup throws, both version fields keep their empty defaults.
            sender.appVerName = packageInfo.versionName == null ? "unknown" : packageInfo.versionName;
            sender.appVerCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sender.isMain = true;
        // The bind list holds only this user's login name.
        sender.allBindUsers = Arrays.asList(sender.userName);

        // ChatSenderInfo.toString escapes its own quotes, so it can be embedded inside the quoted
        // extraData field of ChatMessage.toString.
        msg.extraData = sender.toString();
        return msg;
    }
    /** 心跳包发送锁 */
    private Object heartbeatLock = new String("HeartRateThreadLock");
    /** 心跳包发送活动标记 */
    private boolean heartbeatActive = false;
    /** 开始发送心跳包 */
    public void startHeartbeat(final String robotAddr) {
        Log.w("ChatHelper",  "startDeviceHeartRate()");
        // Under the lock, any thread waiting on heartbeatLock is notified before a new heartbeat
        // thread is created and started.
        synchronized (heartbeatLock) {
            heartbeatActive = true;
            if (heartbeatActive) {
                heartbeatActive = false;
                heartbeatLock.notify();
            }
            heartbeatActive = true; //开始心跳包发送

            heartbeatThread = new Thread() {
                // Counts failed sends for this thread; the loop ends once the count exceeds 6.
                int missedCount = 0; //累计失败超过6次就认为是断开连接
                @Override
                public void run() {
                    synchronized (heartbeatLock) {
                        // The loop holds heartbeatLock for its whole run and releases it only
                        // inside wait.
                        while (heartbeatActive) { //开始心跳包发送
                            // 失败次数过多时结束线程
                            if(missedCount > 6) {
                                // Exits early once more than 6 sends have failed; heartbeatThread
                                // is then not cleared.
                                return;
                            }
                            final ChatMessage heartbeatMsg = new ChatMessage();
                            heartbeatMsg.msgType = 0; //普通文本和发送的数据包默认是0
                            heartbeatMsg.mode = 2; //心跳包为2

                            Log.w("ChatHelper", "用户端开始发送心跳包给设备...");
                            sendToRobot(robotAddr, heartbeatMsg, new ChatListener() {
                                @Override
                                public void onStatus(int status) {
                                    if (status != 0) {
                                        missedCount++;
                                    }
                                    Log.w("ChatHelper", "心跳包发送：" + (status == 0 ? "成功" : "失败"));
                                    if (missedCount > 6) { //丢包超过6次
                                        // On the seventh failure the heartbeat is stopped, the
                                        // screen gets -1, and the counter is reset to 0.
                                        stopHeartbeat();
                                        Log.e("ChatHelper", "与设备断开连接!");

                                        RobotChatActivity activity = null;
                                        if(null != activityRef)
                                            activity = activityRef.get();

                                        //通知会话服务，状态变为离线
                                        if (null != activity)
                                            activity.updateConnectionState(-1);

                                        missedCount = 0; //恢复计数
                                    }
                                }
                            });

                            try {
                                // wait releases the lock so stopHeartbeat can take it and notify;
                                // after a notify or the 40-second timeout, the loop rechecks
                                // heartbeatActive.
                                heartbeatLock.wait(40000);//40秒后
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs only when the loop ends because heartbeatActive became false.
                        heartbeatThread = null;
                    }
                }
            };
            heartbeatThread.start();
        }
    }

    /**
     * Also clears chatActive, so stopping the heartbeat always ends the live talk state.
     */
    public void stopHeartbeat() {
        chatActive = false;
        synchronized (heartbeatLock) {
            heartbeatActive = false;
            heartbeatLock.notify(); //唤醒心跳线程使其退出
        }
    }

    /** 语音聊天模式：机器人识别出的语音文本(asr_result广播)转发给聊天对象 */
    private volatile boolean voiceChatMode;

    public void enableVoiceChatMode() {
        voiceChatMode = true;
    }

    public void disableVoiceChatMode() {
        voiceChatMode = false;
    }

    public boolean isVoiceChatMode() {
        return voiceChatMode;
    }

    public boolean isChatActive() {
        return chatActive;
    }

    public void markChatActive() {
        this.chatActive = true;
    }

    /**
     * Both callbacks default to no-ops, so anonymous subclasses override only the one they need.
     */
    public abstract static class ChatListener {
        public void onStatus(int status) {};
        public void onMessage(String msg, ChatMessage message) {};
    }

    /**
     * Always returns false.
     */
    public boolean isReady() {
        return false;
    }
    public void onConnected() {

    }

    public void onDisconnected() {

    }
    /** 用于发送给设备端的消息 */
    public ChatListener sendToRobot(final String robotName, final ChatMessage message, ChatListener listener) {
        // The listener is wrapped by InnerClassHelper in a proxy so the anonymous listener's
        // implicit outer reference can be cleared; the result is null-checked before use.
        final ChatListener proxy = (ChatListener) InnerClassHelper.createProxyInnerClassInstance(listener);

        IotConfig config = null;
        try {
            config = (IotConfig) ((IotConfig)VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class)).clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Integer arithmetic scales the first base timeout by 1.8, e.g. 10000 becomes 18000.
        config.heartbeatTimeout = IotConfig.baseTimeouts[0] * 9 / 5;

        final DataPackage dp = new DataPackage(Api.RobotChat, null);
        dp.setDestAddr(DataPackage.Address.create(config.token, false));
        dp.setSrcAddr(DataPackage.Address.create(config.topic, false));
        // The body is the message's JSON text encoded with the platform default charset.
        dp.content = message.toString().getBytes();

        // Starts the IoT service for this config when the manager does not consider it valid yet.
        if(!iotManager.isConfigValid(config)) {
            iotManager.startService(context, config);
        }

        Log.w("ChatHelper", String.format("用户向机器人 %s 发送语音文本消息: %s", robotName
                , message.msg));
        iotManager.sendRequest(config, dp, new IotRequest() {
            @Override
            public void onResult(boolean success, DataPackage response) {
                if(null != proxy)
                    proxy.onStatus(success ? 0 : 1);
            }
        });
        // Returns the proxy so a caller could keep or release it.
        return proxy;
    }

    public void setChatListener(ChatListener listener) {
        this.chatListener = listener;
    }
    /** 通过IOT接收到对方主动发送的数据 */
    @Override
    public void onDataReceived(DataPackage response) {
        // Packets are dropped when no chat listener is set or the packet is null.
        if(null != chatListener && null != response) {
            Log.w("ChatHelper", "onServerAccept  作为服务端接收到对方主动发送过来的数据:" + response.getOut());

            // Only RobotChat packets are parsed; JSON that does not parse yields null and is
            // skipped.
            if(response.getApi() == Api.RobotChat) {
                ChatMessage msg = ChatMessage.parseJson(response.getOut());
                if(msg != null) {
                    // The sender address comes from the packet's source address, not from the JSON
                    // body.
                    msg.senderAddr = response.getSrcAddr().addrStr;
                    chatListener.onMessage(msg.senderAddr, msg);
                }
            }
        }
    }

    /**
     * When asked, finishes the activity only if it is still running; the reference is dropped in
     * every case.
     */
    public void releaseActivity(boolean clearActivity) {
        if(clearActivity && null != activityRef) {
            Activity cur = activityRef.get();
            if(null != cur && !cur.isFinishing()) {
                cur.finish();
                activityRef.clear();
            }
        }
        activityRef = null;
    }

    /**
     * Returns the first sender flagged as main guardian, or null when none is flagged.
     */
    public ChatSenderInfo getMainSender() {
        //先找主监护人
        for(final ChatSenderInfo si : senders) {
            if(si.isMain) {
                return si;
            }
        }
        return null;
    }

    public static ChatHelper instance;
    /** 聊天监听器的代理包装，用于回收内部类实例的隐含引用，避免内存泄漏 */
    public static class MyOnChatListener extends ChatListener implements InnerClassHelper.InnerClassTarget, InnerClassHelper.LifeCycleObjectDirectGetter {

        /**
         * Read and written by InnerClassHelper through the interface methods below.
         */
        boolean needClear;
        List<Field> implicitFields;
        ChatHelper.ChatListener target;
        Runnable delayTask;

        /**
         * Wraps the real listener; every callback is forwarded to this target.
         */
        public MyOnChatListener(ChatHelper.ChatListener ptr) {
            this.target = ptr;
        }
        /** 获取代理的接收器实例 */
        @Override
        public Object getInnerClassInstance() {
            return getTarget();
        }

        public ChatHelper.ChatListener getTarget() {
            return target;
        }
        /** 清除代理的接收器实例 */
        @Override
        public void clearInnerClassInstance() {
            // Drops every held reference so the wrapped listener and its outer objects can be
            // collected.
            target = null;
            lifeCycleObject = null;
            implicitFields = null;
            delayTask = null;
        }
        /** 设置隐含引用字段 */
        @Override
        public void setImplicitReferenceFields(List fields) {
            this.implicitFields = fields;
        }
        /** 获取隐含引用字段 */
        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitFields;
        }
        /** 是否需要清理实例的隐含引用 */
        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClear;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean needClear) {
            this.needClear = needClear;
        }

        volatile InnerClassHelper.ImplicitReferenceChecker implicitChecker;
        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker checker) {
            implicitChecker = checker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitChecker;
        }
        /** 设置延迟检查任务 */
        @Override
        public void setDelayCheckTask(Runnable runnable) {
            delayTask = runnable;
        }

        @Override
        public void notifyNeedCheck() {
            // The delayed check runs at most once and is then cleared.
            if(null != delayTask) {
                delayTask.run();
                delayTask = null;
            }
        }

        // 生命周期对象
        Object lifeCycleObject;
        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object lifeCycleObject) {
            this.lifeCycleObject = lifeCycleObject;
        }

        @Override
        public void onMessage(final String idx, final ChatMessage msg) {
            // Forwarding goes through InnerClassHelper; exceptions from the target are printed and
            // not passed on.
            InnerClassHelper.handleInnerClassInstanceTask(MyOnChatListener.this, new Runnable() {
                @Override
                public void run() {
                    try {
                        target.onMessage(idx, msg);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onStatus(final int status) {
            // Same forwarding as onMessage, for status callbacks.
            InnerClassHelper.handleInnerClassInstanceTask(MyOnChatListener.this, new Runnable() {
                @Override
                public void run() {
                    try {
                        target.onStatus(status);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    static {
        /** 注册代理类，用于内部类的内存泄漏处理 */
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyOnChatListener.class);
    }
}
