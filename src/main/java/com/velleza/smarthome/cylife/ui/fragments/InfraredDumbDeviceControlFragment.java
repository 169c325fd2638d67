/*
 * Shows the devices tied to a remote-control device as two lists, infrared-controlled devices and
 * wireless devices, and lets the user add, edit or delete them through bottom menus. onCreateView
 * builds the layout, creates one generic adapter per list, wires the click handlers and loads both
 * lists. A device-list listener registered there and removed in onDestroyView reloads both lists
 * whenever the device manager reports a change. Row clicks and the add flows share the
 * selectedDevice field, which the menus then act on. TVs and air conditioners are handed to a
 * separate fragment to be added, while sweep robots and wireless switch panels are added straight
 * through the remote control with a callback that reports progress, failure or success through
 * mainHandler.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.dev.AirConditioner;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.InfraredControlledDevice;
import com.quavarel.mobile.sdk.dev.InfraredControlledSweepRobot;
import com.quavarel.mobile.sdk.dev.InfraredControlledTV;
import com.quavarel.mobile.sdk.dev.RemoteControl;
import com.quavarel.mobile.sdk.dev.WirelessDevice;
import com.quavarel.mobile.sdk.dev.WirelessSwitchPanel;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DeviceUtils;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.util.DrawableUtil;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

import java.util.List;

/**
 * Relies on base-class state used throughout: device, activity, rootView, mainFunctionContainer,
 * dividerView, mainHandler and pageHost, none of which are declared in this class.
 */
public class InfraredDumbDeviceControlFragment extends CommonDeviceControlFragment {

    private RecyclerView infraredDeviceRecyclerView;
    private Button addInfraredDeviceButton;
    private TextView infraredDeviceTitle;
    private TextView wirelessDeviceTitle;
    private Button addWirelessDeviceButton;
    private RecyclerView wirelessDeviceRecyclerView;
    /**
     * The shown device cast to RemoteControl once onCreateView has checked its type; every load
     * and every direct add request goes through it.
     */
    private RemoteControl remoteControl;
    /**
     * Replaced, not modified, on each refresh; the wireless list is also scanned before an add, to
     * stop a second switch panel from being created.
     */
    private List<InfraredControlledDevice> infraredDevices;
    private List<WirelessDevice> wirelessDevices;
    private BaseQuickAdapter<InfraredControlledDevice, BaseViewHolder> infraredDeviceAdapter;
    private BaseQuickAdapter<WirelessDevice, BaseViewHolder> wirelessDeviceAdapter;
    /**
     * The device the open menu acts on. A row click sets it, and the add flows replace it with a
     * new instance, so edit and delete always apply to the row clicked last.
     */
    private DumbDevice selectedDevice;

    /**
     * Asks the remote control to update its related devices, then takes fresh lists from it and
     * gives them to both adapters. It needs remoteControl and both adapters in place, so it can
     * only run after onCreateView has created them. It changes views, which is why the listener
     * posts it through mainHandler instead of calling it directly.
     */
    private void refreshDevices() {
        remoteControl.updateRelatedDevices();
        infraredDevices = remoteControl.getRelatedIrDevices();
        wirelessDevices = remoteControl.getRelatedWirelessDevices();
        infraredDeviceAdapter.setNewData(infraredDevices);
        wirelessDeviceAdapter.setNewData(wirelessDevices);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole screen depends on a RemoteControl. For any other device the fragment leaves
        // through a back press and returns no view, so none of the fields below are set and the
        // listener is never registered.
        if (!RemoteControl.class.isInstance(device)) {
            activity.onBackPressed();
            return null;
        }

        // The base class builds the common frame and fills rootView, mainFunctionContainer and
        // dividerView, which are used below.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The scroll view fills its viewport, the container's parent takes full height, and the
        // container gets weight 1 with zero height so it takes the leftover vertical space. This
        // is done before inflating, so the two lists sit in a full-height area instead of wrapping
        // their content.
        NestedScrollView sv = (NestedScrollView)rootView.findViewById(R.id.mDevFunctionsScrollview);
        sv.setFillViewport(true);
        View view = (View)mainFunctionContainer.getParent();
        view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mainFunctionContainer.getLayoutParams();
        lp.weight = 1f;
        lp.height = 0;
        // The layout is attached directly to the container, which is why the lookups below search
        // mainFunctionContainer for the list, button and title ids.
        inflater.inflate(R.layout.cy_function_infrared_dumb_device, mainFunctionContainer, true);

        infraredDeviceRecyclerView = (RecyclerView)mainFunctionContainer.findViewById(R.id.lv_infrared_devices);
        addWirelessDeviceButton = (Button)mainFunctionContainer.findViewById(R.id.btn_add_wireless_dev);
        addInfraredDeviceButton = (Button)mainFunctionContainer.findViewById(R.id.btn_add_infrared_dev);
        infraredDeviceTitle = (TextView)mainFunctionContainer.findViewById(R.id.tv_title_infrared_device);
        wirelessDeviceTitle = (TextView)mainFunctionContainer.findViewById(R.id.tv_title_wireless_device);
        wirelessDeviceRecyclerView = (RecyclerView)mainFunctionContainer.findViewById(R.id.lv_wireless_device);

        // Wraps each add button's existing background in a pressed-state drawable, giving touch
        // feedback while keeping the background from the layout.
        ViewCompat.setBackground(addInfraredDeviceButton, DrawableUtil.createPressedStateDrawable(addInfraredDeviceButton.getBackground()));
        ViewCompat.setBackground(addWirelessDeviceButton, DrawableUtil.createPressedStateDrawable(addWirelessDeviceButton.getBackground()));

        // The base-class divider becomes an 8dp light grey band between the common frame and the
        // device lists.
        dividerView.getLayoutParams().height = DimenUtil.dpToPx(activity, 8f);
        dividerView.setBackgroundColor(0xFFF0F0F0);
        addInfraredDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfraredDeviceMenu(true);
            }
        });

        // The type check at the top guarantees this cast succeeds. It must come before
        // refreshDevices, which reads from remoteControl.
        remoteControl = (RemoteControl)device;
        infraredDeviceAdapter = createDeviceAdapter();
        infraredDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        infraredDeviceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        addDividerDecoration(infraredDeviceRecyclerView);
        infraredDeviceAdapter.bindToRecyclerView(infraredDeviceRecyclerView);
        infraredDeviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked row's device is stored before the edit and delete form of the menu
                // opens, so that menu's actions know their target.
                selectedDevice = infraredDeviceAdapter.getItem(position);
                showInfraredDeviceMenu(false);
            }
        });

        /* Wireless devices are only shown for this product. */
        if(device.getProductCode() == 2009){
            addWirelessDeviceButton.setVisibility(View.VISIBLE);
            wirelessDeviceTitle.setVisibility(View.VISIBLE);
            wirelessDeviceRecyclerView.setVisibility(View.VISIBLE);
        }

        // The wireless adapter is created, bound and filled even when its views stay hidden, so
        // refreshDevices can always set data on both adapters.
        wirelessDeviceAdapter = createDeviceAdapter();
        wirelessDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        wirelessDeviceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        addDividerDecoration(wirelessDeviceRecyclerView);
        wirelessDeviceAdapter.bindToRecyclerView(wirelessDeviceRecyclerView);
        wirelessDeviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedDevice = wirelessDeviceAdapter.getItem(position);
                showWirelessDeviceMenu(false);
            }
        });
        addWirelessDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWirelessDeviceMenu(true);
            }
        });

        // First load, then subscription. The listener is removed again in onDestroyView, so each
        // created view registers once and unregisters once.
        refreshDevices();
        DeviceMgr.addOnDevListDataChangedListener(devListChangedListener);

        return rootView;
    }
    /**
     * Adds 1dp grey lines between rows and above the first row. Each line starts 16dp in from the
     * left padding and runs to the right padding.
     */
    private void addDividerDecoration(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private int dividerHeight = 0;
            private int dividerInset;
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Sizes are worked out on the first offset query, because converting dp needs
                // activity. For example, at density 2 dividerHeight is 2 px and the inset is 32
                // px.
                if(dividerHeight == 0){
                    dividerHeight = DimenUtil.dpToPx(activity, 1f);
                    dividerInset = dividerHeight * 16;//16dp
                    dividerPaint.setColor(0xFFCCCCCC);
                }
                // Only adapter position 0 reserves space above it, for the top line, and every
                // item reserves dividerHeight below it. A list of n items therefore takes n + 1
                // line heights of spacing.
                if(parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = dividerHeight;
                }
                else{
                    outRect.top = 0;
                }
                outRect.bottom = dividerHeight;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                int left = parent.getPaddingLeft() + dividerInset;
                int right = parent.getWidth() - parent.getPaddingRight();
                int pos;
                // The loop stops one short of the last attached child. A line is drawn in the
                // space below each child except the last, whose bottom offset stays blank. With
                // three visible rows, lines go below rows one and two.
                for(int i = 0; i < childCount - 1; ++i) {
                    View child = parent.getChildAt(i);
                    pos = parent.getChildAdapterPosition(child);
                    float top = child.getBottom();
                    float bottom = child.getBottom() + dividerHeight;
                    c.drawRect(left, top, right, bottom, dividerPaint);
                    // The top line for position 0 is only drawn inside the loop. It appears only
                    // while that item is attached and is not the last attached child, so a
                    // one-item list shows no lines at all.
                    if(pos == 0){
                        top = child.getTop() - dividerHeight;
                        bottom = child.getTop();
                        c.drawRect(left, top, right, bottom, dividerPaint);
                    }
                }
            }
        });
    }

    /**
     * Builds a row adapter for any DumbDevice subtype from one row layout, so both lists look
     * alike. The type argument comes from the field the result is assigned to.
     */
    public <T extends DumbDevice> BaseQuickAdapter<T, BaseViewHolder> createDeviceAdapter() {
        return  new BaseQuickAdapter<T, BaseViewHolder>(R.layout.cy_rv_item_infrared_device) {
            @Override
            protected void convert(BaseViewHolder holder, T o) {
                bindDevice(holder, o);
            }

            protected void bindDevice(BaseViewHolder holder, T device) {
                // The icon depends on the device type and control type, always with the ON status,
                // so the row icon does not follow the device's actual switch state.
                int iconResId = DeviceUtils.getDeviceIcon(device.getType(), device.getCtl_type(), DumbDevice.SwitchStatus.ON);
                holder.setImageResource(R.id.iv_dev_type, iconResId);
                holder.setText(R.id.tv_dev_name, device.getName());
                // The selector background is set only when the row has none, so a recycled holder
                // keeps the one set at its first bind.
                if(holder.itemView.getBackground() == null){
                    holder.itemView.setBackgroundResource(R.drawable.cy_listview_item_selector);
                }
            }
        };
    }
    /**
     * Runs refreshDevices through mainHandler, as every view update in this class does, instead of
     * on the thread that reports the change.
     */
    DeviceMgr.OnDevListDataChangedListener devListChangedListener = new DeviceMgr.OnDevListDataChangedListener() {
        @Override
        public void onDevListDataChanged() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshDevices();
                }
            });
        }
    };

    /**
     * The create form offers only the wireless switch panel and cancel. The edit form offers edit,
     * delete and cancel for selectedDevice. Each menu index matches a position in _menuItemNames.
     */
    private void showWirelessDeviceMenu(boolean showCreateMenu) {
        if(showCreateMenu) {/*Add*/
            int green = activity.getResources().getColor(R.color.theme_main_blue);
            int[] _colors = {green, green, green, 0xff0000ff};
            String[] _menuItemNames = {activity.getString(R.string.cy_wireless_switch_panel), activity.getString(R.string.cy_cancel)};/*全部的菜单*/
            BottomMenu bottomMenu = new BottomMenu(activity, 1,
                    new BottomMenu.OnMenuItemClickListener() {
                        @Override
                        public void onItemSelected(PopupWindow menu, int idx) {
                            switch (idx) {
                                case 0:/*wireless switch panel*/
                                    // Allows at most one switch panel per remote control. If the
                                    // current list holds any WirelessSwitchPanel, the user gets a
                                    // tip and the menu closes without sending a request. A null or
                                    // empty list lets the request go ahead.
                                    if(wirelessDevices != null && wirelessDevices.size() > 0){
                                        for(WirelessDevice dev : wirelessDevices){
                                            if(dev instanceof WirelessSwitchPanel){
                                                pageHost.setTitleResArgs(R.string.cy_tips_wireless_dev_add_only_one);
                                                menu.dismiss();
                                                return;
                                            }
                                        }
                                    }
                                    // The request is asynchronous, and the menu is dismissed right
                                    // after this call without waiting for it. The same factory and
                                    // control-type strings are copied onto the local device in
                                    // onSuccess.
                                    remoteControl.addDevice(DeviceType.INFRARED_Wireless_Switch_Panel.getName(), "erazhilian", "无线单火面板", "", "", new DataCallback<String>() {
                                        @Override
                                        public void onStart() {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pageHost.setSubtitle(activity.getString(R.string.cy_submitting));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(final int errorCode, String errorMsg) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pageHost.refresh();
                                                    pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), 0);
                                                    mainHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
                                                        }
                                                    }, 200);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onSuccess(String data) {
                                            // Non-empty data is used as the new device's id. A
                                            // local WirelessSwitchPanel is built with the remote
                                            // control's address and location and stored in
                                            // DeviceDataCenter. This model work runs on the
                                            // callback's thread, and only the pageHost calls below
                                            // are posted. Empty data skips storing the device but
                                            // still reports success.
                                            if(!TextUtils.isEmpty(data)){
                                                selectedDevice = new WirelessSwitchPanel();
                                                selectedDevice.setName(DeviceType.INFRARED_Wireless_Switch_Panel.getName());
                                                selectedDevice.setFactory("erazhilian");
                                                selectedDevice.setId(data);
                                                selectedDevice.setAvailable(true);
                                                selectedDevice.setAddr(remoteControl.getAddr());
                                                selectedDevice.setSwitchStatus(DumbDevice.SwitchStatus.ON);
                                                selectedDevice.setLocation(remoteControl.getLocation());
                                                selectedDevice.setModel("");
                                                selectedDevice.setCtl_type("无线单火面板");
                                                DeviceDataCenter.addDevice(selectedDevice);
                                            }
                                            // On any success the host refreshes, shows the success
                                            // title and goes back, leaving this page.
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pageHost.refresh();
                                                    pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                                                    pageHost.goBack();
                                                }
                                            });
                                        }
                                    });
                                    menu.dismiss();
                                    break;
                                case 1:/*cancel*/
                                    menu.dismiss();
                                    break;
                            }
                        }
                    }, _colors, _menuItemNames);
            bottomMenu.show(rootView);
        }
        else{/*Update && delete*/
            int green = activity.getResources().getColor(R.color.theme_main_blue);
            int[] _colors = {green, green, 0xff0000ff};
            // The three names pair with the three colors, with cancel last. Edit and delete pass
            // selectedDevice to the base-class detail and delete-confirmation flows.
            String[] _menuItemNames = {activity.getString(R.string.cy_edit), activity.getString(R.string.cy_delete), activity.getString(R.string.cy_cancel)};/*全部的菜单*/
            BottomMenu bottomMenu = new BottomMenu(activity, 2,
                    new BottomMenu.OnMenuItemClickListener() {
                        @Override
                        public void onItemSelected(PopupWindow menu, int idx) {
                            switch (idx) {
                                case 0:/*edit*/
                                    openDeviceDetail(selectedDevice);
                                    menu.dismiss();
                                    break;
                                case 1:/*delete*/
                                    confirmDeleteDevice(selectedDevice);
                                    menu.dismiss();
                                    break;
                                case 2:/*cancel*/
                                    menu.dismiss();
                                    break;
                            }
                        }
                    }, _colors, _menuItemNames);
            bottomMenu.show(rootView);
        }
    }
    /**
     * Show the infrared device menu.
     * @param showCreateMenu If true show menu item which is used to creating device, else show menu item which is used to updating and deleting .
     * */
    private void showInfraredDeviceMenu(boolean showCreateMenu) {
        // The target fragment and its bundle are created on every call, even when the user
        // cancels. They are final so the menu listeners can fill them. The add and edit paths put
        // the same two keys, and only the add path sets IsAdd.
        final BaseSmartHomeFragment fragment = new AddNewInfraredControlledDeviceFragment();
        final Bundle bundle = new Bundle();
        if(showCreateMenu) {/*Add*/
            int green = activity.getResources().getColor(R.color.theme_main_blue);
            int[] _colors = {green, green, green, 0xff0000ff};
            String[] _menuItemNames = {activity.getString(R.string.cy_tv), activity.getString(R.string.cy_air_conditioner),
                    activity.getString(R.string.cy_sweep_robot), activity.getString(R.string.cy_cancel)};/*全部的菜单*/
            BottomMenu bottomMenu = new BottomMenu(activity, 1,
                    new BottomMenu.OnMenuItemClickListener() {
                        @Override
                        public void onItemSelected(final PopupWindow menu, final int idx) {
                            switch (idx) {
                                case 0:/*ir tv*/
                                case 1:/*aircon*/
                                    // Cases 0 and 1 share this branch, and idx picks a TV (0) or
                                    // an air conditioner (1). The new device gets the remote's
                                    // address and location and its type's name as a default name.
                                    // It then goes to the add fragment with IsAdd true, and
                                    // nothing is stored here.
                                    selectedDevice = idx == 0? new InfraredControlledTV(): new AirConditioner();
                                    selectedDevice.setAddr(remoteControl.getAddr());
                                    selectedDevice.setLocation(remoteControl.getLocation());
                                    selectedDevice.setName(selectedDevice.getType().getName());
                                    bundle.putSerializable("AddInfraredControlledDevice", selectedDevice);
                                    bundle.putSerializable("InfraredRemoteControl", remoteControl);
                                    bundle.putBoolean("IsAdd", true);
                                    fragment.setArguments(bundle);
                                    if(pageHost != null){
                                        pageHost.showFragment(5, fragment);
                                    }
                                    menu.dismiss();
                                    break;
                                case 2:/*Sweep robot*/
                                    // Sweep robots skip the add fragment. They are created on the
                                    // remote control directly with fixed factory and model
                                    // strings, using the same progress, error and success handling
                                    // as the switch panel.
                                    remoteControl.addDevice(DeviceType.SWEEP_ROBOT.getName(), "Imass", "", "Imass-A3-YAW", "", new DataCallback<String>() {
                                        @Override
                                        public void onStart() {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pageHost.setSubtitle(activity.getString(R.string.cy_submitting));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(final int errorCode, String errorMsg) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pageHost.refresh();
                                                    pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), 0);
                                                    mainHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
                                                        }
                                                    }, 200);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onSuccess(String data) {
                                            // As with the switch panel, a non-empty id creates a
                                            // local InfraredControlledSweepRobot that is stored in
                                            // DeviceDataCenter. The cast is needed because
                                            // setRcModel belongs to InfraredControlledDevice and
                                            // not to the DumbDevice field type.
                                            if(!TextUtils.isEmpty(data)){
                                                selectedDevice = new InfraredControlledSweepRobot();
                                                selectedDevice.setName(DeviceType.SWEEP_ROBOT.getName());
                                                selectedDevice.setFactory("Imass");
                                                ((InfraredControlledDevice)selectedDevice).setRcModel("");
                                                selectedDevice.setId(data);
                                                selectedDevice.setAvailable(true);
                                                selectedDevice.setAddr(remoteControl.getAddr());
                                                selectedDevice.setSwitchStatus(DumbDevice.SwitchStatus.ON);
                                                selectedDevice.setLocation(remoteControl.getLocation());
                                                selectedDevice.setModel("Imass-A3-YAW");
                                                selectedDevice.setCtl_type("");
                                                DeviceDataCenter.addDevice(selectedDevice);
                                            }
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pageHost.refresh();
                                                    pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                                                    pageHost.goBack();
                                                }
                                            });
                                        }
                                    });
                                        menu.dismiss();
                                    break;
                                case 3:/*cancel*/
                                    menu.dismiss();
                                    break;
                            }
                        }
                    }, _colors, _menuItemNames);
            bottomMenu.show(rootView);
        }
        else{/*Update && delete*/
            int green = activity.getResources().getColor(R.color.theme_main_blue);
            int[] _colors = {green, green, 0xff0000ff};
            String[] _menuItemNames = {activity.getString(R.string.cy_edit), activity.getString(R.string.cy_delete), activity.getString(R.string.cy_cancel)};/*全部的菜单*/
            BottomMenu bottomMenu = new BottomMenu(activity, 2,
                    new BottomMenu.OnMenuItemClickListener() {
                        @Override
                        public void onItemSelected(PopupWindow menu, int idx) {
                            switch (idx) {
                                case 0:/*edit*/
                                    // Sweep robots, which are added without the add fragment, are
                                    // edited through openDeviceDetail. Other infrared devices
                                    // reopen the add fragment with the device and remote but
                                    // without IsAdd.
                                    if(selectedDevice instanceof InfraredControlledSweepRobot){
                                        openDeviceDetail(selectedDevice);
                                    }
                                    else {
                                        bundle.putSerializable("AddInfraredControlledDevice", selectedDevice);
                                        bundle.putSerializable("InfraredRemoteControl", remoteControl);
                                        fragment.setArguments(bundle);
                                        if (pageHost != null) {
                                            pageHost.showFragment(5, fragment);
                                        }
                                    }
                                    menu.dismiss();
                                    break;
                                case 1:/*delete*/
                                    // Deletion goes through the base-class confirmation with the
                                    // device from the last row click.
                                    confirmDeleteDevice(selectedDevice);
                                    menu.dismiss();
                                    break;
                                case 2:/*cancel*/
                                    menu.dismiss();
                                    break;
                            }
                        }
                    }, _colors, _menuItemNames);
            bottomMenu.show(rootView);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the base teardown, so the listener, which refreshes adapters bound
        // to this view's lists, stops getting changes once those views are destroyed.
        DeviceMgr.removeOnDevListDataChangedListener(devListChangedListener);
        super.onDestroyView();
    }
}
