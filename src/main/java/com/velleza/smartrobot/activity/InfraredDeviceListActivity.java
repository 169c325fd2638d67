/*
 * Shows the infrared remote-control devices stored in the cloud for the current serial number,
 * deletes one through a swipe menu, and opens the matching control screen on tap. onRefresh
 * requests the stored data and picks the entry whose serial number and key match. It parses that
 * entry's Conntext JSON into InfraredDevice items, then shows and caches them in config. A delete
 * removes the item from the adapter's list first and then uploads the whole remaining list, and a
 * failure puts the item back. A local broadcast, registered in loadViewAndDataAfterOnCreate and
 * unregistered in onDestroy, triggers onRefresh, and the toolbar add button opens
 * RemoteControlActivity.
 */
package com.velleza.smartrobot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.ExpandProtocol_582;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.Device_extend;
import com.velleza.smartrobot.entity.EntitySerializer;
import com.velleza.smartrobot.entity.InfraredDevice;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.JsonUtils;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.StatedButton;
import com.velleza.smartrobot.view.SwipeMenuBuilder;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class InfraredDeviceListActivity extends BaseListActivity {
    /**
     * Set only in loadViewAndDataAfterOnCreate; both the fetch body and the delete body read it,
     * so a later change of current device is not seen until the view is loaded again.
     */
    private String serialNumber;
    /**
     * Any broadcast this receiver gets simply reloads the list; it is created through
     * InnerClassHelper's proxy and cast to that proxy type before registration.
     */
    private BroadcastReceiver deviceChangedReceiver = InnerClassHelper.createProxyInnerClassInstance(true, this, new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    });
    /**
     * Holds the Call returned by helper.execute in onRefresh; onError, onResult and onPause reset
     * it to null.
     */
    Call pendingRequest;
    /**
     * Null until loadViewAndDataAfterOnCreate, which replaces it with a fresh adapter every time
     * it runs.
     */
    private BaseQuickAdapter<InfraredDevice, BaseViewHolder> deviceAdapter = null;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.home_control);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.icon_add);
        rightButton.getLayoutParams().width = DensityUtils.dp2px(activity, 24);
        // The height copies the 24dp width, so the add icon is square.
        rightButton.getLayoutParams().height = rightButton.getLayoutParams().width;
        rightRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(activity, RemoteControlActivity.class);
                // Request code 10; onActivityResult only delegates to super, so nothing here
                // reacts to the result directly.
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);

        getContentView().setBackgroundColor(0xFFE6E8E8);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0);
        serialNumber = VellezaConfig.getCurrentSerialNumber();


        // An adapter with no items is rebuilt and a fetch is started. One that already holds items
        // is also rebuilt and rebound, but it keeps its list and no request is made.
        if (deviceAdapter == null || deviceAdapter.getData() == null || deviceAdapter.getData().isEmpty()) {
            deviceAdapter = createAdapter();
            deviceAdapter.bindToRecyclerView(recyclerView);
            onRefresh();
        } else {
            List<InfraredDevice> deviceList = deviceAdapter.getData();
            deviceAdapter = createAdapter();
            deviceAdapter.bindToRecyclerView(recyclerView);
            deviceAdapter.setNewData(deviceList);
        }
        deviceAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);

        ((InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver) deviceChangedReceiver).notifyNeedCheck();
        // Broadcasts with this action trigger onRefresh; onDestroy unregisters the same receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(deviceChangedReceiver, new IntentFilter("com.velleza.smartrobot.Action_InfraredDeviceList_Changed"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(deviceChangedReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pendingRequest = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // Without a current device no request is sent and the list stays as it is.
        if (VellezaConfig.getCurrentDevice() == null) return;

        pendingRequest = helper.execute(Api.SHX_Get_Device_CommandData, new ApiAction() {
            @Override
            public Call createCall(Api api, @TypeOrParameterMarker Class callbackType, HttpCallback callback) {
                // Unlike the String replies elsewhere, this call is set up to deliver
                // Device_extend values, which onResult casts to a List.
                callback.init(true, Device_extend.class);
                // For serial ABC and key K the body is {'Serialnumber':'ABC','keylist':['K']},
                // asking for that single stored key.
                String postData = String.format("{'Serialnumber':'%s','keylist':['%s']}",
                        serialNumber, ExpandProtocol_582.SavaRemoteControlData.getCloudDataKey());
                return manager.request(api.name(), false, postData, callbackType, callback);
            }

            @Override
            public void onError(Throwable exception) {
                super.onError(exception);
                // A failed call sets loading status 2, an unsuccessful reply or an empty list sets
                // 1, and a list with items sets 0.
                loadingLayout.setStatus(2);
                refreshLayout.setRefreshing(false);
                pendingRequest = null;
            }

            @Override
            public void onResult(Object value, boolean success) {
                refreshLayout.setRefreshing(false);
                pendingRequest = null;
                if (!success) {
                    loadingLayout.setStatus(1);
                    return;
                }
                List<Device_extend> device_extendList = (List<Device_extend>) value;
                // The list becomes an array for the lookup; when no entry matches both serial
                // number and key, neither the adapter nor the loading status changes.
                Device_extend device_extend = Device_extend.findDevice_extend(
                        device_extendList.toArray(new Device_extend[0]),
                        serialNumber, ExpandProtocol_582.SavaRemoteControlData.getCloudDataKey());
                if (device_extend != null) {
                    // Conntext holds a JSON array that is parsed into an ArrayList of
                    // InfraredDevice.
                    List<InfraredDevice> deviceList = (List<InfraredDevice>) JsonUtils.fromJson(device_extend.Conntext, ArrayList.class, InfraredDevice.class);
                    deviceAdapter.setNewData(deviceList);

                    // The parsed list is cached even when it is null or empty, overwriting what
                    // was saved before.
                    VellezaConfig.saveConfig(VellezaConfig.Config.InfraredDeviceList, deviceList);

                    if (deviceList == null || deviceList.isEmpty())
                        loadingLayout.setStatus(1);
                    else
                        loadingLayout.setStatus(0);
                }
            }
        });
    }

    /**
     * Called on every view load, so each call returns a new, unbound adapter that uses the
     * infrared item layout.
     */
    private BaseQuickAdapter<InfraredDevice, BaseViewHolder> createAdapter() {
        return new BaseQuickAdapter<InfraredDevice, BaseViewHolder>(R.layout.rv_item_infrared_device) {
            // The parent-and-layout overload sets this just before delegating to super, and the
            // single-view overload clears it after wrapping. Only views that arrive while it is
            // set get the swipe menu.
            private boolean pendingLayout;

            @Override
            protected void convert(BaseViewHolder helper, InfraredDevice item) {
                a(helper, item);
            }

            @Override
            protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
                pendingLayout = true;
                return super.createBaseViewHolder(parent, layoutResId);
            }

            @Override
            protected BaseViewHolder createBaseViewHolder(View view) {
                if (pendingLayout) {
                    // The original params are kept and moved onto the swipe layout so the wrapper
                    // takes the item's place in the list.
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                    pendingLayout = false;
                    // A white rectangle is the normal background, and listview_item_on is the
                    // selector's other state.
                    view.setBackgroundDrawable(StatedButton.newSelector(
                            StatedButton.parseSescribedBackgroundDrawable(activity, "$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}"),
                            activity.getResources().getDrawable(R.drawable.listview_item_on)));

                    SwipeMenuBuilder builder = new SwipeMenuBuilder().setContentView(view).build();
                    // Only right_menu_1 stays visible; its click handler below performs the
                    // delete.
                    builder.setVisibility(R.id.right_menu_2, false);

                    view = builder.getSwipeMenuLayout();

                    view.setLayoutParams(layoutParams);
                }
                return super.createBaseViewHolder(view);
            }

            protected void a(BaseViewHolder helper, final InfraredDevice item) {
                // Index at bind time, used only for the divider margin below.
                final int position = getData().indexOf(item);
                SwipeMenuBuilder.getSwipeMenuBuilder(helper.itemView).setOnClickListener(R.id.right_menu_1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looked up again at click time because items may have been removed or
                        // reinserted since binding; an item no longer in the list does nothing.
                        final int removeIndex = getData().indexOf(item);
                        if (removeIndex < 0) return;
                        // Removing first means the body built in createCall already leaves the
                        // item out.
                        getData().remove(removeIndex);
                        ApiAction action = InnerClassHelper.createProxyInnerClassInstance(activity, new ApiAction() {
                            @Override
                            public Call createCall(Api api, @TypeOrParameterMarker Class callbackType, HttpCallback callback) {
                                callback.init(false, String.class);
                                // The body carries the fixed command 636B with empty Data, the
                                // cloud data key as Cache_Desc and the serialized remaining list
                                // as Cache_DataSre, so the upload contains the whole list that is
                                // left, not just the removed item.
                                String postData = String.format("{'Serialnumber':'%s','Command':'636B','Data':[],'Cache_Desc':'%s','Cache_DataSre':'%s'}",
                                        serialNumber, ExpandProtocol_582.SavaRemoteControlData.getCloudDataKey(), EntitySerializer.serializeCollect(getData()).toString());
                                return manager.request(api.name(), false, postData, callbackType, callback);
                            }

                            @Override
                            public void onError(Throwable exception) {
                                super.onError(exception);
                                ToastUtils.showCenteredToast(activity, R.string.tips_delete_failed);
                                // Reinsertion is capped at the list size: an item removed at index
                                // 3 after the list has dropped to 2 items goes back at index 2,
                                // the end.
                                getData().add(Math.min(removeIndex, getData().size()), item);
                            }

                            @Override
                            public boolean isSuccess(Object value) {
                                // Only a reply exactly equal to this fixed text counts as success;
                                // any other value, null included, does not.
                                return "命令提交成功".equals(value);
                            }

                            @Override
                            public void onResult(Object value, boolean success) {
                                if (success) {
                                    ToastUtils.showCenteredToast(activity, R.string.tips_delete_successed);
                                    deviceAdapter.notifyDataSetChanged();
                                    // On success the adapter is redrawn and the cache receives the
                                    // shortened list.
                                    VellezaConfig.saveConfig(VellezaConfig.Config.InfraredDeviceList, getData());
                                } else {
                                    ToastUtils.showCenteredToast(activity, R.string.tips_delete_failed);
                                    getData().add(Math.min(removeIndex, getData().size()), item);
                                }
                            }
                        });
                        if (action != null) {
                            ((ApiAction.ApiActionProxyClass) action)._setLifeCycleObject(activity);
                        }
                        InfraredDeviceListActivity.this.helper.execute(Api.SHX520_Send_Device_Command_V2, action);
                    }
                });
                helper.setText(com.velleza.robot.mandi.R.id.tv_name, item.getName());
                int nameId = 0;
                // Each of the six types maps to a label string; a type outside them leaves nameId
                // at 0.
                switch (item.getInfraredType()) {
                    case TV:
                        nameId = R.string.tv;
                        break;
                    case Arc:
                        nameId = R.string.air_condition;
                        break;
                    case Projector:
                        nameId = R.string.projector;
                        break;
                    case STB:
                        nameId = R.string.settopbox;
                        break;
                    case Fan:
                        nameId = R.string.fan;
                        break;
                    case DVD:
                        nameId = R.string.dvd;
                        break;
                }
                helper.setText(R.id.tv_type, nameId);

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helper.getView(R.id.id_line).getLayoutParams();
                // The last row's divider gets a -1 left margin and every other row a 16dp indent;
                // with three items only position 2 gets -1.
                layoutParams.leftMargin = position == getData().size() - 1
                        ? -1 : DensityUtils.dp2px(activity, 16);
                helper.getView(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Class activityClass = null;
                        // The same six types as the label switch, each mapped to its control
                        // screen; any other type leaves activityClass null and the tap does
                        // nothing.
                        switch (item.getInfraredType()) {
                            case TV:
                                activityClass = TvControlActivity.class;
                                break;
                            case Arc:
                                activityClass = AirControlActivity.class;
                                break;
                            case Projector:
                                activityClass = ProjectorControlActivity.class;
                                break;
                            case STB:
                                activityClass = SettopboxControlActivity.class;
                                break;
                            case Fan:
                                activityClass = FanControlActivity.class;
                                break;
                            case DVD:
                                activityClass = DvdControlActivity.class;
                                break;
                        }
                        if (activityClass != null) {
                            Intent intent = new Intent(activity, activityClass);
                            // The tapped item goes to the control screen as the InfraredDevice
                            // extra.
                            intent.putExtra("InfraredDevice", item);
                            startActivityWithTransition(intent);
                        }
                    }
                });
            }
        };
    }
}
