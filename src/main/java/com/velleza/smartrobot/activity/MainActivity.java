/*
 * Hosts the app's main screen, with four tab fragments kept in one container and switched by
 * showing one and hiding the rest, plus the bottom tab buttons that select them. On creation it
 * restores or looks up the logged-in user and either reuses the stored device bindings or loads
 * them from the server. The chosen binding is saved to VellezaConfig and announced by broadcast.
 * The activity's own receiver reacts to that broadcast by resetting and forwarding the device to
 * every fragment. While a device is selected, battery readings are requested over IoT, right away
 * and then from a single-thread timer, and pushed into the fragments; the timer is stopped in
 * onStop and when the device is cleared.
 */
package com.velleza.smartrobot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.util.NetworkUtil;
import com.velleza.smartrobot.AppState;
import com.velleza.smartrobot.DeviceSupportHelper;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.callback.OnPositionChangeListener;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.fragment.ActionsFragment;
import com.velleza.smartrobot.fragment.BaseDialogFragment;
import com.velleza.smartrobot.fragment.BaseFragment;
import com.velleza.smartrobot.fragment.EarlyEducationWithMoreFunctionsFragment;
import com.velleza.smartrobot.fragment.HomeFragment;
import com.velleza.smartrobot.fragment.HomeFragmentNew;
import com.velleza.smartrobot.fragment.MeFragment;
import com.velleza.smartrobot.fragment.SelectSmarthomeProviderDialogFragment;
import com.velleza.smartrobot.iot.ByteUtils;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.iot.MqttListenerRegistry;
import com.velleza.smartrobot.iot.SteeringEngineProtocol;
import com.velleza.smartrobot.robotchat.ChatHelper;
import com.velleza.smartrobot.robotchat.RobotChatActivity;
import com.velleza.smartrobot.utils.ActivityStackManager;
import com.velleza.smartrobot.utils.AndroidUtils;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.DeviceUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.LoadingDialog;
import com.velleza.smartrobot.view.StatedButton;
import com.yzx.tools.UIDfineAction;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Also receives bind results from dialog fragments and routes them to the fragment that opened the
 * dialog.
 */
public class MainActivity extends BaseActivity implements BaseDialogFragment.BindResultListener {
    /**
     * The logged-in user; if none can be found during setup the activity sends the user to login
     * and finishes.
     */
    private VellezaUser user;
    private FragmentManager fragmentManager;
    /**
     * The order here must match tabButtons and the ids in onBottomTabClick: index 0 home, 1
     * actions, 2 early education, 3 me. All four stay added and are only shown or hidden.
     */
    public BaseFragment[] fragments = new BaseFragment[]{new HomeFragmentNew(), new ActionsFragment(), new EarlyEducationWithMoreFunctionsFragment(), new MeFragment()};
    Button[] tabButtons = new Button[4];
    private LoadingDialog loadingDialog;
    /**
     * Index of the selected tab, saved under "defaultIndex" so a recreated activity reopens the
     * same tab.
     */
    public int currentTabIndex = 0;
    private ViewGroup bottomTabLayout;
    /**
     * Set once the bindings have been loaded from the server and saved; it lets a recreated
     * activity skip the reload and lets onResume start the battery timer.
     */
    private boolean dataLoaded;
    /**
     * Registered for UIDfineAction.ACTION_ANSWER only; it just logs the action.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UIDfineAction.ACTION_ANSWER.equals(action)) {
                logger.debug("TTT", "MainActivity ACTION_ANSWER:"+UIDfineAction.ACTION_ANSWER);
            }
        }
    };

    // Bridge for code outside this class to the private steering engine status handler.
    static void dispatchSteeringEngineStatus(MainActivity activity, SteeringEngineProtocol.Api api, byte[] bs) {
        activity.handleSteeringEngineStatus(api, bs);
    }

    /**
     * activityHelper is a base-class field; its initViews and onDeviceBound calls are made from
     * this class.
     */
    public MainActivity() {
        activityHelper = new MainTabsHandler(this);
    }

    /**
     * Wrapped by InnerClassHelper, and the wrapper must be a
     * SimpleInnerClassProxyClassForBroadcastReceiver because setup casts it to one before
     * registering.
     */
    private BroadcastReceiver deviceBindReceiver = InnerClassHelper.createProxyInnerClassInstance(true, this, new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            // The selection broadcast carries no data; the current binding is re-read from
            // VellezaConfig each time.
            if (BaseFragment.ACTION_DEVICE_SELECTED_CHANGED.equals(action)) {
                onDeviceBindChanged((Device_Bind) VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // Waits one second after the network returns before re-enabling robot chat for
                    // the main device, and only when RobotChatActivity is the top activity at that
                    // moment.
                    getContentView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Device_Bind bind = VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
                            if (bind != null && bind.getIsMain() && RobotChatActivity.class.isInstance(ActivityStackManager.getCurrentActivity())) {
                                ChatHelper.getInstance(context).switchRobotChatState(true, bind.Dev.SerialNumber, 3);
                            }
                        }
                    }, 1000);
                }
            }
        }
    });

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        // tabClickAllowed is also reset here, since onBottomTabClick clears it until setLastIndex
        // finishes.
        setContentView(R.layout.activity_main);
        tabClickAllowed = true;
        bottomTabLayout = ViewUtils.findView(this, R.id.bottom_tab);
        tabButtons[0] = ViewUtils.findView(this, R.id.btn_home_page);
        tabButtons[1] = ViewUtils.findView(this, R.id.btn_action);
        tabButtons[2] = ViewUtils.findView(this, R.id.btn_early_edu);
        tabButtons[3] = ViewUtils.findView(this, R.id.btn_my);
        ((StatedButton) tabButtons[0]).setLayerDownDrawable((BitmapDrawable) ContextCompat.getDrawable(activity, R.drawable.new_home_click));
        ((StatedButton) tabButtons[1]).setLayerDownDrawable((BitmapDrawable) ContextCompat.getDrawable(activity, R.drawable.new_action_click));
        ((StatedButton) tabButtons[2]).setLayerDownDrawable((BitmapDrawable) ContextCompat.getDrawable(activity, R.drawable.new_early_edu_click));
        ((StatedButton) tabButtons[3]).setLayerDownDrawable((BitmapDrawable) ContextCompat.getDrawable(activity, R.drawable.new_my_click));
        // Two almost identical light greys in a vertical linear gradient form the bottom tab bar
        // background.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xFFF9F9F9, 0xFFF8F8F8});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        IntentFilter filter = new IntentFilter(BaseFragment.ACTION_DEVICE_SELECTED_CHANGED);
        ViewCompat.setBackground(bottomTabLayout, gd);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ((InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver) deviceBindReceiver).notifyNeedCheck();
        registerReceiver(deviceBindReceiver, filter);
        registerReceiver(actionReceiver, new IntentFilter(UIDfineAction.ACTION_ANSWER));
        // Stays true unless a restored state already holds loaded bindings and a current device,
        // in which case the network load is skipped.
        boolean loadData = true;
        if (savedInstanceState != null) {
            user = (VellezaUser) savedInstanceState.getSerializable(VellezaConfig.Config.CurUser.name());
            currentTabIndex = savedInstanceState.getInt("defaultIndex");
            dataLoaded = savedInstanceState.getBoolean("isLoaded");
            VellezaApplication.staticStore.put(VellezaConfig.Config.CurUser, user);
            List<Device_Bind> deivceList = VellezaConfig.getConfigList(VellezaConfig.Config.DeviceBinds, Device_Bind.class);
            Device_Bind deivce = VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
            // All four conditions are needed to reuse state; for example a restore with dataLoaded
            // true but an empty DeviceBinds list still reloads from the server.
            if (dataLoaded && deivceList != null && deivceList.size() > 0 && deivce != null) {
                loadData = false;
                VellezaConfig.switchDevice2(deivce);
            }
        } else {
            // On a fresh start the user comes from the application-wide store and not from a
            // bundle.
            user = (VellezaUser) VellezaApplication.staticStore.get(VellezaConfig.Config.CurUser);
        }
        // Nothing after this point runs without a user, so fragmentManager stays unset on this
        // path.
        if (user == null) {
            startActivityWithTransition(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        fragmentManager = getSupportFragmentManager();
        //重建时去掉恢复的旧Fragment, 下面重新添加
        for (Fragment restored = fragmentManager.findFragmentById(R.id.container); restored != null && restored.isAdded();
             restored = fragmentManager.findFragmentById(R.id.container)) {
            // commitNowAllowingStateLoss applies the removal at once, so the next findFragmentById
            // sees the next fragment; an ordinary commit is asynchronous and the loop would keep
            // finding the same one.
            fragmentManager.beginTransaction().remove(restored).commitNowAllowingStateLoss();
        }
        // All four fragments are added in one transaction; setLastIndex then hides every one
        // except the selected tab.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, fragments[0]);
        transaction.add(R.id.container, fragments[1]);
        transaction.add(R.id.container, fragments[2]);
        transaction.add(R.id.container, fragments[3]);
        transaction.addToBackStack(null);
        transaction.commit();
        initToolbar2();
        int color = getResources().getColor(R.color.toolbar_bgcolor);
        resetToolbar(color);
        if (loadData) {
            // Only when loading is needed; the server response saves the bindings and broadcasts
            // the device change.
            loadDeviceBinds2();
        }
        // Shows the tab from currentTabIndex, which is 0 on a fresh start or the saved index after
        // recreation.
        setLastIndex(currentTabIndex);
        activityHelper.initViews();
        // Registered under the key "DevBind_Change", the same key onDestroy removes.
        MqttListenerRegistry.register("DevBind_Change", new MainActivityBindChangeListener(this));
        // Posted 100 ms later so the fragments added by the asynchronously committed transaction
        // above are in place before they receive the current device.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onDeviceBindChanged((Device_Bind) VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class));
            }
        }, 100);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An extra "key_home_action" of 1 sends the activity to goToMainActivity; a missing extra
        // reads as 0 and does nothing.
        int action = intent.getIntExtra("key_home_action", 0);
        if (action == 1) {
            goToMainActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys written here are the ones read back in loadViewAndDataAfterOnCreate.
        if (outState != null) {
            outState.putSerializable(VellezaConfig.Config.CurUser.name(), user);
            outState.putInt("defaultIndex", currentTabIndex);
            outState.putBoolean("isLoaded", dataLoaded);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed by launching the home screen, so this activity is left running
        // behind the launcher instead of being closed.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent i= new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDeviceBindChanged(Device_Bind device_bind) {
        Log.e(className, "onDeviceSelectChanged"+device_bind);
        // Resetting to 0 re-enables the retry logic in the battery callback, which stops retrying
        // once the count is -1.
        retryCount = 0;
        activityHelper.onDeviceBound(device_bind);
        // A null binding stops the battery timer; a real binding triggers one immediate battery
        // read.
        if (device_bind == null) {
            stopTimer2();
        } else {
            refreshSteeringEngineData(null);
            int typeId = device_bind.Dev.getDeviceTypeID();
            if (typeId == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.getType()) {
            }
        }
        // Every battery display is first reset to 0, 0 so an old device's reading never shows for
        // the new one, then each fragment is told about the new binding.
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).updateBattery(0, 0);
            }  else if (fragment instanceof HomeFragmentNew) {
                ((HomeFragmentNew) fragment).updateBatteryState(0, 0);
            } else if (fragment instanceof EarlyEducationWithMoreFunctionsFragment) {
                ((EarlyEducationWithMoreFunctionsFragment) fragment).updateBatteryLevel(0, 0);
            }
            fragment.onDeviceSelectChanged(device_bind);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the state is already in place for anything the base
        // activity does while creating.
        AppState.getInstance().setState(2);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Posted 100 ms after focus returns to put the selected tab's button back into its
            // pressed look.
            postDelayed3(new Runnable() {
                @Override
                public void run() {
                    int index = currentTabIndex;
                    Device bind = VellezaConfig.getCurrentDevice();
                    if (bind != null
                            && (bind.DeviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.HaierRobot_XiaoShuai.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_TrickBear.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_ObedientPig.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.BalanceCarRobot.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version3.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.LiangZiDaNaoRobot.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.QiaoHuRobot.getType()
                            || bind.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot.getType()
                            ) && fragments.length == 2) {
                        if (currentTabIndex == 3)
                            index = 1;
                    }
                    tabButtons[index].setPressed(true);
                }
            }, 100);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private boolean tabClickAllowed = true;

    /**
     * Bound from the layout; tabClickAllowed drops repeat clicks until setLastIndex has switched
     * fragments.
     */
    public void onBottomTabClick(View view) {
        if (!tabClickAllowed) {
            return;
        }
        tabClickAllowed = false;
        switch (view.getId()) {
            case R.id.btn_home_page:
                currentTabIndex = 0;
                break;
            case R.id.btn_action:
                // The actions tab needs a controlled device; without one a toast is shown, clicks
                // are re-enabled and the tab does not change.
                if (VellezaConfig.getCurrentDevice() == null) {
                    showToast(getResources().getString(R.string.tips_no_controled_device));
                    tabClickAllowed = true;
                    return;
                }
                currentTabIndex = 1;
                break;
            case R.id.btn_early_edu:
                currentTabIndex = 2;
                break;
            case R.id.btn_my:
                currentTabIndex = 3;
                break;
        }
        // The title bar is hidden on the home tab and shown on every other tab.
        if (currentTabIndex == 0) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
        setLastIndex(currentTabIndex);
    }

    /**
     * index picks the tab button and realIndex picks the fragment; they are equal unless the
     * mapping below changes realIndex.
     */
    private void setLastIndex(final int index) {
        logger.debug("TTT","showFragment:" + index);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int realIndex = index;
        Device deivce = VellezaConfig.getCurrentDevice();
        if (deivce != null) {
            if (( deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.HaierRobot_XiaoShuai.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.BalanceCarRobot.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_TrickBear.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_ObedientPig.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.QiaoHuRobot.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version3.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.YouBi_Robot.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.JinShiTongRobot.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.LiangZiDaNaoRobot.getType()
                    || deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot.getType()
                    || (deivce.DeviceTypeID == VellezaConfig.SupportDeivceType.SmartRobot_Mandi.getType() && "mandiRobot".equals("mandiRobot")))
                    && fragments.length == 2) {
                if (index == 3)
                    realIndex = 1;
            }
        } else{
                if ("mandiRobot".equals("mandiRobot") && fragments.length == 2) {
                    if (index == 3)
                        realIndex = 1;
                }
        }
        // Exactly one fragment, the one at realIndex, is shown; all others are hidden in the same
        // transaction.
        for (int i = 0; i < fragments.length; i++) {
            if (realIndex == i) {
                transaction.show(fragments[i]);
                // The chosen button is marked pressed 100 ms later, while every other button is
                // released at once below.
                tabButtons[index].postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabButtons[index].setPressed(true);
                    }
                }, 100);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        for (int i = 0; i < tabButtons.length; i++) {
            if (i != index) {
                tabButtons[i].setPressed(false);
            }
        }
        AndroidUtils.commitTransaction(transaction, fragmentManager);
        // Re-enables tab clicks that onBottomTabClick disabled.
        tabClickAllowed = true;
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered during setup before the user check, so they are
        // registered even when setup ended early for a missing user.
        MqttListenerRegistry.removeListeners("DevBind_Change");
        unregisterReceiver(actionReceiver);
        unregisterReceiver(deviceBindReceiver);
        super.onDestroy();
    }

    public void loadDeviceBinds2() {
        // Returns without loading anything when DeviceSupportHelper.query rejects the current
        // user.
        if (!DeviceSupportHelper.query(4, true, VellezaConfig.getCurrentUser())) {
            return;
        }
        logger.warn(className, "loadDeviceBinds()");
        // The loading dialog is created and shown only on the first call; later calls, such as the
        // retry from the error dialog, reuse it without showing it again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setInfo(R.string.on_loading);
            dialogs.add(loadingDialog);
            // An exception from show is printed and the request still goes ahead.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        helper.execute(Api.R_GetBindDevicesByLoginName_V3, new ApiAction() {
            @Override
            public void doInBackground(Api api, Handler handler) {
                // Runs off the main thread; the body is built with String.format from the login
                // name and the list of all supported type ids.
                List<Device_Bind> binds = manager.requestList(api.name(), String.format("{'LoginName':'%s','deviceTypeids':[%s]}", user.getLoginName(), VellezaConfig.SupportDeivceType.getAllSupportDeviceTypeStr()), Device_Bind.class);
                // The list is posted as message 0 to the handler supplied by helper.execute.
                Message.obtain(handler, 0, binds).sendToTarget();
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    logger.warn("loadDeviceBinds", e.toString());
                }
                loadingDialog.dismiss();
                // The dialog cannot be cancelled by touch or back, so the user must choose: cancel
                // clears the current binding, OK retries the whole load.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.tips_load_devices_failed).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VellezaConfig.saveConfig(VellezaConfig.Config.CurDeviceBind, null);
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        loadDeviceBinds2();
                    }
                }).setMessage(R.string.tips_you_not_bind_devcie_or_binded_devcie_not_activate);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setOnShowListener(VellezaApplication.getInstance());
                dialog.show();
            }

            @Override
            public void onResult(Object data, boolean isOk) {
                logger.debug(className, "response:" + isOk);
                loadingDialog.dismiss();
                List<Device_Bind> binds = (List<Device_Bind>) data;
                // Nothing below runs unless ensureDeviceBound accepts the returned list.
                if (VellezaConfig.ensureDeviceBound(activity, binds)) {
                    Device_Bind curDevice = VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
                    if (curDevice != null) {
                        // A stored binding for a different login name is dropped, so one account
                        // never keeps another account's device.
                        if (!curDevice.LoginName.equals(user.getLoginName())) {
                            VellezaConfig.saveConfig(VellezaConfig.Config.CurDeviceBind, null);
                            curDevice = null;
                        }
                    }
                    // tmp holds the first enabled-or-main binding and is the fallback when the
                    // stored device is missing or no longer listed.
                    Device_Bind tmp = null;
                    int count = 0, matchedCount = 0;
                    // Only bindings that are enabled or main count; despite its name, matchedCount
                    // counts those whose serial differs from the stored device.
                    for (Device_Bind bind : binds) {
                        if (bind.IsEnable || bind.IsMain) {
                            count++;
                            if (curDevice != null) {
                                if (!curDevice.Serialnumber.equals(bind.Serialnumber)) {
                                    matchedCount++;
                                }
                            }
                            if (tmp == null) {
                                tmp = bind;
                            }
                            // Example with stored serial B and eligible A then B: A makes count 1
                            // and matchedCount 1, B makes count 2, matchedCount stays 1, and B is
                            // taken from the fresh list and the loop stops.
                            if (curDevice == null || curDevice.Serialnumber.equals(bind.Serialnumber)) {
                                curDevice = bind;
                                break;
                            }
                        }
                    }
                    // Equal counts mean no eligible binding had the stored serial. For example,
                    // stored C with eligible A and B gives 2 and 2, so the device becomes tmp, A.
                    // With no eligible bindings both are 0 and the saved device is null.
                    if (count == matchedCount) {
                        curDevice = null;
                    }
                    if (curDevice == null) {
                        curDevice = tmp;
                    }
                    // The chosen binding and the full list are saved before the device switch and
                    // the broadcast, so every listener reads the new values.
                    VellezaConfig.saveConfig(VellezaConfig.Config.CurDeviceBind, curDevice);
                    VellezaConfig.saveConfig(VellezaConfig.Config.DeviceBinds, binds);
                    VellezaConfig.switchDevice2(curDevice);
                    updateImType(curDevice);
                    dataLoaded = true;
                    // This broadcast reaches deviceBindReceiver, which calls onDeviceBindChanged
                    // with the binding just saved.
                    sendBroadcast(new Intent(BaseFragment.ACTION_DEVICE_SELECTED_CHANGED));
                }
            }
        });
    }

    /**
     * Picks the video platform for the chosen device; returns with no change for a null binding, a
     * binding without Dev, or a Dev without SHX520Device_Config.
     */
    private void updateImType(Device_Bind curDevice) {
        if (curDevice == null) {
            return;
        }
        Boolean isYZXPlatform = VellezaConfig.getConfig(VellezaConfig.Config.IsYzxPlatform, boolean.class);
        int imType = isYZXPlatform != null && isYZXPlatform ? 0 : 1;
        Device device = curDevice.Dev;
        logger.debug("TTT", "imType:" + imType);
        logger.debug("TTT", "device:" + device);
        if (device == null || device.SHX520Device_Config == null) {
            return;
        }
        logger.debug("TTT", "SHX520Device_Config:" + device.SHX520Device_Config);
        logger.debug("TTT", "IM_Type:" + device.SHX520Device_Config.getIM_Type());
        // Devices accepted by DeviceUtils.isSupportedDevice always get false; any other device
        // gets true only when its config IM type is 0.
        if (DeviceUtils.isSupportedDevice(device.getDeviceTypeID())) {
            VellezaConfig.switchVideoPlatform(false);
        } else {
            VellezaConfig.switchVideoPlatform(device.SHX520Device_Config.getIM_Type() == 0);
        }
    }

    /**
     * Reached through dispatchSteeringEngineStatus; a null payload, or one of 7 bytes or fewer, is
     * ignored.
     */
    private void handleSteeringEngineStatus(SteeringEngineProtocol.Api api, byte[] content) {
        logger.info("onSteeringEngineStatusChanged()", "" + api.name() + "]:" + ByteUtils.toHexString(content));
        if (content == null) {
            return;
        }
        if (content.length <= 7) {
            return;
        }
        byte[] items = SteeringEngineProtocol.parse(content);
        // The parsed items are read as 5-byte records starting at index 1, so item 0 is never part
        // of a record.
        if (items == null || items.length < 4) {
            return;
        }
        // With 11 items i takes 1 and 6, covering items 1 to 5 and 6 to 10; with 10 items only i =
        // 1 runs, since 6 is greater than 10 - 5.
        for (int i = 1; i <= items.length - 5; i += 5) {
            // The record's second byte picks the branch: 0x0E logs the first byte and third byte
            // and skips the record, and any value except 0x0D is logged as a parse error.
            if (items[i + 1] == (byte) 0x0E) {
                logger.warn("onSteeringEngineStatusChanged()", "" + items[i] + "" + api.name() + "]没有得到需要的数据:" + items[i + 2]);
                continue;
            }
            if (items[i + 1] == (byte) 0x0D) {
                byte[] allData = {};
                ByteUtils.bytesToShort(allData).intValue();
                logger.info("onSteeringEngineStatusChanged()", "" + items[i] + "" + api.name() + "" + ByteUtils.toHexString(allData));
            } else {
                logger.warn("onSteeringEngineStatusChanged()", "[" + api.name() + "]:舵机协议解析出错了!!!");
            }
        }
    }

    private void sendSteeringEngineRequest(SteeringEngineProtocol.Api api, byte[] data, IotRequest iotRequest) {
        // Wraps the steering engine frame in an unvarnished-transmission package addressed from
        // the saved main IoT config: the token is the destination and the topic is the source.
        DataPackage dataPackage = new DataPackage();
        IotConfig conf = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        dataPackage.setApi(com.velleza.smartrobot.iot.Api.UnvarnishedTransmissionData);
        dataPackage.setDestAddr(DataPackage.Address.create(conf.token, false));
        dataPackage.setSrcAddr(DataPackage.Address.create(conf.topic, false));
        dataPackage.content = SteeringEngineProtocol.create(api, data).toBytes();
        logger.info("startTimer()", "发送舵机协议数据[" + api.name() + "]:" + ByteUtils.toHexString(dataPackage.content));
        // The IoT service is started with this config first if iotManager reports it as invalid,
        // then the request is sent with a proxy-wrapped callback.
        if (!iotManager.isConfigValid(conf)) {
            iotManager.startService(this, conf);
        }
        iotManager.sendRequest(conf, dataPackage, InnerClassHelper.createProxyInnerClassInstance(this, iotRequest));
    }

    /**
     * Battery retry state: 0 after a device change, 1 and 2 while retrying, and -1 once retries
     * stop or a reading succeeds.
     */
    private int retryCount;

    /**
     * With a null sender the read runs at once; with a view, its tag holds the time of the last
     * tap.
     */
    public void refreshSteeringEngineData(View sender) {
        Runnable run = InnerClassHelper.createProxyInnerClassInstance(this, new Runnable() {

            @Override
            public void run() {
                sendSteeringEngineRequest(SteeringEngineProtocol.Api.ReadBatteryCapacity, new byte[]{0x00, 0x00}, new IotRequest() {

                    @Override
                    public void onResult(boolean success, DataPackage response) {
                        // A reply that arrives after the activity has started finishing is
                        // ignored.
                        if (isFinishing())
                            return;
                        if (success) {
                            byte[] responseData = SteeringEngineProtocol.parse(response.content);
                            // Only a parsed reply of exactly 3 bytes counts as a reading; bytes 1
                            // and 2 are passed as the first and second values to every fragment
                            // that shows them.
                            if (responseData != null && responseData.length == 3) {
                                // A good reading sets -1, so later timer-driven failures do not
                                // trigger retries.
                                retryCount = -1;
                                byte battery = responseData[2];
                                logger.info("startTimer()", "" + battery);
                                logger.info("startTimer()", "" + responseData[1]);
                                for (BaseFragment fragment : fragments) {
                                    if (fragment instanceof HomeFragment) {
                                        ((HomeFragment) fragment).updateBattery(responseData[1], battery);
                                    } else if (fragment instanceof HomeFragmentNew) {
                                        ((HomeFragmentNew) fragment).updateBatteryState(responseData[1], battery);
                                    } else if (fragment instanceof EarlyEducationWithMoreFunctionsFragment) {
                                        ((EarlyEducationWithMoreFunctionsFragment) fragment).updateBatteryLevel(responseData[1], battery);
                                    } else if (fragment instanceof OnPositionChangeListener) {
                                        ((OnPositionChangeListener) fragment).onPositionChanged(responseData[1], battery);
                                    }
                                }
                            } else {
                                retryCount++;
                                logger.info("startTimer()", "");
                            }
                        } else {

                            retryCount++;
                            logger.info("startTimer()", "当前设备可能不在线!!!");
                        }
                        // Starting from 0, three failed replies go 1, retry, 2, retry, 3, stop and
                        // set -1. From -1 a failure gives 0, which also stops at -1.
                        if (retryCount > 0 && retryCount < 3) {
                            logger.info("startTimer()", "" + retryCount + "");
                            refreshSteeringEngineData(null);
                        } else {
                            retryCount = -1;
                        }

                    }
                });
            }
        });
        if (sender == null) {
            run.run();
        } else {
            // The tag must hold a Long time; a tap runs only if 2000 ms or more have passed since
            // it, and then stores the new time. With no tag the read runs without storing a time.
            Object temp = sender.getTag();
            Long originTime = temp == null ? null : (long) temp;
            if (originTime == null) {
                run.run();
            } else {
                long now = SystemClock.elapsedRealtime();
                if (now - originTime >= 2000) {
                    sender.setTag(now);
                    run.run();
                }
            }
        }
    }

    /**
     * Non-null only while a battery timer is scheduled; stopTimer2 resets it to null so a later
     * start builds a new executor.
     */
    private ScheduledThreadPoolExecutor timerExecutor = null;

    private void startTimer2() {
        logger.info("startTimer()", "");
        // The null check keeps repeated onResume calls from scheduling a second timer.
        if (timerExecutor == null) {
            timerExecutor = new ScheduledThreadPoolExecutor(1);
            // The first read runs 500 ms after start, then each next read starts 25000 ms after
            // the previous one ends.
            timerExecutor.scheduleWithFixedDelay(InnerClassHelper.createProxyInnerClassInstance(new Runnable() {
                @Override
                public void run() {
                    refreshSteeringEngineData(null);
                }
            }), 500, 25000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopTimer2() {
        logger.info("stopTimer()", "");
        if (timerExecutor != null && !timerExecutor.isShutdown()) {
            // shutdownNow also interrupts a read in progress, and clearing the field lets
            // startTimer2 create a fresh executor.
            timerExecutor.shutdownNow();
            timerExecutor = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Restores the pressed look of the selected tab, which the tab buttons do not keep on
        // their own.
        tabButtons[currentTabIndex].setPressed(true);
        // The timer is started only when a current serial number exists and the bindings have been
        // loaded.
        if (VellezaConfig.getCurrentSerialNumber() != null && dataLoaded) {
            startTimer2();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Battery polling stops whenever the activity is no longer visible and resumes from
        // onResume.
        stopTimer2();
        super.onStop();
    }


    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // The title bar starts hidden to match the home tab; onBottomTabClick shows it for the
        // other tabs.
        titleLayout.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.home);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDialogResult(BaseDialogFragment fragment, int code, Object... args) {
        // The target fragment is cast to BaseFragment, so a dialog's target must be one.
        Fragment target = fragment.getTargetFragment();
        BaseFragment self = (BaseFragment) target;
        // A result whose dialog has a target fragment goes to that fragment. Without a target,
        // only the smart home provider request opens CySmartHomeActivity with a MainFragment, and
        // other codes are dropped.
        if (self != null) {
            self.onDialogResult(fragment, code, args);
        } else if (code == SelectSmarthomeProviderDialogFragment.getRequestKey()) {
            CySmartHomeActivity.startWithFragment(this, new MainFragment());
        }
    }
}
