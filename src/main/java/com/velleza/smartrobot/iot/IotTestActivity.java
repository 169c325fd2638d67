/*
 * Test screen that drives IotManager in one of two modes picked by a radio group: cloud (server)
 * mode, where sending is disabled, and gateway (client) mode, which can send typed text. configure
 * builds a fresh IotConfig for the chosen mode, the switch button validates a host:port entry and
 * starts or stops the service, and the send button wraps the text in an
 * UnvarnishedTransmissionData package. As the DataListener, onDataReceived answers transmission
 * data with a status-0 response and answers heartbeats with a one-byte reply. A nested
 * CrashHandler logs device details and stack traces for uncaught exceptions before passing them
 * on.
 */
package com.velleza.smartrobot.iot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;
import com.velleza.smartrobot.utils.ToastUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * IotManager.DataListener is implemented through onDataReceived; in cloud mode configure also sets
 * config.engineHandle to this activity.
 */
public class IotTestActivity extends Activity implements IotManager.DataListener {

    IotManager iotManager;
    RadioGroup modeGroup;
    Button switchButton;
    Button sendButton;
    TextView statusText;
    EditText hostInput;
    EditText inputText;
    boolean running;

    IotConfig config;

    String localAddr;
    String remoteAddr;
    String destAddr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_test);
        // Installed before the views are looked up, so exceptions raised during the rest of setup
        // are logged by it before the previous handler runs.
        CrashHandler crashHandler = new CrashHandler();
        crashHandler.install(this);
        hostInput = (EditText) findViewById(R.id.et_host);
        modeGroup = (RadioGroup) findViewById(R.id.iot_model);
        switchButton = (Button) findViewById(R.id.btn_switch);
        // The send button and input field are looked up through a different R class than the other
        // views; findViewById returns null if those ids are absent from the iot_test layout.
        sendButton = (Button) findViewById(com.velleza.robot.mandi.R.id.btn_send);
        statusText = (TextView) findViewById(R.id.tv_status);
        inputText = (EditText) findViewById(com.velleza.robot.mandi.R.id.et_input);

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each mode change discards the old config and builds a new one for the selected
                // mode.
                boolean serverMode = modeGroup.getCheckedRadioButtonId() == R.id.iot_server;
                configure(serverMode);
            }
        });

        byte[] content = "".getBytes();
        byte[] secretKey = "".getBytes();
        try {
            // Logs the hex of a sample content raw, gzip-compressed, and run through Digest.encode
            // with the key after compressing twice; any exception is only printed.
            Log.w("", "content:" + ByteUtils.toHexString(content));
            byte[] gzipContent = GzipUtils.compress(content);
            Log.w("", "content:" + ByteUtils.toHexString(gzipContent));
            Log.w("", "content:" + ByteUtils.toHexString(gzipContent) + ",secretKey:" + ByteUtils.toHexString(secretKey));
            Log.w("", "content:" + ByteUtils.toHexString(Digest.encode(GzipUtils.compress(gzipContent),secretKey)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] packageBytes = ByteUtils.hexToBytes("");
        try {
            // Exercises decodePackage on a sample package; the result is not used.
            ByteUtils.decodePackage(packageBytes, "".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //默认云端模式
        modeGroup.check(R.id.iot_server);
        // RadioGroup.check fires the change listener only when the checked button changes, so
        // configure(true) is also called directly to make sure config exists.
        configure(true);

        switchButton.setText("");
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // running flips before the host is validated, so on an early return below the
                // button and field states already show the service as running.
                running = !running; //开始服务
                switchButton.setText(running ?"" : "");
                // Sending is enabled only while running in gateway (client) mode.
                sendButton.setEnabled(running && modeGroup.getCheckedRadioButtonId() == R.id.iot_client);
                inputText.setEnabled(running && modeGroup.getCheckedRadioButtonId() == R.id.iot_client);
                hostInput.setEnabled(!running);
                if (running) {
                    if (config != null) {
                        String host = hostInput.getText().toString().trim();
                        if (TextUtils.isEmpty(host)) {
                            ToastUtils.showCenteredToast(IotTestActivity.this, "服务器端口地址不能为空");
                            return;
                        } else {
                            String[] parts = host.split(":");
                            // The host field must be exactly name:port with a port of one to five
                            // digits, e.g. server:1883 splits into two parts and passes, while
                            // a:b:1883 splits into three and is rejected.
                            if (parts.length != 2 || !parts[1].matches("\\d{1,5}")) {
                                ToastUtils.showCenteredToast(IotTestActivity.this, "服务器端口地址格式错误");
                                return;
                            }
                            // The host goes into the static IotConfig.defaultHosts[0], shared
                            // across configs, while the port is stored on the current config only.
                            IotConfig.defaultHosts[0] = parts[0];
                            config.port = Integer.valueOf(parts[1]);
                        }
                    }
                    iotManager.startService(IotTestActivity.this, config);
                } else {
                    //停止服务
                    iotManager.stop();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    // The text is sent as a map under the key str; the source address is
                    // config.topic unencrypted and the destination is destAddr using
                    // config.encrypted.
                    Map<String, Object> map = new HashMap<>();
                    map.put("str", content);
                    statusText.setText("" + content);
                    DataPackage dataPackage = new DataPackage(Api.UnvarnishedTransmissionData, map);
                    dataPackage.setSrcAddr(DataPackage.Address.create(config.topic, false));
                    dataPackage.setDestAddr(DataPackage.Address.create(destAddr, config.encrypted));
                    iotManager.sendRequest(config, dataPackage, InnerClassHelper.createProxyInnerClassInstance(IotTestActivity.this, new IotRequest() {
                        @Override
                        public void onResult(boolean isSuccess, DataPackage response) {
                            // Only successful results update the status line; a heartbeat reply
                            // shows its out value, any other reply its toString.
                            if (isSuccess) {
                                if (response.getApi() == Api.HeartPackage) {
                                    statusText.setText("云端回复心跳包:" + response.getOut());
                                } else {
                                    statusText.setText("" + ((response == null) ? null : response.toString()));
                                }
                            }
                        }
                    }));
                }
            }
        });
    }

    /**
     * Cloud and gateway modes mirror each other: cloud uses localAddr as topic and remoteAddr as
     * token and destination, gateway the reverse. Only cloud retries automatically, sets
     * engineHandle to this activity and disables sending; both use the Cloud service type and
     * device id 123, and loggingEnabled is a static flag shared by every config.
     */
    private void configure(boolean serverMode) {
        if (serverMode) {
            //云端
            config = new IotConfig();
            config.encrypted = false;
            config.autoRetry = true;
            IotConfig.loggingEnabled = true;
            config.topic = localAddr;
            destAddr = config.token = remoteAddr;
            config.engineHandle = this;
            iotManager = IotManager.getInstance();
            sendButton.setEnabled(false);
            inputText.setEnabled(false);
        } else {
            //网关
            config = new IotConfig();
            config.encrypted = false;
            config.autoRetry = false;
            IotConfig.loggingEnabled = true;
            config.topic = remoteAddr;
            destAddr = config.token = localAddr;
            config.engineHandle = null;
            iotManager = IotManager.getInstance();
        }
        config.serviceType = BaseIotServiceEngine.ServiceType.Cloud;
        config.deviceId = "123";
    }

    @Override
    public void onDataReceived(DataPackage dataPackage) {
        // 回复不等结果; IotManager.sendRequest只发送带请求对象的数据包
        IotRequest reply = new IotRequest() {
            @Override
            public void onResult(boolean result, DataPackage data) {
            }
        };
        Api api = dataPackage.getApi();
        if (api != null) {
            switch (api) {
                case UnvarnishedTransmissionData:
                    dataPackage.getOut();
                    statusText.setText("服务端收到数据:" + (dataPackage == null ? null : dataPackage.toString()) + "" + "");
                    IotResponse iotResponse = new IotResponse();
                    iotResponse.statusCode = 0;
                    iotResponse.msg = "";
                    // The reply carries status 0, is addressed from config.topic back to the
                    // sender's source, and reuses the request's sessionId; handleData in
                    // IotDataPackageHandler ends sessions by this id.
                    DataPackage responsePackage = new DataPackage(iotResponse, api);
                    responsePackage.setSrcAddr(DataPackage.Address.create(config.topic, config.encrypted));
                    responsePackage.setDestAddr(dataPackage.getSrcAddr());
                    responsePackage.sessionId = dataPackage.sessionId;
                    iotManager.sendRequest(config, responsePackage, reply);
                    break;
                case HeartPackage:
                    statusText.setText("服务端收到心跳包:" + dataPackage.getOut());
                    // The heartbeat reply swaps the request's source and destination, keeps its
                    // api and sessionId, and carries a single content byte of 1.
                    DataPackage toCloudHeartBeatResponse = new DataPackage();
                    toCloudHeartBeatResponse.sessionId = dataPackage.sessionId;
                    toCloudHeartBeatResponse.setApi(dataPackage.getApi());
                    toCloudHeartBeatResponse.setSrcAddr(dataPackage.getDestAddr());
                    toCloudHeartBeatResponse.setDestAddr(dataPackage.getSrcAddr());
                    toCloudHeartBeatResponse.content = new byte[]{1};
                    iotManager.sendRequest(config, toCloudHeartBeatResponse, reply);
                    break;
            }
        }
    }
    /**
     * Takes effect only after install, which records the previous default handler before replacing
     * it.
     */
    class CrashHandler implements Thread.UncaughtExceptionHandler {

        // 之前的默认UncaughtException处理类
        private Thread.UncaughtExceptionHandler previousHandler;
        // 程序的Context对象
        private Context context;
        // 日期格式
        private DateFormat dateFormat;
        // 保存设备信息
        private Map<String, String> deviceInfo = new HashMap<String, String>();
        // 换行符
        final String LINE_SEPARATOR = System.getProperty("line.separator");

        private CrashHandler() {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        }

        public void install(Context context) {
            this.context = context;
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            handleException(ex);
            //记录后交给之前的异常处理器来处理(由它结束进程)
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }
        }

        /**
         * 收集错误信息
         * @param ex Throwable对象
         * @return 当ex==null时，false
         */
        private boolean handleException(Throwable ex) {
            // Returns false for a null throwable without logging; uncaughtException ignores the
            // result.
            if (ex == null) {
                return false;
            }
            //收集设备信息
            collectDeviceInfo(context);
            //输出错误信息
            saveCrashInfo(ex, context);
            return true;
        }

        /**
         * 收集设备信息
         * @param ctx
         */
        public void collectDeviceInfo(Context ctx) {
            try {
                PackageManager mPackageManager = ctx.getPackageManager();
                PackageInfo mPackageInfo = mPackageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (mPackageInfo != null) {
                    // A missing versionName is recorded as the text null.
                    String versionName = mPackageInfo.versionName == null ? "null" : mPackageInfo.versionName;
                    String versionCode = mPackageInfo.versionCode + "";
                    deviceInfo.put("versionName", versionName);
                    deviceInfo.put("versionCode", versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("CrashHandler", "an error occured when collect package info", e);
            }
            // Reads every declared field of Build through reflection with a null receiver, which
            // works for static fields; any field that fails, including one whose value is null, is
            // only logged. deviceInfo is reused, so repeated calls overwrite keys.
            Field mFields[] = Build.class.getDeclaredFields();
            for (Field field : mFields) {
                try {
                    field.setAccessible(true);
                    deviceInfo.put(field.getName(), field.get(null).toString());
                    Log.d("CrashHandler", field.getName() + " : " + field.get(null));
                } catch (Exception e) {
                    Log.e("CrashHandler", "an error occured when collect crash info", e);
                }
            }
        }

        /**
         * 将设备信息和错误堆栈输出到日志
         * @param ex
         * @return null
         */
        private String saveCrashInfo(Throwable ex, Context ctx) {
            StringBuffer sb = new StringBuffer();
            // Builds one log entry: a key=value line per collected entry, the stack trace of ex
            // and then of each cause in its chain, and the time formatted to the second, all
            // written with a single Log.e.
            for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key + "=" + value + "\n");
            }

            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            String result = writer.toString();
            sb.append(result);
            long timestamp = System.currentTimeMillis();
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
            sb.append("time=" + time);
            Log.e("CrashHandler", sb.toString());
            // Always returns null; nothing is written to storage.
            return null;
        }
    }
}
