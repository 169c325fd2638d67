/*
 * Shows a fixed list of two hub device types, OTT box and hub router, in a RecyclerView built in
 * code, and opens the binding guide for the type the user taps. createAdapter defines how each row
 * shows the type's icon and name. onCreateView builds, fills and wires the list, and
 * onHiddenChanged resets the toolbar through pageHost whenever the page is shown again.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DeviceUtils;

import java.util.Arrays;

public class SmartHostListFragment extends BaseSmartHomeFragment {
    private BaseQuickAdapter<DeviceType, BaseViewHolder> adapter;
    private RecyclerView recyclerView;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the page becomes visible and pageHost is set. Toolbar slot 0 gets a
        // listener that leaves the page with a back press.
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_device_accesses_instruction);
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
    protected BaseQuickAdapter createAdapter() {
        return new BaseQuickAdapter<DeviceType, BaseViewHolder>(R.layout.cy_rv_item_infrared_device) {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            protected void convert(BaseViewHolder helper, DeviceType item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder helper, DeviceType deviceType) {
                helper.setImageResource(R.id.iv_dev_type, DeviceUtils.getDeviceIcon(deviceType, null, DumbDevice.SwitchStatus.ON));
                helper.setText(R.id.tv_dev_name, deviceType.getName());
                helper.getView(R.id.line_divider).setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is created in code rather than inflated, fills its parent with a white
        // background, and is stored as rootView.
        recyclerView = new RecyclerView(this.activity);
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = createAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // The list is fixed to these two types, in this order.
        adapter.setNewData(Arrays.asList(DeviceType.OTT_BOX, DeviceType.HUB_ROUTER));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped type is passed under "HubDeviceType" to BindHubDeviceGuideUIFragment.
                // That fragment receives the same pageHost and is shown in slot 0 of the host.
                DeviceType item = ( DeviceType ) adapter.getItem(position);
                BindHubDeviceGuideUIFragment fragment = new BindHubDeviceGuideUIFragment();
                fragment.setPageHost(pageHost);
                Bundle bundle = new Bundle();
                bundle.putSerializable("HubDeviceType", item);
                fragment.setArguments(bundle);
                pageHost.showFragment(0, fragment);
            }
        });
        rootView = recyclerView;
        return rootView;
    }
}
