/*
 * Shows the smart-home home page: a pull-to-refresh device list with a header of six shortcut
 * buttons, and opens a control page for whichever device is tapped. Device data comes from the
 * static DeviceMgr. Its list-changed callback and the refresh gesture both call loadDevices, and
 * loadDevices ends in refreshDeviceList, which posts to the main thread to stop the spinners and
 * rebind the adapter. A second DeviceMgr listener collects newly discovered devices into
 * devFoundMsgs, dropping stale ones on a one-second timer, and the add-device button hands that
 * list to the next page. Both listeners are registered in onCreateView and removed in
 * onDestroyView, so they only live with the view.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.InfraredControlledDevice;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.quavarel.mobile.sdk.dev.WiseTV;
import com.quavarel.mobile.sdk.msg.DevFoundMsg;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DeviceUtils;
import com.velleza.smarthome.cylife.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseSmartHomeFragment implements View.OnClickListener {
    // 消息 安防 健康 情景  添加新主机 添加新设备
    private Button msgButton, securityButton, healthButton,sceneButton, hostButton, addDeviceButton;
    private RecyclerView recyclerView;
    private EasyRefreshLayout refreshLayout;

    /**
     * Built by createAdapter in onCreateView; the inflated button layout is added as its header,
     * so list rows start below the shortcuts.
     */
    private BaseQuickAdapter<Device, BaseViewHolder> deviceAdapter = null;

    /**
     * Discovered-device messages, one per MAC address. They are only touched from runnables on the
     * main looper and from onClick, so no locking is used.
     */
    List<DevFoundMsg> devFoundMsgs = new ArrayList<>();
    // 设备表格
    private List<DumbDevice> dumbDevices;
    /**
     * Both handlers run on the main looper. They are kept separate so that
     * cleanupHandler.removeCallbacksAndMessages(null) cancels only the cleanup loop and never the
     * UI updates posted through mainHandler2.
     */
    private Handler mainHandler2 = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one pending cleanup runnable for devFoundMsgs, because every new discovery
     * clears it before posting a fresh one.
     */
    private Handler cleanupHandler = new Handler(Looper.getMainLooper());

    /**
     * Redraws right away from the data DeviceMgr already holds, then also starts a full reload,
     * whose onFinish redraws a second time.
     */
    private DeviceMgr.OnDevListDataChangedListener devListChangedListener = new DeviceMgr.OnDevListDataChangedListener() {

        @Override
        public void onDevListDataChanged() {
            refreshDeviceList();
            loadDevices();
        }
    };

    /**
     * May be called off the main thread, so all work on devFoundMsgs is moved to mainHandler2.
     */
    private DeviceMgr.OnNewDevFoundListener newDevFoundListener = new DeviceMgr.OnNewDevFoundListener() {
        @Override
        public void onNewDevFound(final DevFoundMsg dev) {
            mainHandler2.post(new Runnable() {

                @Override
                public void run() {
                    // Looks for an entry with the same MAC. A match is replaced in place with the
                    // newer message, so rediscovery refreshes an entry without making a duplicate.
                    // Otherwise the message is appended.
                    int index = -1;
                    for (DevFoundMsg devFoundMsg : devFoundMsgs) {
                        if (dev.getMac().equals(devFoundMsg.getMac())) {
                            index = devFoundMsgs.indexOf(devFoundMsg);
                            break;
                        }
                    }
                    if (index != -1)
                        devFoundMsgs.set(index, dev);
                    else
                        devFoundMsgs.add(dev);

                    // Drops any cleanup already queued, so only one cleanup loop runs no matter
                    // how many devices are found in a row.
                    cleanupHandler.removeCallbacksAndMessages(null);
                    cleanupHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Removals are gathered first and applied after the loop, because
                            // removing during the for-each would throw
                            // ConcurrentModificationException.
                            List<DevFoundMsg> toRemove = new ArrayList<>();
                            for (DevFoundMsg devFoundMsg : devFoundMsgs) {
                                if (!devFoundMsg.isRecent()) {
                                    toRemove.add(devFoundMsg);
                                }
                            }
                            devFoundMsgs.removeAll(toRemove);
                            // Runs again every 1000 ms while entries remain. Once the list empties
                            // the loop stops, until the next discovery starts it again.
                            if (!devFoundMsgs.isEmpty())
                                cleanupHandler.postDelayed(this, 1000L);
                        }
                    });
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout does not become the root view. It only holds the six buttons and is
        // used below as the adapter header.
        View btnWhapper = inflater.inflate(R.layout.cy_fragment_main, null);
        //layout
        refreshLayout = new EasyRefreshLayout(activity);
        // The refresh layout wrapping the RecyclerView is what the fragment returns as its view.
        rootView = refreshLayout;

        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        refreshLayout.addView(recyclerView);
        //button
        msgButton = (Button) btnWhapper.findViewById(R.id.btn_msg);
        securityButton = (Button) btnWhapper.findViewById(R.id.btn_security);
        sceneButton = (Button) btnWhapper.findViewById(R.id.btn_scene);
        healthButton = (Button) btnWhapper.findViewById(R.id.btn_health);
        hostButton = (Button) btnWhapper.findViewById(R.id.btn_add_host);
        addDeviceButton = (Button) btnWhapper.findViewById(R.id.btn_add_new_device);


        // Each call also sets this fragment as the button's click listener, so onClick handles all
        // six buttons.
        setButtonIcon(msgButton, R.drawable.icon_msg);
        setButtonIcon(securityButton, R.drawable.icon_safety);
        setButtonIcon(healthButton, R.drawable.icon_health);
        setButtonIcon(sceneButton, R.drawable.icon_scene);
        setButtonIcon(hostButton, R.drawable.icon_host);
        setButtonIcon(addDeviceButton, R.drawable.icon_device);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        deviceAdapter = createAdapter();
        deviceAdapter.bindToRecyclerView(recyclerView);
        //增加header
        btnWhapper.setLayoutParams(new ViewGroup.LayoutParams(-1, DimenUtil.getScreenWidth(activity) * 2 / 3 + btnWhapper.getPaddingBottom()));
        // The header height set just above is two thirds of the screen width plus the header's
        // bottom padding. For example, a 1080 px wide screen with 24 px padding gives 720 + 24 =
        // 744 px.
        deviceAdapter.addHeaderView(btnWhapper);
        //点击跳转
        deviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Negative positions are ignored, so the item lookup below only runs for
                // non-negative indices.
                if (position < 0) return;

                Device dev = deviceAdapter.getItem(position);
                openDeviceControl(dev);

            }
        });

        // These static registrations hold references to this fragment's listeners until
        // onDestroyView removes them.
        DeviceMgr.addOnDevListDataChangedListener(devListChangedListener);
        DeviceMgr.addOnNewDevFoundListener(newDevFoundListener);
        //适配下拉刷新
        refreshLayout.setEnablePullToRefresh(true);
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefreshing() {
                loadDevices();
            }
        });
        // Starts a refresh after 500 ms without user action, so onRefreshing, and with it
        // loadDevices, runs on first display.
        refreshLayout.autoRefresh(500L);

        // The loading indicator stays up until refreshDeviceList dismisses it on the main thread.
        showLoading((CharSequence) null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the page becomes visible again. It restores the host's title, the header
        // positions and the back handler at index 0, which other pages shown in the same host may
        // have replaced.
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_smarthome);
            pageHost.setPosition(2, 8);
            pageHost.setPosition(0, 0);
            pageHost.setClickListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so that DeviceMgr stops calling into a fragment whose views
        // are gone.
        DeviceMgr.removeOnDevListDataChangedListener(devListChangedListener);
        DeviceMgr.removeOnNewDevFoundListener(newDevFoundListener);
        super.onDestroyView();
    }

    private void setButtonIcon(Button btn, int drawableId) {
        Drawable d = activity.getResources().getDrawable(drawableId);
        if (d != null) {
            // setCompoundDrawables draws using the drawable's own bounds, so they must be set to
            // the intrinsic size first or the icon would not show. If the drawable is null, the
            // button gets no icon, no click listener and no padding.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            btn.setCompoundDrawables(null, d, null, null);
            btn.setOnClickListener(this);
            int padding = DimenUtil.dpToPx(activity, 16.0F);
            btn.setPadding(0, padding, 0, padding);
        }
    }

    /**
     * 点击Item跳转到设备控制、编辑等主页面
     */
    private void openDeviceControl(Device dev) {
        // 分发到子控制页面
        BaseDeviceControlFragment switchFragment = null;
        // Picks a control page from the device type. Types with no case leave switchFragment null,
        // and the tap does nothing.
        DeviceType type = dev.getType();
        WiseDevice.class.isInstance(dev);
        switch (type) {
            // The SUPER_KEY cases fall through with the panels and sensor switches, so all nine
            // share RelateSupportDeviceControlFragment.
            case SUPER_KEY_1:
            case SUPER_KEY_2:
            case SUPER_KEY_3:
            case SUPER_KEY_5:

            case GESTURE_PANEL:
            case SCENE_PANEL:
            case SENSOR_SWITCH_POWER:
            case SENSOR_SWITCH_LOWPOWER:
            case WISE_PANEL:
                switchFragment = new RelateSupportDeviceControlFragment();
                break;
// 窗帘
            case WISE_CURTAIN:
                switchFragment = new WiseCurtainControlFragment();
                break;
// 插座
            case SOCKET_PANEL:
            case SOCKET:
                switchFragment = new SocketControlFragment();
                break;
            case REMOTE_CONTROL:
                switchFragment = new InfraredDumbDeviceControlFragment();
                break;
            case BODY_SENSOR:
                switchFragment = new HumanBodyInductionFragment();
                break;

            case GLUCOSE_METER:
            case BLOOD_PRESSURE_MONITOR:
            case HEALTH_SCALE:
            case EAR_THERMOMETER:
                switchFragment = new HealthDeviceControlFragment();
                break;
            case LIGHT:
                switchFragment = new LightControlFragment();
                break;
            case CEILIING_LED:
            case WHITE_LED:
                switchFragment = new WhiteLEDControlFragment();
                break;
            case COLOR_LED:
                switchFragment = new ColorLEDControlFragment();
                break;
            case DIMMING_LED:
                switchFragment = new DimmingLEDControlFragment();
                break;
            case TEMPADJUSTING_LED:
                switchFragment = new TempAdjustingLEDControlFragment();
                break;
// 探测器
            case GAS_SENSOR:
            case SMOKE_SENSOR:
            case DOOR_SENSOR:
                switchFragment = new CommonDeviceControlFragment();
                break;
// 触摸开关
            case TOUCH_SWITCH:
                switchFragment = new TouchSwitchControlFragment();
                break;
// 智能门锁
            case SMART_LOCK:
                switchFragment = new SmartLockControlFragment();
                break;
            // 电视
            case INFRARED_CONTROLED_TV:
                switchFragment = new InfraredControlledTVFragment();
                break;
            // 空调
            case AIR_CONDITIONER:
                switchFragment = new InfraredControlledAirConditionerFragment();
                break;
            // 扫地机器人
            case SWEEP_ROBOT:
                switchFragment = new SweepRobotControlFragment();
                break;
            case INFRARED_Wireless_Switch_Panel:
                switchFragment = new InfraredControlledWirelessSwitchPanelFragment();
                break;
            case OTT_BOX:
                switchFragment=new OttBoxControlFragment();
                break;
            default:
        }
        // The chosen page receives the whole device under "dev" and its id under "dev_id", and
        // shares this page host. It is then shown through pageHost.showFragment with 1 as the
        // first argument.
        if (switchFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("dev", dev);
            bundle.putString("dev_id", dev.getId());
            switchFragment.setPageHost(pageHost);
            switchFragment.setArguments(bundle);
            pageHost.showFragment(1, switchFragment);
        }
    }


    @Override
    public BaseQuickAdapter<Device, BaseViewHolder> createAdapter() {

        // Binds one row per Device from cy_rv_item_device. Wise devices and dumb devices get their
        // status in two different ways.
        return new BaseQuickAdapter<Device, BaseViewHolder>(R.layout.cy_rv_item_device) {

            @Override
            protected void convert(BaseViewHolder helper, Device item) {
                convertDevice(helper, item);
            }

            protected void convertDevice(BaseViewHolder helper, Device dev) {
                DeviceType type = dev.getType();
                // Wise devices carry their own online state. Every other device is cast to
                // DumbDevice in the else branch.
                boolean isWiseDev = WiseDevice.class.isInstance(dev);
                helper.setText(R.id.tv_dev_name, dev.getName());
                helper.setText(R.id.tv_location, dev.getLocation().getLocateValue());

                if (isWiseDev) {
                    WiseDevice wiseDev = (WiseDevice) dev;
                    // 主机设备的标记
                    helper.setVisible(R.id.tv_host_flag, wiseDev.isHubDev());
                    // 在线和离线的图标
                    DumbDevice.SwitchStatus ss = DumbDevice.SwitchStatus.ON;
                    // Later checks override earlier ones: power state, for TVs only, then offline,
                    // then logged out or hub offline, then unusable. For example, a powered-on,
                    // online TV on an offline hub shows OFF, but if it is also unusable it shows
                    // UNKNOWN.
                    if (type == DeviceType.WISE_TV) {
                        ss = ((WiseTV) wiseDev).isPowerOn() ? DumbDevice.SwitchStatus.ON : DumbDevice.SwitchStatus.OFF;
                    }
                    if (!wiseDev.isOnline()) ss = DumbDevice.SwitchStatus.OFF;
                    if (!UserManager.isLogined() || !isHubOnline()) {
                        ss = DumbDevice.SwitchStatus.OFF;
                    }

                    // An unusable device always shows as an exception, whatever its online or
                    // login state.
                    if (!wiseDev.isUsability()) {
                        ss = DumbDevice.SwitchStatus.UNKNOWN;
                    }
                    switch (ss) {
                        case ON:
                            helper.setText(R.id.tv_dev_status, R.string.cy_status_online);
                            helper.setTextColor(R.id.tv_dev_status, 0xFF02963D);
                            break;
                        case OFF:
                            helper.setText(R.id.tv_dev_status, R.string.cy_status_offline);
                            helper.setTextColor(R.id.tv_dev_status, 0xFFED1C24);
                            break;
                        case UNKNOWN:
                            helper.setText(R.id.tv_dev_status, R.string.cy_status_exception);
                            helper.setTextColor(R.id.tv_dev_status, 0xFFED1C24);
                            break;
                    }
                    // Wise devices pass no control type, so the icon depends only on the device
                    // type and the final status.
                    int deviceIcon = DeviceUtils.getDeviceIcon(type, null, ss);
                    helper.setImageResource(R.id.iv_dev_type, deviceIcon);
                } else {
                    // 是主机设备的标识符
                    helper.setVisible(R.id.tv_host_flag, false);
                    // 红外控制设备：空调、电视
                    if (InfraredControlledDevice.class.isInstance(dev)) {
                        // An infrared-controlled device takes its availability from the controller
                        // with the same address in dumbDevices, the snapshot saved by
                        // refreshDeviceList. With no matching controller it becomes unavailable.
                        // Its switch status is then forced to ON before the checks below.
                        DumbDevice controller = DeviceUtils.findControllerByAddr(dumbDevices, ((DumbDevice) dev).getAddr());
                        ((DumbDevice) dev).setAvailable(controller == null ? false : controller.isAvailable());
                        ((DumbDevice) dev).setSwitchStatus(DumbDevice.SwitchStatus.ON);
                    }
                    DumbDevice.SwitchStatus boolStatus;
                    // These steps write the status back onto the device object itself. A
                    // switchable device that is unavailable becomes UNKNOWN, a smart lock that is
                    // UNKNOWN becomes OFF, and an available device left UNKNOWN becomes ON.
                    // Non-switchable devices get ON if available, otherwise UNKNOWN.
                    if (DeviceUtils.isSwitchable(type)) {
                        if (!((DumbDevice) dev).isAvailable()) {  //Switchable and Unavailable
                            ((DumbDevice) dev).setSwitchStatus(DumbDevice.SwitchStatus.UNKNOWN);
                        }
                        if (type == DeviceType.SMART_LOCK && ((DumbDevice) dev).getSwitchStatus() == DumbDevice.SwitchStatus.UNKNOWN) {
                            ((DumbDevice) dev).setSwitchStatus(DumbDevice.SwitchStatus.OFF);
                        }
                        if (((DumbDevice) dev).isAvailable() && ((DumbDevice) dev).getSwitchStatus() == DumbDevice.SwitchStatus.UNKNOWN) { //Switchable and Available
                            ((DumbDevice) dev).setSwitchStatus(DumbDevice.SwitchStatus.ON);
                        }
                    } else {
                        ((DumbDevice) dev).setSwitchStatus(((DumbDevice) dev).isAvailable() ? DumbDevice.SwitchStatus.ON : DumbDevice.SwitchStatus.UNKNOWN);
                    }

                    // The displayed status is computed only when logged in with the hub online.
                    // Devices whose status does not depend on switching show ON when available and
                    // OFF when not. Dependent devices show their switch status, so an unavailable
                    // smart lock, already reduced to OFF above, shows OFF.
                    if (UserManager.isLogined() && isHubOnline()) {
                        if (!((DumbDevice) dev).isDeviceStatusDependSwitchStatus() && ((DumbDevice) dev).isAvailable()) {
                            boolStatus = DumbDevice.SwitchStatus.ON;
                        } else if (((DumbDevice) dev).isDeviceStatusDependSwitchStatus()) {
                            boolStatus = ((DumbDevice) dev).getSwitchStatus();
                        } else {
                            boolStatus = DumbDevice.SwitchStatus.OFF;
                        }
                    } else {
                        // When logged out or the hub is offline, every dumb device shows OFF, and
                        // that OFF is also stored on the device.
                        boolStatus = DumbDevice.SwitchStatus.OFF;
                        ((DumbDevice) dev).setSwitchStatus(boolStatus);
                    }

                    // The battery row is shown only for devices that are not remote-controllable
                    // and not special, that are low-power or flagged to show a percentage, and
                    // that report a non-null percentage. In every other case setGone with false
                    // hides it.
                    if (!DeviceUtils.isRemoteControllable(type)) {
                        Integer batteryPercentage = ((DumbDevice) dev).getBatteryPercentage();
                        if (DeviceUtils.isSpecialDevice(type, dev.getProductCode())) {
                            helper.setGone(R.id.ll_dev_battery, false);
                        } else if (((DumbDevice) dev).isLowerPower() || ((DumbDevice) dev).isTheDevShouldShowBatteryPercentage()) {
                            if (batteryPercentage != null) {
                                helper.setVisible(R.id.ll_dev_battery, true);
                                int rid = 0;
                                // Each band's lower bound is exclusive. For example, 81 gives
                                // icon5 and 80 gives icon4, and 0 or any negative value gives
                                // icon0.
                                if (batteryPercentage > 80) {
                                    rid = R.drawable.new_battery_icon5;
                                } else if (batteryPercentage > 60) {
                                    rid = R.drawable.new_battery_icon4;
                                } else if (batteryPercentage > 40) {
                                    rid = R.drawable.new_battery_icon3;
                                } else if (batteryPercentage > 20) {
                                    rid = R.drawable.new_battery_icon2;
                                } else if (batteryPercentage > 0) {
                                    rid = R.drawable.new_battery_icon1;
                                } else {
                                    rid = R.drawable.new_battery_icon0;
                                }
                                helper.setImageResource(R.id.iv_dev_battery_level, rid);
                                helper.setText(R.id.tv_battery_level, String.format("", batteryPercentage));
                            } else {
                                helper.setGone(R.id.ll_dev_battery, false);
                            }
                        } else {
                            helper.setGone(R.id.ll_dev_battery, false);
                        }
                    } else {
                        helper.setGone(R.id.ll_dev_battery, false);
                    }
                    // Unlike wise devices, the dumb-device icon also depends on the control type.
                    int deviceIcon = DeviceUtils.getDeviceIcon(type, ((DumbDevice) dev).getCtl_type(), boolStatus);
                    helper.setImageResource(R.id.iv_dev_type, deviceIcon);
                    // OFF clears the status text instead of showing an offline label. ON and
                    // UNKNOWN show the online and exception labels with their colors.
                    switch (boolStatus) {
                        case ON:
                            helper.setText(R.id.tv_dev_status, R.string.cy_status_online);
                            helper.setTextColor(R.id.tv_dev_status, 0xFF02963D);
                            break;
                        case OFF:
                            helper.setText(R.id.tv_dev_status, "");
                            break;
                        case UNKNOWN:
                            helper.setText(R.id.tv_dev_status, R.string.cy_status_exception);
                            helper.setTextColor(R.id.tv_dev_status, 0xFFED1C24);
                            break;
                    }
                }
            }
        };
    }

    /**
     * Asks DeviceMgr to reload its data. The callback is wrapped by
     * InnerClassHelper.createProxyInnerClassInstance with this fragment as owner. onFinish redraws
     * from whatever data DeviceMgr now holds, and onSuccess does nothing.
     */
    private void loadDevices() {
        DeviceMgr.loadData(InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onFinish() {
                refreshDeviceList();
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(final int errorCode, final String msg) {
                // On failure it still ends the footer, redraws with the data at hand and shows the
                // error code's message in the page title. This is posted because the callback
                // thread is not known.
                mainHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.loadMoreComplete();
                        refreshDeviceList();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode, new String[]{}), new int[0]);
                    }
                });
            }
        }));
    }

    // 加载刷新，动态绑定
    private void refreshDeviceList() {

        // Always posted to the main thread, so it can be called from SDK callbacks. Each call
        // dismisses the loading indicator and ends the pull-to-refresh animation, even when no hub
        // is bound.
        mainHandler2.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                refreshLayout.refreshComplete();
                // 获取所有设备
                if (DeviceMgr.getHubDevice() != null) {
                    List<Device> devices = DeviceMgr.getDevices();
                    // dumbDevices is saved before setNewData so that the rebind, which looks up
                    // infrared controllers in it, sees the same snapshot as the device list.
                    dumbDevices = DeviceMgr.getDumbDevices();

                    deviceAdapter.setNewData(devices);
                } else {
                    // With no hub device, the adapter keeps its previous rows and only the title
                    // changes to the no-host message.
                    pageHost.setTitleResArgs(R.string.cy_no_bind_host, new int[0]);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Maps each header button to a new page and a page number for pageHost.showFragment. Any
        // other view id leaves page null, and nothing is shown.
        int id = view.getId();
        BaseSmartHomeFragment page = null;
        int pageId = 0;
        if (id == R.id.btn_msg) {
            page = new MessageListFragment();
            pageId = 9;
        } else if (id == R.id.btn_security) {
            page = new SecurityListFragment();
            pageId = 17;
        } else if (id == R.id.btn_scene) {
            page = new SceneListFragment();
            pageId = 8;
        } else if (id == R.id.btn_health) {
            page = new HealthRecordsFragment();
            pageId = 16;
        } else if (id == R.id.btn_add_host) {
            page = new SmartHostListFragment();
            pageId = 3;
        } else if (id == R.id.btn_add_new_device) {
            page = new NewDeviceFoundMsgListFragment();
            pageId = 4;
            Bundle bundle = new Bundle();
            // The cast works because devFoundMsgs is created as an ArrayList. The add-device page
            // receives the discovered devices collected by newDevFoundListener.
            bundle.putParcelableArrayList("DumbDevFoundMsgList", (ArrayList) devFoundMsgs);
            page.setArguments(bundle);
        }
        if (page != null) {
            page.setPageHost(pageHost);
            pageHost.showFragment(pageId, page);
        }
    }

}
