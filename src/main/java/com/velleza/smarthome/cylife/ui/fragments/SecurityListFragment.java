/*
 * Shows the home security screen: an arm/disarm switch, three grids of security devices grouped by
 * device type, and a grid of camera apps and cameras. onCreateView builds the views, registers two
 * broadcast receivers and the alarm listener, then calls loadData. SecurityMgr callbacks and alarm
 * events post their work to mainHandler, so the lists and adapters change on the main thread.
 * Until a load finishes, dataLoaded is false and alarm events are queued in pendingAlarms; the
 * finished load merges them into the loaded list, keeping the newer alarm time per device. Camera
 * app installs go through a method looked up reflectively on the Application class, and their
 * download ids are tracked so each download can be removed once its package appears.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.conn.ServerConfig;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.msg.AlarmClearMsg;
import com.quavarel.mobile.sdk.msg.AlarmTriggerMsg;
import com.quavarel.mobile.sdk.msg.AllAlarmClearMsg;
import com.quavarel.mobile.sdk.security.CameraAppInfo;
import com.quavarel.mobile.sdk.security.LejiaCamera;
import com.quavarel.mobile.sdk.security.LejiaCameraHelper;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.security.SecurityDevInfo;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.gl.softphone.KcMd5;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DeviceUtils;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.util.GridSpacingDecoration;
import com.velleza.smarthome.cylife.util.TimeFormatter;
import com.velleza.smarthome.cylife.widgets.ActiveRoundBg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Receives alarm trigger and clear events as a SecurityMgr.SecurityAlarmListener, registered in
 * onCreateView and removed in onDestroyView.
 */
public class SecurityListFragment extends BaseSmartHomeFragment implements SecurityMgr.SecurityAlarmListener {
    private SwitchCompat securitySwitch;
    private RecyclerView inductionDevList;
    private RecyclerView doorLockDevList;
    private RecyclerView fogDetectDevList;
    private RecyclerView cameraDevList;
    private EasyRefreshLayout refreshLayout;
    private CameraAppAdapter cameraAdapter;
    /**
     * Reflective handle to an installApp(String, String, String) method of the Application's own
     * class, set in onAttach; it stays null if the lookup fails, and then both install paths skip
     * the download.
     */
    private Method installAppMethod = null;
    /**
     * Written on the loadData callback thread and read in runnables on the main thread, hence
     * volatile; it is false from the start of each loadData until its onFinish, and the alarm
     * handlers use it to choose between the pending queue and the loaded list.
     */
    private volatile boolean dataLoaded = false;
    /**
     * Alarm states collected while no load has finished: seeded from SecurityMgr.devAlarmRecord in
     * onCreateView, updated by alarm events, then merged into the loaded list and cleared in
     * loadData's onFinish.
     */
    private List<SecurityDevInfo> pendingAlarms = new ArrayList<SecurityDevInfo>();
    /**
     * Maps a camera app's package name to the DownloadManager id returned by installApp, so
     * packageReceiver can remove that download once the package is installed.
     */
    private HashMap<String, Long> downloadIds = new HashMap<String, Long>();

    /**
     * 通过主程序进行下载，只需要使用Application就够了
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The lookup runs only while the method is still unresolved, so a later attach of the same
        // instance reuses the cached method.
        if (installAppMethod == null) {
            Context appcontext = context.getApplicationContext();
            try {
                // getDeclaredMethod searches only the concrete Application subclass, not its
                // superclasses, and setAccessible allows a non-public method to be invoked; any
                // failure is printed and leaves installAppMethod null.
                installAppMethod = appcontext.getClass().getDeclaredMethod("installApp", String.class, String.class, String.class);
                installAppMethod.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible with a host present, the title, the header item
        // positions and the back handler are applied again.
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_family_security);

            pageHost.setPosition(2, 8);
            pageHost.setPosition(0, 0);
            pageHost.setClickListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the header item registered at index 0 runs the activity's back
                    // handling.
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching from SecurityMgr mirrors the registration made in onCreateView.
        SecurityMgr.removeListener(SecurityListFragment.this);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each receiver is guarded separately and a failure on one still lets the
        // other be unregistered.
        try {
            activity.unregisterReceiver(packageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            activity.unregisterReceiver(cameraReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The refresh layout becomes the fragment's root view and wraps the inflated page, so a
        // pull-down refresh runs loadData; load-more is turned off and its callback is empty.
        refreshLayout = new EasyRefreshLayout(activity);
        rootView = refreshLayout;
        View v = inflater.inflate(R.layout.cy_fragment_security_list, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.addView(v);

        securitySwitch = (SwitchCompat) v.findViewById(R.id.switch_security);
        inductionDevList = (RecyclerView) v.findViewById(R.id.rv_induction_dev_list);
        doorLockDevList = (RecyclerView) v.findViewById(R.id.rv_door_lock_dev_list);
        fogDetectDevList = (RecyclerView) v.findViewById(R.id.rv_fog_detect_dev_list);
        cameraDevList = (RecyclerView) v.findViewById(R.id.rv_camera_dev_list);

        // The four grids must be found before this call, because setupRecyclerViews compares each
        // view with cameraDevList to decide which one gets the camera adapter.
        setupRecyclerViews(inductionDevList, doorLockDevList, fogDetectDevList, cameraDevList);

        securitySwitch.setOnCheckedChangeListener(securitySwitchListener);
        refreshLayout.setEnablePullToRefresh(true);
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // Alarms already recorded by SecurityMgr are copied in before the listener is added, so
        // the first load merges them with its results.
        pendingAlarms.addAll(SecurityMgr.devAlarmRecord.values());
        SecurityMgr.addSecurityAlarmListener(SecurityListFragment.this);

        // Package add and remove broadcasts carry the package name in a package: URI, so the
        // filter needs the package data scheme to match them.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, intentFilter);

        IntentFilter cameraFilter = new IntentFilter("action.lejia_camera_add");
        cameraFilter.addAction("action.lejia_camera_del");
        cameraFilter.addAction("action.lejia_camera_mod");
        // From API 33 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED keeps these
        // app-defined camera actions from being delivered by other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(cameraReceiver, cameraFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(cameraReceiver, cameraFilter);
        }

        loadData();
        return rootView;
    }

    private void setupRecyclerViews(RecyclerView... recyclerViews) {
        // Each grid gets three columns and 16dp spacing converted to pixels, with nested scrolling
        // turned off for the grid itself.
        int spanCount = 3;
        for (RecyclerView view : recyclerViews) {
            view.setNestedScrollingEnabled(false);
            view.setHasFixedSize(true);
            GridLayoutManager glm = new GridLayoutManager(activity, spanCount);
            glm.setSmoothScrollbarEnabled(true);
            glm.setAutoMeasureEnabled(true);
            view.setLayoutManager(glm);
            view.setItemAnimator(new DefaultItemAnimator());
            view.addItemDecoration(new GridSpacingDecoration(spanCount, DimenUtil.dpToPx(activity, 16.0F), true));

            // Only the camera grid gets CameraAppAdapter, kept in cameraAdapter for later updates;
            // the other three grids each get an anonymous adapter whose items are SecurityDevInfo.
            if (view == cameraDevList) {
                cameraAdapter = new CameraAppAdapter();
                cameraAdapter.bindToRecyclerView(view);
            } else {
                BaseQuickAdapter<SecurityDevInfo, BaseViewHolder> adapter = new BaseQuickAdapter<SecurityDevInfo, BaseViewHolder>(R.layout.cy_rv_item_security_dev) {
                    @Override
                    protected void convert(BaseViewHolder helper, SecurityDevInfo item) {
                        // Each tile looks up the Device by id for its icon and name, shows the
                        // last alarm time, and animates the ActiveRoundBg while the entry is
                        // alarming.
                        Device dev = DeviceMgr.getDeviceById(item.getDevId());
                        helper.setImageResource(R.id.iv_icon, DeviceUtils.getDeviceIcon(dev.getType(), null, DumbDevice.SwitchStatus.ON));
                        helper.setText(R.id.tv_name, dev.getName());
                        helper.setText(R.id.tv_time, TimeFormatter.formatTime(activity, item.getLastAlarmTime().getTime(), true));

                        ActiveRoundBg arb = helper.getView(R.id.arb_active);
                        arb.setRunning(item.isAlarm());
                    }
                };
                adapter.bindToRecyclerView(view);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                        // Tapping a device opens SecurityDevHistoryFragment, passing the tapped
                        // SecurityDevInfo as a Serializable under "SecurityDevice".
                        BaseSmartHomeFragment sf = new SecurityDevHistoryFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("SecurityDevice", (SecurityDevInfo) baseQuickAdapter.getData().get(i));
                        sf.setArguments(args);
                        pageHost.showFragment(0, sf);
                    }
                });
            }
        }
    }

    /**
     * Splits entries by device type: SMART_LOCK goes to the door lock grid, GAS_SENSOR and
     * SMOKE_SENSOR go to the fog detection grid, and every other type goes to the induction grid.
     * Entries whose id is unknown to DeviceMgr are left out. For example, a lock, a smoke sensor
     * and a device of any other type yield one tile in each grid. The adapter casts below rely on
     * setupRecyclerViews having bound BaseQuickAdapter instances to these three grids.
     */
    private void updateDevLists(List<SecurityDevInfo> devInfos) {
        List<SecurityDevInfo> inductionDevs = new ArrayList<SecurityDevInfo>();
        List<SecurityDevInfo> doorLockDevs = new ArrayList<SecurityDevInfo>();
        List<SecurityDevInfo> fogDectectDevs = new ArrayList<SecurityDevInfo>();
        for (SecurityDevInfo devInfo : devInfos) {
            Device dev = DeviceMgr.getDeviceById(devInfo.getDevId());
            if (dev != null) {
                switch (dev.getType()) {
                    case SMART_LOCK:
                        doorLockDevs.add(devInfo);
                        break;
                    case GAS_SENSOR:
                    case SMOKE_SENSOR:
                        fogDectectDevs.add(devInfo);
                        break;
                    default:
                        inductionDevs.add(devInfo);
                }
            }
        }
        ((BaseQuickAdapter<SecurityDevInfo, BaseViewHolder>)inductionDevList.getAdapter()).setNewData(inductionDevs);
        ((BaseQuickAdapter<SecurityDevInfo, BaseViewHolder>)doorLockDevList.getAdapter()).setNewData(doorLockDevs);
        ((BaseQuickAdapter<SecurityDevInfo, BaseViewHolder>)fogDetectDevList.getAdapter()).setNewData(fogDectectDevs);
    }

    /**
     * Each load clears dataLoaded, so alarm events arriving meanwhile are queued in pendingAlarms
     * until onFinish merges them.
     */
    private void loadData() {
        dataLoaded = false;
        // The callback is wrapped by InnerClassHelper before being handed to SecurityMgr; each of
        // its methods posts UI work to mainHandler instead of touching views directly.
        SecurityMgr.loadData(InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onSuccess only shows a loading subtitle; the lists are filled in
                        // onFinish.
                        pageHost.setSubtitle(activity.getString(R.string.cy_loading));
                    }
                });
            }

            @Override
            public void onError(final int i, String s) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On error the refresh spinner and the loading indicator stop, and the
                        // message for the error code is shown through the host title; the existing
                        // lists are left unchanged.
                        refreshLayout.refreshComplete();
                        dismissLoading();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(i));
                    }
                });
            }

            @Override
            public void onFinish() {
                // dataLoaded is set before the merge is posted, so alarm runnables that run after
                // this point update the loaded list directly.
                dataLoaded = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                        dismissLoading();
                        List<SecurityDevInfo> devInfos = SecurityMgr.getSecurityDevInfoList();
                        // The list object also serves as the lock taken by the alarm handlers
                        // around their own changes to it.
                        synchronized (devInfos) {
                            // alarms received before loading finished override older loaded states
                            for (SecurityDevInfo pendingAlarm : pendingAlarms) {
                                for (SecurityDevInfo devInfo : devInfos) {
                                    if (pendingAlarm.getDevId() != null && pendingAlarm.getDevId().equals(devInfo.getDevId())) {
                                        // A pending state replaces the loaded one only if its
                                        // alarm time is strictly later. A pending alarm at 10:05
                                        // overrides a loaded entry last alarmed at 10:00, while a
                                        // pending entry from 09:55 is ignored. Pending entries
                                        // with a null device id are skipped.
                                        if (pendingAlarm.getLastAlarmTime().compareTo(devInfo.getLastAlarmTime()) > 0) {
                                            devInfo.setAlarm(pendingAlarm.isAlarm());
                                            devInfo.setLastAlarmTime(pendingAlarm.getLastAlarmTime());
                                        }
                                    }
                                }
                            }
                            // Clearing the queue after the merge keeps the next load from applying
                            // these alarms a second time.
                            pendingAlarms.clear();

                            updateDevLists(devInfos);
                        }

                        // The listener is detached while the switch is set from SecurityMgr;
                        // otherwise the programmatic change would call SecurityMgr.open or close.
                        securitySwitch.setOnCheckedChangeListener(null);
                        securitySwitch.setChecked(SecurityMgr.isSecurityOpen());
                        securitySwitch.setOnCheckedChangeListener(securitySwitchListener);

                        // Camera tiles are rebuilt from the app list and the camera list held by
                        // SecurityDataCenter.
                        cameraAdapter.setCameras(SecurityDataCenter.getCameraAppInfos(), (ArrayList<LejiaCamera>) SecurityDataCenter.getLejiaCameraInfoList());
                    }
                });
            }
        }));
    }

    /**
     * Any package add or remove rebuilds the camera tiles, so installed states are checked again.
     * For an add, a download recorded under that package name is dropped from downloadIds and
     * removed from DownloadManager.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                Long downloadId = downloadIds.get(packageName);
                if (downloadId != null) {
                    downloadIds.remove(packageName);
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.remove(downloadId);
                }
            }
            cameraAdapter.rebuildItems();
        }
    };

    /**
     * Keeps the SecurityDataCenter camera list in step with the add, modify and delete broadcasts.
     * Add and modify update the camera with the same ID through copyFrom, or append the camera if
     * none matches. Delete removes the first camera with the given ID. Both branches then pass the
     * edited list to the adapter.
     */
    private BroadcastReceiver cameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("action.lejia_camera_add") || action.equals("action.lejia_camera_mod")) {
                LejiaCamera camera = (LejiaCamera) intent.getSerializableExtra("");
                ArrayList<LejiaCamera> cameras = (ArrayList<LejiaCamera>) SecurityDataCenter.getLejiaCameraInfoList();
                boolean found = false;
                for (LejiaCamera c : cameras) {
                    if (c.getCameraID().equals(camera.getCameraID())) {
                        found = true;
                        c.copyFrom(camera);
                        break;
                    }
                }
                if (!found) {
                    cameras.add(camera);
                }
                cameraAdapter.setCameras(SecurityDataCenter.getCameraAppInfos(), cameras);
            } else if (action.equals("action.lejia_camera_del")) {
                ArrayList<LejiaCamera> cameras = (ArrayList<LejiaCamera>) SecurityDataCenter.getLejiaCameraInfoList();
                String cameraId = intent.getStringExtra("");
                for (LejiaCamera camera : cameras) {
                    if (camera.getCameraID().equals(cameraId)) {
                        // The break must follow the removal immediately; continuing the for-each
                        // loop over the modified ArrayList could throw
                        // ConcurrentModificationException.
                        cameras.remove(camera);
                        break;
                    }
                }
                cameraAdapter.setCameras(SecurityDataCenter.getCameraAppInfos(), cameras);
            }
        }
    };

    /**
     * Toggling the switch opens or closes security through SecurityMgr using one callback. On
     * error the switch is reset to SecurityMgr.isSecurityOpen() with this listener detached, so
     * the reset does not start another request.
     */
    private CompoundButton.OnCheckedChangeListener securitySwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            StatusCallback callback = InnerClassHelper.createProxyInnerClassInstance(SecurityListFragment.this, new StatusCallback() {
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.setSubtitle(activity.getString(R.string.cy_loading));
                        }
                    });
                }

                @Override
                public void onError(final int i, String s) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            buttonView.setOnCheckedChangeListener(null);
                            securitySwitch.setChecked(SecurityMgr.isSecurityOpen());
                            buttonView.setOnCheckedChangeListener(securitySwitchListener);
                            pageHost.setTitleArgs(ErrorMessages.getMessage(i));
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                        }
                    });
                }
            });
            if (isChecked) {
                SecurityMgr.open(callback);
            } else {
                SecurityMgr.close(callback);
            }
        }
    };

    /**
     * Clears the alarm of the device whose id equals the message's alarm id. Before a load
     * finishes, the first matching queued entry is dropped from pendingAlarms. Afterwards, every
     * matching loaded entry stops alarming and the grids are refreshed.
     */
    @Override
    public void onAlarmClear(final AlarmClearMsg alarmClearMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SecurityDevInfo> devInfos = SecurityDataCenter.getSecurityDevInfoList();
                synchronized (devInfos) {
                    if (!dataLoaded) {
                        Iterator<SecurityDevInfo> iterator = pendingAlarms.iterator();
                        SecurityDevInfo targetInfo = null;
                        while (iterator.hasNext()) {
                            SecurityDevInfo devInfo = iterator.next();
                            if (devInfo.getDevId().equals(alarmClearMsg.getAlarmId())) {
                                targetInfo = devInfo;
                                break;
                            }
                        }
                        if (targetInfo != null) {
                            pendingAlarms.remove(targetInfo);
                        }
                    } else {
                        boolean found = false;
                        for (SecurityDevInfo devInfo : devInfos) {
                            if (devInfo.getDevId().equals(alarmClearMsg.getAlarmId())) {
                                found = true;
                                devInfo.setAlarm(false);
                            }
                        }
                        if (found) {
                            updateDevLists(devInfos);
                        } else {
                            updateDevLists(devInfos);
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears every alarm: once data is loaded, all entries stop alarming and the grids refresh;
     * before that, the whole pending queue is discarded.
     */
    @Override
    public void onAllAlarmClear(AllAlarmClearMsg allAlarmClearMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SecurityDevInfo> devInfos = SecurityDataCenter.getSecurityDevInfoList();
                synchronized (devInfos) {
                    if (dataLoaded) {
                        for (SecurityDevInfo devInfo : devInfos) {
                            devInfo.setAlarm(false);
                        }
                        updateDevLists(devInfos);
                    } else {
                        pendingAlarms.clear();
                    }
                }
            }
        });
    }

    @Override
    public void onAlarmTrigger(AlarmTriggerMsg alarmTriggerMsg) {
        // The triggered entry is read from SecurityMgr.devAlarmRecord on the calling thread before
        // posting; the runnable then applies it by device id.
        final SecurityDevInfo devInfo = SecurityMgr.devAlarmRecord.get(alarmTriggerMsg.getAlarmId());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SecurityDevInfo> devInfos = SecurityDataCenter.getSecurityDevInfoList();
                synchronized (devInfos) {
                    // Loaded case: every entry with the same device id is marked alarming with the
                    // new time, whichever time is newer, and an unknown device is appended so it
                    // appears in the grids.
                    if (dataLoaded) {
                        boolean found = false;
                        for (SecurityDevInfo info : devInfos) {
                            if (info.getDevId().equals(devInfo.getDevId())) {
                                info.setAlarm(true);
                                info.setLastAlarmTime(devInfo.getLastAlarmTime());
                                found = true;
                            }
                        }
                        if (!found) {
                            devInfos.add(devInfo);
                        }
                        updateDevLists(devInfos);
                    } else {
                        // Pending case: a queued entry for the device takes the new state only
                        // when the new time is strictly later; a device with no queued entry is
                        // added to the queue.
                        boolean found = false;
                        for (SecurityDevInfo info : pendingAlarms) {
                            if (info.getDevId().equals(devInfo.getDevId())) {
                                if (devInfo.getLastAlarmTime().compareTo(info.getLastAlarmTime()) > 0) {
                                    info.setAlarm(true);
                                    info.setLastAlarmTime(devInfo.getLastAlarmTime());
                                }
                                found = true;
                            }
                        }
                        if (!found) {
                            pendingAlarms.add(devInfo);
                        }
                    }
                }
                // A trigger also sets the security-open flag in SecurityDataCenter when
                // SecurityMgr reports security closed; the switch is not redrawn here and shows
                // the flag after the next load.
                if (!SecurityMgr.isSecurityOpen()) {
                    SecurityDataCenter.setSecurityOpen(true);
                }
            }
        });
    }

    /**
     * Holds the camera grid's source data. allApps and lejiaCameras come from setCameras,
     * installedApps and uninstalledApps are derived from allApps by classifyApps, and rebuildItems
     * turns them into CameraListItem tiles.
     */
    private class CameraAppAdapter extends BaseQuickAdapter<CameraListItem, BaseViewHolder> {
        private List<CameraAppInfo> allApps = new ArrayList<CameraAppInfo>();
        private List<CameraAppInfo> installedApps = new ArrayList<CameraAppInfo>();
        private List<CameraAppInfo> uninstalledApps = new ArrayList<CameraAppInfo>();
        private ArrayList<LejiaCamera> lejiaCameras = new ArrayList<LejiaCamera>();

        public CameraAppAdapter() {
            super(R.layout.cy_gridview_item_camera_app);
        }

        /**
         * Null inputs become empty lists, so rebuildItems and the dialogs can iterate without null
         * checks.
         */
        public void setCameras(List<CameraAppInfo> cameraApps, ArrayList<LejiaCamera> cameras) {
            allApps = cameraApps;
            if (allApps == null) {
                allApps = new ArrayList<>();
            }
            lejiaCameras = cameras;
            if (lejiaCameras == null) {
                lejiaCameras = new ArrayList<>();
            }
            rebuildItems();
        }

        /**
         * Tile order is one tile per known app, then one tile for the first LejiaCamera if any
         * exist, then an add tile when some app is not installed or there is no LejiaCamera. For
         * example, 3 apps with 1 installed and 2 cameras give 3 app tiles, 1 camera tile and the
         * add tile; with all 3 installed, the add tile is omitted.
         */
        private void rebuildItems() {
            classifyApps();
            List<CameraListItem> items = new ArrayList<CameraListItem>();
            for (CameraAppInfo item : allApps) {
                CameraListItem ci = new CameraListItem();
                ci.appInfo = item;
                items.add(ci);
            }
            if (!lejiaCameras.isEmpty()) {
                CameraListItem ci = new CameraListItem();
                ci.lejiaCamera = lejiaCameras.get(0);
                items.add(ci);
            }
            if (installedApps.size() < allApps.size() || lejiaCameras.isEmpty()) {
                items.add(new CameraListItem());
            }
            setNewData(items);
        }

        /**
         * Runs on every rebuild, so package changes reported to packageReceiver move apps between
         * the two lists.
         */
        private void classifyApps() {
            installedApps.clear();
            uninstalledApps.clear();
            for (CameraAppInfo ai : allApps) {
                if (isAppInstalled(ai.getPkgName())) {
                    installedApps.add(ai);
                } else {
                    uninstalledApps.add(ai);
                }
            }
        }

        /**
         * An empty or null package name counts as not installed. Otherwise getApplicationInfo
         * succeeds for a known package, and GET_UNINSTALLED_PACKAGES also matches packages that
         * were removed but kept their data.
         */
        private boolean isAppInstalled(String pkgName) {
            if (TextUtils.isEmpty(pkgName)) {
                return false;
            }
            try {
                PackageManager pm = activity.getPackageManager();
                pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * An installed app is started through its explicit component with host and secretKey
         * extras, or through its launch intent when no class name is set; any failure is logged
         * with brand, package and class. An app that is not installed gets a confirm dialog that
         * can start its download.
         */
        private void onCameraAppClick(final CameraAppInfo appInfo, boolean installed) {
            if (installed) {
                try {
                    String secretKey = SecurityDataCenter.getCameraSecretKey();
                    if (!TextUtils.isEmpty(appInfo.getClassName())) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(appInfo.getPkgName(), appInfo.getClassName()));
                        intent.putExtra("host", ServerConfig.getServerDomain());
                        intent.putExtra("secretKey", secretKey);
                        mContext.startActivity(intent);
                    } else {
                        PackageManager packageManager = mContext.getPackageManager();
                        Intent intent = packageManager.getLaunchIntentForPackage(appInfo.getPkgName());
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    AppLog.error(tag, "启动摄像头app异常, brandName=" + appInfo.getBrandName()
                            + ", pkgName=" + appInfo.getPkgName() + ", className=" + appInfo.getClassName());
                    Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                }
            } else {
                pageHost.createDialogWithRes(null, activity.getString(R.string.cy_tips),
                        String.format(activity.getString(R.string.cy_tips_need_to_install_camera_app),
                                appInfo.getBrandName()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // After the storage permissions are granted, installApp is
                                    // invoked on the Application with the download URL, a file
                                    // name built from KcMd5 of that URL plus ".apk", and the brand
                                    // name. Its Long result is kept in downloadIds unless it is
                                    // -1.
                                    pageHost.runWhenGranted(SecurityListFragment.this, 0, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (installAppMethod != null) {
                                                try {
                                                    // The file name depends only on the URL, so repeated
                                                    // installs of the same app produce the same name.
                                                    String apkName = KcMd5.md5(appInfo.getDownloadUrl()) + ".apk";
                                                    long downloadId = (Long) installAppMethod.invoke(activity.getApplication(), appInfo.getDownloadUrl(), apkName, appInfo.getBrandName());
                                                    if (downloadId != -1) {
                                                        downloadIds.put(appInfo.getPkgName(), downloadId);
                                                    }
                                                } catch (IllegalAccessException e) {
                                                    e.printStackTrace();
                                                } catch (InvocationTargetException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                                }
                                // The dialog is dismissed whichever button was pressed.
                                dialog.dismiss();
                            }
                        }, R.string.cy_cancel, R.string.cy_install).show();
            }
        }

        private void showAppSelectDialog() {
            // when there is no Lejia camera, the first entry is the Lejia camera option
            int offset = lejiaCameras.isEmpty() ? 1 : 0;
            // The length adds one slot for the leading option. With no camera and 2 uninstalled
            // apps, offset 1 and length 3 give that option at 0 and both brand names at 1 and 2.
            // With cameras present, entries map one to one onto uninstalledApps.
            int length = uninstalledApps.size() + (lejiaCameras.isEmpty() ? 1 : 0);
            String[] items = new String[length];
            for (int i = offset; i < items.length; i++) {
                if (i == 1 && lejiaCameras.isEmpty()) {
                    items[0] = activity.getString(R.string.cy_lejia_wireless_cameras);
                }
                items[i] = uninstalledApps.get(lejiaCameras.isEmpty() ? i - 1 : i).getBrandName();
            }
            pageHost.createSingleChoiceDialog(activity.getString(R.string.cy_select_to_install_app), null, items, 0,
                    new DialogInterface.OnClickListener() {
                        // Starts at 0 to match the item preselected in the dialog; single-choice
                        // clicks deliver the item index through which, and it is stored here until
                        // a positive click.
                        int selectedIndex = 0;
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (lejiaCameras.isEmpty() && selectedIndex == 0) {
                                    pageHost.runWhenGranted(SecurityListFragment.this, 0, new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                                } else {
                                    CameraAppInfo selectedApp = null;
                                    // With the leading option present, the selected index is
                                    // shifted back by one to address uninstalledApps, and an
                                    // out-of-range index selects nothing.
                                    int appIndex = lejiaCameras.isEmpty() ? selectedIndex - 1 : selectedIndex;
                                    if (appIndex < uninstalledApps.size() && appIndex >= 0) {
                                        selectedApp = uninstalledApps.get(appIndex);
                                    }
                                    if (selectedApp != null) {
                                        final CameraAppInfo appInfo = selectedApp;
                                        pageHost.runWhenGranted(SecurityListFragment.this, 0, new Runnable() {
                                            @Override
                                            public void run() {
                                                if (installAppMethod != null) {
                                                    try {
                                                        String apkName = KcMd5.md5(appInfo.getDownloadUrl()) + ".apk";
                                                        installAppMethod.invoke(activity.getApplication(), appInfo.getDownloadUrl(), apkName, appInfo.getBrandName());
                                                    } catch (IllegalAccessException e) {
                                                        e.printStackTrace();
                                                    } catch (InvocationTargetException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                                    }
                                    dialog.dismiss();
                                }
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                dialog.dismiss();
                            } else {
                                selectedIndex = which;
                            }
                        }
                    }, new CharSequence[]{activity.getString(R.string.cy_cancel), activity.getString(R.string.cy_confirm)}
            ).show();
        }

        /**
         * Binds three kinds of tile. An app tile's icon shows its installed state, and a tap
         * launches the app or offers the install. A camera tile opens LejiaCameraListFragment with
         * the whole camera list. The add tile opens the selection dialog only if some app is not
         * installed.
         */
        @Override
        protected void convert(BaseViewHolder helper, final CameraListItem item) {
            if (item.appInfo != null) {
                // The installed state is captured at bind time; tiles are bound again after
                // rebuildItems runs following a package change.
                final boolean installed = installedApps.contains(item.appInfo);
                helper.setText(R.id.tv_brand_name, item.appInfo.getBrandName());
                helper.setImageResource(R.id.iv_app_icon, installed ? R.drawable.icon_dev_camera_on : R.drawable.icon_dev_camera_off);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCameraAppClick(item.appInfo, installed);
                    }
                });
            } else if (item.lejiaCamera != null) {
                helper.setText(R.id.tv_brand_name, R.string.cy_lejia_wireless_cameras);
                helper.setImageResource(R.id.iv_app_icon, R.drawable.icon_lejia_camera2);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BaseSmartHomeFragment fragment = new LejiaCameraListFragment();
                        final Bundle args = new Bundle();
                        args.putSerializable("lejia_camera_list", lejiaCameras);
                        fragment.setArguments(args);

                        // The fragment is shown from the Runnable given to initLejiaLibs, so it
                        // opens only when that call runs the Runnable.
                        LejiaCameraHelper.initLejiaLibs(activity, new Runnable() {
                            @Override
                            public void run() {
                                pageHost.showFragment(17, fragment);
                            }
                        });
                    }
                });
            } else {
                helper.setText(R.id.tv_brand_name, R.string.cy_add_camera);
                helper.setImageResource(R.id.iv_app_icon, R.drawable.icon_round_add);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uninstalledApps.size() > 0) {
                            showAppSelectDialog();
                        }
                    }
                });
            }
        }
    }

    /**
     * A tile's content: appInfo for an app tile, lejiaCamera for the camera tile, neither for the
     * add tile; rebuildItems never sets both.
     */
    private class CameraListItem {
        CameraAppInfo appInfo;
        LejiaCamera lejiaCamera;
    }
}
