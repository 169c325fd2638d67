/*
 * Lets the user pick which devices take part in a scene and which action each one runs, then hands
 * the edited scene back to the fragment that opened it. onCreateView reads the scene from the
 * arguments and indexes its existing actions by an "id-addr" key, so those devices start out
 * selected. Each device-list change rebuilds the rows, grouped by location, into items, and the
 * adapter renders them. Editor rows open EditSceneActionFragment, whose result comes back through
 * onActivityResult. On confirm, the selected rows are written into the scene; depending on the
 * target request code, the scene is either saved through SceneMgr first or returned straight away.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.scene.Action;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneMgr;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DeviceUtils;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.oubowu.stickyitemdecoration.StickyHeadContainer;
import com.oubowu.stickyitemdecoration.StickyHeadRecyclerViewAdapter;
import com.oubowu.stickyitemdecoration.StickyHeadEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseSceneActionsFragment extends BaseSmartHomeFragment {
    /**
     * Scene being edited, taken from the "Scene" argument; the confirm handler mutates it and
     * sends it back as a result.
     */
    private Scene scene;
    /**
     * Actions already in the scene, keyed by "deviceId-deviceAddr", so that a rebuilt row reuses
     * the stored action instead of the device default.
     */
    private Map<String, Action> devActionMap;
    private RecyclerView recyclerView;
    private StickyHeadContainer stickyHeadContainer;
    /**
     * Keys ("id-addr") of the checked devices. They are seeded from the scene's existing actions
     * and kept in sync by DeviceActionItem.setSelected, so checks survive every rebuild of the
     * list.
     */
    private Set<String> selectedKeys = new HashSet<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001 is the request code given to EditSceneActionFragment when a row is clicked; its
        // result carries the edited action under "Action".
        if (requestCode == 10001) {
            Action action = (Action) data.getSerializableExtra("Action");
            int pos = 0;
            // Finds the row whose device id matches the returned action's device id; the click
            // handler stamped that id onto the action before sending it. If no row matches, pos
            // stays 0 and only row 0 is refreshed.
            for (int i = 0, size = items.size(); i < size; i++) {
                StickyHeadEntity item = items.get(i);
                if (item.data instanceof DeviceActionItem) {
                    DeviceActionItem deviceAction = (DeviceActionItem) item.data;
                    if (deviceAction.device.getId().equals(action.getDeviceId())) {
                        deviceAction.action = action;
                        pos = i;
                        break;
                    }
                }
            }
            // Redraws the row so its description shows the edited action.
            adapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toolbar is shared through pageHost, so this fragment re-applies its title and
        // buttons each time it becomes visible again. Slot 0 goes back, and slot 2 is the confirm
        // button.
        if (!hidden) {
            if (pageHost != null) {
                pageHost.setTitle(scene.getName());
                pageHost.setMenuItemRes(2, R.string.cy_confirm, -1);
                pageHost.setPosition(2, 0);
                pageHost.setPosition(0, 0);
                pageHost.setClickListener(0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });
                pageHost.setClickListener(2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walks every device row in list order. Selected rows add their action and
                        // device id; unselected rows have their action removed, so unchecking a
                        // device drops it from the scene.
                        List<String> devIds = new ArrayList<>();
                        List<Action> actions = new ArrayList<>();
                        String mainDeviceId = null;
                        for (StickyHeadEntity item : items) {
                            if (item.data instanceof DeviceActionItem) {
                                DeviceActionItem deviceAction = (DeviceActionItem) item.data;
                                if (deviceAction.selected) {
                                    String deviceId = deviceAction.device.getId();
                                    // The main device is the first selected device whose command
                                    // matches the scene logo: logo "5" needs "video", "2" needs
                                    // "music_box", "3" needs "mobile". For example, with logo "2"
                                    // and selected rows with commands "open", "music_box",
                                    // "music_box", the second row's device becomes the main one.
                                    // Any other logo, or no match, leaves it null.
                                    if (mainDeviceId == null) {
                                        String action = deviceAction.action.getCmd();
                                        switch (scene.getLogo()) {
                                            case "5":
                                                if ("video".equals(action))
                                                    mainDeviceId = deviceId;
                                                break;
                                            case "2":
                                                if ("music_box".equals(action))
                                                    mainDeviceId = deviceId;
                                                break;
                                            case "3":
                                                if ("mobile".equals(action))
                                                    mainDeviceId = deviceId;
                                                break;
                                        }
                                    }
                                    devIds.add(deviceId);
                                    scene.addDevAction(deviceAction.action);
                                } else {
                                    scene.removeDevAction(deviceAction.action);
                                }
                            }
                        }
                        // The device id list is replaced wholesale and holds only the selected
                        // devices, in row order.
                        scene.setDeviceIds(devIds);
                        scene.setMainDeviceId(mainDeviceId);
                        // Request code 1001 means the scene already exists and is saved through
                        // SceneMgr before returning. Any other code returns the edited scene to
                        // the target fragment without saving.
                        if (1001 == getTargetRequestCode()) {
                            SceneMgr.updateScene(scene, InnerClassHelper.createProxyInnerClassInstance(ChooseSceneActionsFragment.this, new StatusCallback() {
                                @Override
                                public void onSuccess() {
                                    // Each callback posts its UI work through mainHandler, so
                                    // dialogs and views are touched on that handler's thread.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLoading(activity.getString(R.string.cy_submitting));
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the page stays open, so the user can
                                            // retry the confirm.
                                            dismissLoading();
                                            pageHost.setTitleResArgs(R.string.cy_tips_operate_failed, new int[0]);
                                        }
                                    });
                                }

                                @Override
                                public void onFinish() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            // Result is sent only after the update finishes, with
                                            // the same request code this fragment was started
                                            // with.
                                            Fragment targetFragment = getTargetFragment();
                                            if (targetFragment != null) {
                                                Intent data = new Intent();
                                                data.putExtra("Scene", scene);
                                                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                                            }
                                            pageHost.setTitleResArgs(R.string.cy_tips_operate_successed, new int[0]);
                                            activity.onBackPressed();
                                        }
                                    });
                                }
                            }));
                        } else {
                            // With no target fragment, nothing is returned and the page stays
                            // open.
                            Fragment targetFragment = getTargetFragment();
                            if (targetFragment != null) {
                                Intent data = new Intent();
                                data.putExtra("Scene", scene);
                                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                                activity.onBackPressed();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Flattened rows shown by the adapter: each location header is followed by its device rows. It
     * is rebuilt in place by devListChangedListener.
     */
    private List<StickyHeadEntity> items = new ArrayList<>();

    /**
     * Rebuilds the whole list whenever DeviceMgr reports a change. The work is posted to
     * mainHandler because it ends by updating the adapter.
     */
    private DeviceMgr.OnDevListDataChangedListener devListChangedListener = new DeviceMgr.OnDevListDataChangedListener() {
        @Override
        public void onDevListDataChanged() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<DumbDevice> devices = new ArrayList<>();
                    List<DumbDevice> dumbDevices = DeviceMgr.getDumbDevices();
                    // A synthetic security entry always heads the list. Its id is "0" and its
                    // address is empty, giving the key "0-"; it has no location, so it falls into
                    // the "" group, which therefore comes first.
                    DumbDevice securityDevice = new DumbDevice();
                    securityDevice.setId("0");
                    securityDevice.setType(DeviceType.DUMB_DEVICE_TYPE_ACTION_SECURITY);
                    securityDevice.setName(DeviceType.DUMB_DEVICE_TYPE_ACTION_SECURITY.getName());
                    securityDevice.setAddr("");
                    securityDevice.setLocation(null);
                    devices.add(securityDevice);
                    for (DumbDevice device : dumbDevices) {
                        // Only controllable types are offered. Devices with the control type
                        // checked on the next line, and the three types in the switch, are left
                        // out of the choices.
                        if (DeviceUtils.isControllable(device.getType())) {
                            if ("电视".equals(device.getCtl_type()))
                                continue;
                            switch (device.getType()) {
                                case WISE_TV:
                                case AIR_CLEANER:
                                case WINDOW_SLIDING:
                                    continue;
                                default:
                                    devices.add((DumbDevice) device.deepClone());
                            }
                        }
                    }

                    // Group by location; each group starts with a location header entry
                    Map<String, List<StickyHeadEntity>> devMap = new LinkedHashMap<>();
                    for (DumbDevice device : devices) {
                        DeviceType type = device.getType();
                        // Null locations are grouped under "". The LinkedHashMap keeps groups in
                        // the order their first device appears.
                        List<StickyHeadEntity> items = devMap.get(device.getLocation() == null ? "" : device.getLocation().getLocateValue());
                        if (items == null) {
                            items = new ArrayList<>();
                            devMap.put(device.getLocation() == null ? "" : device.getLocation().getLocateValue(), items);
                        }
                        StickyHeadEntity firstItem = new StickyHeadEntity();
                        DeviceActionItem deviceAction = new DeviceActionItem();
                        deviceAction.device = device;
                        // Key must match the format built in onCreateView and setSelected, or
                        // stored actions and checks will not be found.
                        String key = device.getId() + "-" + device.getAddr();
                        Action action = devActionMap.get(key);
                        if (action == null) {
                            action = device.getDefaultAction();
                        }
                        if (action == null) {
                            continue; // a type with no scene action (the smart lock): nothing to choose
                        }
                        deviceAction.action = action;
                        deviceAction.selected = selectedKeys.contains(key);
                        // The first device kept in a group turns firstItem into the header (type
                        // 2, holding the location) and adds a separate row for the device. Later
                        // devices use firstItem itself as their row. A group whose devices all
                        // lack an action stays empty and adds nothing.
                        if (items.size() == 0) {
                            firstItem.itemType = 2;
                            firstItem.data = device.getLocation();
                            items.add(firstItem);
                            StickyHeadEntity item = new StickyHeadEntity();
                            // Switch-type devices get an on/off row (6); all others get an editor
                            // row (5).
                            item.itemType = switchTypes.contains(type) ? 6 : 5;
                            item.data = deviceAction;
                            items.add(item);
                        } else {
                            firstItem.itemType = switchTypes.contains(type) ? 6 : 5;
                            firstItem.data = deviceAction;
                            items.add(firstItem);
                        }
                    }

                    // Groups are concatenated in insertion order into the shared items list, which
                    // onActivityResult and the confirm handler also read.
                    ChooseSceneActionsFragment.this.items.clear();
                    for (List<StickyHeadEntity> list : devMap.values())
                        ChooseSceneActionsFragment.this.items.addAll(list);

                    adapter.setNewData(ChooseSceneActionsFragment.this.items);
                }
            });
        }
    };
    private StickyHeadRecyclerViewAdapter<StickyHeadEntity, BaseViewHolder> adapter = null;

    // Item types: 2 = location header, 5 = action with editor, 6 = on/off action
    @Override
    protected BaseQuickAdapter createAdapter() {
        // Row layouts come from getLayoutId, so the layout passed here is 0.
        return new StickyHeadRecyclerViewAdapter<StickyHeadEntity, BaseViewHolder>(0) {
            @Override
            protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
                // Header rows (type 2) are built in code as a padded grey TextView, instead of
                // being inflated.
                if (viewType == 2) {
                    TextView textView = new TextView(activity);
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    int padding = DimenUtil.dpToPx(activity, 16.0F);
                    textView.setPadding(padding, padding, padding, padding);
                    // On API 17 and later, relative padding is set as well, so padding follows
                    // layout direction.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        textView.setPaddingRelative(padding, padding, padding, padding);
                    }
                    textView.setLayoutParams(layoutParams);
                    textView.setBackgroundColor(0xffeaeaea);
                    textView.setTextSize(16);
                    textView.setTextColor(0xff202020);
                    return super.createBaseViewHolder(textView);
                }
                return super.createBaseViewHolder(parent, viewType);
            }

            @Override
            public void convert(BaseViewHolder helper, int type, int position, final StickyHeadEntity entry) {
                // Binding follows the item types: 2 shows the location name (empty for null), 5
                // shows the action description with an editor, 6 shows an on/off switch.
                switch (type) {
                    case 2:
                        Device.Location location = (Device.Location) entry.data;
                        ((TextView) helper.itemView).setText(location == null ? "" : location.getLocateValue());
                        break;
                    case 5:
                        final DeviceActionItem item = (DeviceActionItem) entry.data;
                        if (item != null) {
                            helper.setChecked(R.id.cb_selected, item.selected);
                            helper.setText(R.id.tv_dev_name, item.device.getName());
                            helper.setText(R.id.tv_actions, item.action.getDescription());
                            helper.setImageResource(R.id.iv_dev_icon, DeviceUtils.getDeviceIcon(item.device.getType(), null, DumbDevice.SwitchStatus.ON));
                            // Checkbox changes go through setSelected so that selectedKeys stays
                            // in step with the row.
                            helper.setOnCheckedChangeListener(R.id.cb_selected, new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    item.setSelected(isChecked);
                                }
                            });
                            helper.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BaseSmartHomeFragment editScene = new EditSceneActionFragment();
                                    editScene.setPageHost(pageHost);
                                    Bundle bundle = new Bundle();
                                    // The device id is written onto the action before it is sent,
                                    // because onActivityResult uses it to find the row when the
                                    // edited action returns.
                                    item.action.setDeviceId(item.device.getId());
                                    bundle.putSerializable("Action", item.action);
                                    editScene.setArguments(bundle);
                                    // Request code 10001 routes the editor's result back to this
                                    // fragment's onActivityResult.
                                    editScene.setTargetFragment(ChooseSceneActionsFragment.this, 10001);
                                    pageHost.showFragment(0, editScene);
                                }
                            });
                        }
                        break;
                    case 6:
                        final DeviceActionItem item1 = (DeviceActionItem) entry.data;
                        if (item1 != null) {
                            helper.setChecked(R.id.cb_selected, item1.selected);
                            helper.setText(R.id.tv_dev_name, item1.device.getName());
                            helper.setImageResource(R.id.iv_dev_icon, DeviceUtils.getDeviceIcon(item1.device.getType(), null, DumbDevice.SwitchStatus.ON));
                            // The switch shows "open" as on; toggling it rewrites the action's
                            // command directly, with no separate editor.
                            helper.setChecked(R.id.switch_state, "open".equals(item1.action.getCmd()));
                            helper.setOnCheckedChangeListener(R.id.switch_state, new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    item1.action.setCmd(isChecked ? "open" : "close");
                                }
                            });
                            helper.setOnCheckedChangeListener(R.id.cb_selected, new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    item1.setSelected(isChecked);
                                }
                            });
                            // On/off rows have no editor, so any click listener on the view is
                            // cleared.
                            helper.itemView.setOnClickListener(null);
                        }
                        break;
                }
            }

            @Override
            public int getLayoutId(int itemType) {
                // Returns 2 for headers, but those views are created in createBaseViewHolder.
                // Unknown types get 0.
                switch (itemType) {
                    case 2:
                        return 2;
                    case 6:
                        return R.layout.cy_item_fun_action_select_switch;
                    case 5:
                        return R.layout.cy_item_fun_action_select_normal;
                }
                return 0;
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Unregisters the listener added in onCreateView; otherwise DeviceMgr changes would keep
        // rebuilding rows for a destroyed view.
        DeviceMgr.removeOnDevListDataChangedListener(devListChangedListener);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires a "Scene" argument. Every action already in the scene is indexed and starts out
        // selected.
        scene = (Scene) getArguments().getSerializable("Scene");
        List<Action> devActions = scene.getDevActions();
        devActionMap = new HashMap<>();
        for (Action action : devActions) {
            String key = action.getDeviceId() + "-" + action.getDeviceAddr();
            devActionMap.put(key, action);
            selectedKeys.add(key);
        }

        rootView = inflater.inflate(R.layout.cy_fragment_choose_scene_actions, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        stickyHeadContainer = (StickyHeadContainer) rootView.findViewById(R.id.mStickyHeadContainer);
        TextView tvStickyHead = (TextView) stickyHeadContainer.findViewById(R.id.stickHeadText);
        stickyHeadContainer.setDataCallback(new StickyHeadContainer.DataCallback() {
        });
        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.mSeekBar);
        tvStickyHead.offsetTopAndBottom(1);
        // Dragging the seek bar shifts the sticky header text by 240 px for each full 0–100 range,
        // relative to the last progress. For example, a move from 50 to 75 offsets it by 25 * 240
        // / 100 = 60 px. Only user drags count.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress = 50;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvStickyHead.offsetTopAndBottom((progress - lastProgress) * 240 / 100);
                    lastProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter must exist before the listener fires, since each rebuild ends in
        // adapter.setNewData.
        adapter = (StickyHeadRecyclerViewAdapter) createAdapter();
        adapter.bindToRecyclerView(recyclerView);
        DeviceMgr.addOnDevListDataChangedListener(devListChangedListener);
        // Calls the listener once directly, so the list fills at once instead of waiting for the
        // first device change.
        devListChangedListener.onDevListDataChanged();
        return rootView;
    }

    /**
     * One device row: the device, the action it would run in the scene, and whether it is checked.
     */
    class DeviceActionItem {
        DumbDevice device;
        Action action;
        boolean selected;

        /**
         * Updates the shared selectedKeys as well as the flag. The confirm handler reads the flag,
         * and list rebuilds read the key set.
         */
        void setSelected(boolean selected) {
            String key = device.getId() + "-" + device.getAddr();
            if (selected) {
                selectedKeys.add(key);
            } else {
                selectedKeys.remove(key);
            }
            this.selected = selected;
        }
    }

    // Device types shown with an on/off switch instead of an action editor
    private static final Set<DeviceType> switchTypes = new HashSet<>();

    static {
        switchTypes.add(DeviceType.LIGHT);
        switchTypes.add(DeviceType.DUMB_DEVICE_TYPE_ACTION_SECURITY);
        switchTypes.add(DeviceType.SOCKET);
        switchTypes.add(DeviceType.SOCKET_PANEL);
        switchTypes.add(DeviceType.ELECTRICITY_SOCKET);
    }
}
