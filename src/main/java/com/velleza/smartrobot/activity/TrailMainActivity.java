/*
 * Shows the trail entry screen: tiles open a trail mode screen, or, for the control tile, check
 * Bluetooth, location permission and location service before showing a dialog of scanned BLE
 * devices. Picking an unconnected device stops the scan and connects through BleManager, and a
 * successful connection hands the device to BleControlActivity. On each resume it asks for the
 * device's resource lists over MQTT, keeping the reply in the static resource field and saving it,
 * or reusing the saved copy when the callback gets null. The ProgressDialog and a Handler message
 * with what 1 work together: showing progress, then ending it with a toast, with a delayed message
 * acting as the timeout.
 */
package com.velleza.smartrobot.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.google.gson.Gson;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.adapter.BleDeviceAdapter;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.GetResource_VO;
import com.velleza.smartrobot.entity.TongYong_VO;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.MqttApi;
import com.velleza.smartrobot.iot.MqttHelper;
import com.velleza.smartrobot.iot.engine.MqttIotEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TrailMainActivity extends BaseActivity implements View.OnClickListener{
    //动作库资源
    public static GetResource_VO resource;

    /**
     * The four tiles. initViews hides the time and game tiles for every device type, so their
     * onClick branches are reachable only if that changes.
     */
    private LinearLayout timeLayout;
    private LinearLayout gameLayout;//游戏
    private LinearLayout controlLayout;//遥控
    private LinearLayout automaticLayout;//自动

    //连接设备相关
    private BleDeviceAdapter deviceAdapter;
    /**
     * Built once in showDeviceList but shown only from onPermissionChecked. It is dismissed when a
     * device is picked or the back view is tapped.
     */
    private Dialog deviceDialog;
    /**
     * Created in initViews, which runs in onCreate before the first onResume, so showLoading and
     * the handler always find it set. It is not cancelable, so only a dismiss call closes it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set on connect success and cleared on disconnect, so onDestroy knows which device to
     * disconnect.
     */
    private BleDevice connectedDevice;

    /**
     * setContentView must precede initViews, whose findViewById calls need the layout. BleManager
     * is set up before any scan or connect: one reconnect attempt 3000 ms apart and a 3000 ms
     * operation timeout. showDeviceList only builds the dialog, it does not show it.
     */
    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_trail_main);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));

        initViews();

        BleManager bleManager = BleManager.getInstance();
        bleManager.init(getApplication());

        bleManager.enableLog(true).setReConnectCount(1, 3000).setOperateTimeout(3000);

        showDeviceList();
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.move_trail);
    }

    /**
     * Runs after every return to the foreground, including coming back from a child screen, so
     * each return sends a new resource request and shows the loading dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadResources();
    }

    private void initViews() {
        automaticLayout =(LinearLayout)findViewById(R.id.ll_trail_main_automatic);
        automaticLayout.setOnClickListener(this);
        timeLayout=(LinearLayout)findViewById(R.id.ll_trail_main_time);
        timeLayout.setOnClickListener(this);
        gameLayout=(LinearLayout)findViewById(R.id.ll_trail_main_game);
        gameLayout.setOnClickListener(this);
        controlLayout=(LinearLayout)findViewById(R.id.ll_trail_main_control);
        controlLayout.setOnClickListener(this);

        // Placeholder carrying only the current serial number, so resource is non-null before any
        // MQTT reply arrives.
        resource = new GetResource_VO();
        resource.Serialnumber = VellezaConfig.getCurrentSerialNumber();

        //根据机器人适配
        if(VellezaConfig.getCurrentDevice().DeviceTypeID == VellezaConfig.SupportDeivceType.YouBi_Robot.getType()){
            // For the YouBi_Robot type only the control tile stays visible.
            timeLayout.setVisibility(View.GONE);
            gameLayout.setVisibility(View.GONE);
            automaticLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.VISIBLE);
        }else{
            // Other types keep control and, unless the type is SmartRobot_Mandi, the automatic
            // tile.
            timeLayout.setVisibility(View.GONE);
            gameLayout.setVisibility(View.GONE);

            if(VellezaConfig.getCurrentDevice().DeviceTypeID == VellezaConfig.SupportDeivceType.SmartRobot_Mandi.getType()){
                automaticLayout.setVisibility(View.GONE);
            }
            controlLayout.setVisibility(View.VISIBLE);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    public void showDeviceList() {
        deviceDialog = new Dialog(this, R.style.DialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.device_list_view, null);
        ListView listDevice = (ListView) view.findViewById(R.id.list_device);
        deviceAdapter = new BleDeviceAdapter(this);
        listDevice.setAdapter(deviceAdapter);
        listDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes on any tap, even when the device is already connected and
                // nothing else happens.
                deviceDialog.dismiss();
                final BleDevice bleDevice = deviceAdapter.getDevice(position);
                logger.info(className, bleDevice + " | " + BleManager.getInstance().isConnected(bleDevice));
                // A null device from the adapter ends the click here.
                if (bleDevice == null)
                    return;
                if (!BleManager.getInstance().isConnected(bleDevice)) {
                    // The running scan is cancelled before connecting, so scanning and connecting
                    // do not overlap.
                    BleManager.getInstance().cancelScan();
                    connectDevice(bleDevice);
                }
            }
        });

        view.findViewById(R.id.list_device_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceDialog.dismiss();
            }
        });

        deviceDialog.setContentView(view);
    }

    public void connectDevice(BleDevice bleDevice){
        // Each BleGattCallback step either opens or closes progressDialog, so every outcome ends
        // the loading state that onStartConnect opened.
        BleManager.getInstance().connect(bleDevice, InnerClassHelper.createProxyInnerClassInstance(true, this, new BleGattCallback() {

            @Override
            public void onStartConnect() {
                showLoading("设备连接中...");
                logger.info(className, "onStartConnect");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, com.clj.fastble.exception.BleException exception) {
                logger.debug(className,"onConnectFail\n" + " name:" + bleDevice.getName() + "\n exception:" + exception.toString());
                showToast("设备连接失败");
                progressDialog.dismiss();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                logger.info(className,"onConnectSuccess\n"+" name:"+bleDevice.getName());
                // Stored so onDestroy can disconnect it later.
                connectedDevice = bleDevice;
                showToast("设备连接成功");
                progressDialog.dismiss();
                Intent intent = new Intent(TrailMainActivity.this,BleControlActivity.class);
                // The connected BleDevice is passed on under the extra key key_data.
                intent.putExtra("key_data",bleDevice);
                startActivity(intent);
            }

            @Override
            public void onDisConnected(boolean isActiveDisconnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                connectedDevice = null;
                logger.debug(className,"onDisConnected");
                showToast("设备断开连接");
                progressDialog.dismiss();
                // Announces the disconnect as a broadcast for any registered receiver, after the
                // field is cleared.
                sendBroadcast(new Intent("com.cityeasy.ble.DisConnected"));
            }
        }));
    }

    /**
     * Called just before each startScan. No service, name or MAC filter is given, so every
     * advertising device is reported, and the scan stops on its own after 10000 ms.
     */
    private void setScanRule() {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids((UUID[]) null)  // 只扫描指定的服务的设备，可选
                .setDeviceName(true, null) // 只扫描指定广播名的设备，可选
                .setDeviceMac("") // 只扫描指定mac的设备，可选
                .setAutoConnect(false)  // 连接时的autoConnect参数
                .setScanTimeOut(10000)   // 扫描超时时间，可选
                .build();

        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    private void startScan() {
        BleManager.getInstance().scan(InnerClassHelper.createProxyInnerClassInstance(false, this, new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                logger.debug(className,"onScanStarted:"+success);
                // At scan start, entries for devices that are no longer connected are pruned,
                // while connected ones stay listed.
                deviceAdapter.removeDisconnected();
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
                logger.debug(className,"onLeScan:"+bleDevice.getName()+" | "+bleDevice.getMac());
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                logger.debug(className,"onScanning:"+bleDevice.getName()+" | "+bleDevice.getMac());
                // Each device reported during the scan goes straight into the list the open dialog
                // shows.
                deviceAdapter.addDevice(bleDevice);
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The final result list is only logged, since the adapter already holds each
                // device from onScanning.
                logger.debug(className,"onScanFinished:"+scanResultList.size());
            }
        }));
    }

    public void loadResources(){
        // A 10000 ms delayed message is queued as a timeout: if no showMessage clears it first, it
        // shows the failure toast and closes the dialog.
        showLoading("更新资源...");
        showMessageDelayed("更新失败，请重试或检测网络");
        // The current IoT topic is split on underscores and needs at least three parts. For a
        // topic of a.x_b_c the Userid becomes U_a^x_c_b: parts one, three and two, with each dot
        // replaced by a caret.
        String[] strings = ((IotConfig)VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig,IotConfig.class)).topic.split("_");
        logger.info("TTT","USERID:"+String.format("U_%s_%s_%s",strings[0],strings[2],strings[1]).replaceAll("\\.", "^"));
        logger.info("TTT",strings[0]+"_"+VellezaConfig.getCurrentSerialNumber()+"_trailType");

        // Final because the reply callback reads its serial number.
        final TongYong_VO vo = new TongYong_VO();
        vo.Userid = String.format("U_%s_%s_%s",strings[0],strings[2],strings[1]).replaceAll("\\.","^");
        vo.Serialnumber = VellezaConfig.getCurrentSerialNumber();
        vo.Command = MqttApi.COMMAND_Get_Resource;

        MqttHelper.sendRequest(this, VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class), MqttApi.TongYong_Cmd, new Gson().toJson(vo),
                new MqttHelper.MqttIotRequest() {
                    @Override
                    public void onMessage(MqttIotEngine.MqttCustomMessage customMessage) {
                        logger.info("TTT","customMessage1:"+customMessage);
                        if(customMessage != null) {
                            showMessage("更新完成");

                            TongYong_VO tongYong_vo = new Gson().fromJson(customMessage.data, TongYong_VO.class);

                            // Replies for other commands leave resource unchanged, even though the
                            // success toast is already queued.
                            if(MqttApi.COMMAND_Get_Resource.equals(tongYong_vo.Command)){
                                logger.info("TTT", "tongYong_vo:" + tongYong_vo.Data);

                                resource = new Gson().fromJson(tongYong_vo.Data, GetResource_VO.class);
                                resource.Serialnumber = tongYong_vo.Serialnumber;

                                logger.info("TTT","audio_List:"+resource.audio_List);
                                logger.info("TTT","video_List:"+resource.video_List);
                                logger.info("TTT","image_List:"+resource.image_List);
                                logger.info("TTT","emotionList:"+resource.emotionList);
                                logger.info("TTT","voice_List:"+resource.voice_List);

                                // Saved so a later call that gets no reply can reuse it.
                                VellezaConfig.saveConfig(VellezaConfig.Config.DeviceAction,  resource);
                            }
                            logger.info("TTT","customMessage2:"+customMessage.data);
                        }else{
                            resource =  VellezaConfig.getConfig(VellezaConfig.Config.DeviceAction, GetResource_VO.class);
                            // The saved copy is used only when it belongs to the current serial
                            // number. Otherwise an empty object with the current serial replaces
                            // it and a failure toast is shown.
                            if(resource != null && vo.Serialnumber.equals(resource.Serialnumber)) {
                                logger.info("TTT", "audio_List:" + resource.audio_List);
                                logger.info("TTT", "video_List:" + resource.video_List);
                                logger.info("TTT", "image_List:" + resource.image_List);
                                logger.info("TTT", "emotionList:" + resource.emotionList);
                                logger.info("TTT", "voice_List:" + resource.voice_List);
                            }else{
                                resource = new GetResource_VO();
                                resource.Serialnumber = vo.Serialnumber;
                                showMessage("无法更新机器人资源!");
                            }
                        }
                    }
        });
    }
    /**
     * Reuses the single dialog and only swaps its title, so the connect and resource loading
     * states share one dialog.
     */
    public void showLoading(String msg) {
        progressDialog.setTitle(msg);
        progressDialog.show();
    }

    /**
     * Handles only what 1: it toasts a non-empty text and closes progressDialog if it is open. It
     * is bound to the looper of the thread that builds the activity.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String message = (String) msg.obj;
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    public void showMessage(String message) {
        // Drops every pending what 1 message, including delayed timeouts, so an earlier timeout
        // cannot fire after this result.
        handler.removeMessages(1);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public void showMessageDelayed(String message) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = message;
        // Earlier pending messages are kept, so repeated resumes each queue their own timeout
        // until a showMessage clears them all.
        handler.sendMessageDelayed(msg,10000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Trail_Mode tells TrailModeActivity which mode to run: 1 automatic, 2 time, 3 game.
            case R.id.ll_trail_main_automatic:
                Intent intent0= new Intent(this,TrailModeActivity.class);
                intent0.putExtra("Trail_Mode",1);
                startActivity(intent0);
                break;
            case R.id.ll_trail_main_time:
                Intent intent1 = new Intent(this,TrailModeActivity.class);
                intent1.putExtra("Trail_Mode",2);
                startActivity(intent1);
                break;
            case R.id.ll_trail_main_game:
                Intent intent2  = new Intent(this,TrailModeActivity.class);
                intent2.putExtra("Trail_Mode",3);
                startActivity(intent2);
                break;
            case R.id.ll_trail_main_control:
                // The control tile goes through the Bluetooth and permission checks, which end in
                // showing the scan dialog.
                checkBluetoothAndPermissions();
                break;
        }
    }

    //检查蓝牙是否可用，检查扫描SDK所需权限
    private void checkBluetoothAndPermissions() {
        // 检查蓝牙
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, a toast is shown and nothing is scanned.
        if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "请先打开蓝牙", Toast.LENGTH_LONG).show();
            return;
        }
        // 检查扫描SDK声明的的权限
        String[] scanPermissionsNeeded = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionsList = new ArrayList<>();
        // Each granted permission is handled right away. Missing ones are collected and requested
        // together with request code 2, and no scan starts during that call.
        for (String permission : scanPermissionsNeeded) {
            int flag = ContextCompat.checkSelfPermission(this, permission);
            if (flag == PackageManager.PERMISSION_GRANTED) {
                onPermissionChecked(permission);
            } else {
                permissionsList.add(permission);
            }
        }
        boolean grantedAll = permissionsList.isEmpty();
        if (!grantedAll) {
            String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);
            ActivityCompat.requestPermissions(this, permissions, 2);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending timeout and result messages are dropped, so no toast or dialog dismiss runs
        // after destroy. Clearing the static resource means later readers see null until the next
        // load.
        handler.removeCallbacksAndMessages(null);
        resource = null;
        if (BleManager.getInstance().isConnected(connectedDevice)) {
            BleManager.getInstance().disconnect(connectedDevice);
        }
    }
    /**
     * On API 23 and up, scanning also needs location on. If the GPS provider is off, a
     * non-cancelable dialog either finishes the activity or opens location settings with request
     * code 1, and this call starts no scan. Otherwise it shows the device dialog, applies the scan
     * rule, then scans.
     */
    private void onPermissionChecked(String permission) {
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // 6.0 以上扫描蓝牙需要打开定位
            if (Build.VERSION.SDK_INT >= 23 && !isGpsEnabled()) {
                new AlertDialog.Builder(this)
                        .setTitle("提示").setMessage("搜索蓝牙需要打开位置服务").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 1);
                    }
                }).setCancelable(false).show();
            }else{
                deviceDialog.show();
                setScanRule();
                startScan();
            }
        }
    }
    /**
     * Checks only the GPS provider. A missing LocationManager counts as disabled.
     */
    private boolean isGpsEnabled() {
        LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
