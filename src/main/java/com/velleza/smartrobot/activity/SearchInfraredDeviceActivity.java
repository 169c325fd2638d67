package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.InfraredDevice;

import java.util.ArrayList;
import java.util.List;

import cc.velleza.smarthome.utils.InfraredTools;

/**
 * The robot's infrared appliances of one type (extra "Extra_InfraredDeviceType", chosen in
 * {@link RemoteControlActivity}), from the list {@link InfraredDeviceListActivity} keeps; a tap opens the
 * appliance's remote.
 */
public class SearchInfraredDeviceActivity extends BaseListActivity {

    private InfraredTools.InfraredDeviceType type;
    private BaseQuickAdapter<InfraredDevice, BaseViewHolder> adapter;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        type = (InfraredTools.InfraredDeviceType) getIntent().getSerializableExtra("Extra_InfraredDeviceType");
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
        toolbarTitle.setText(R.string.remote_control);

        adapter = new BaseQuickAdapter<InfraredDevice, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseViewHolder helper, final InfraredDevice item) {
                helper.setText(android.R.id.text1, item.getName());
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRemote(item);
                    }
                });
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter.bindToRecyclerView(recyclerView);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        List<InfraredDevice> devices = new ArrayList<>();
        List<InfraredDevice> saved = VellezaConfig.getConfigList(VellezaConfig.Config.InfraredDeviceList, InfraredDevice.class);
        if (saved != null) {
            for (InfraredDevice device : saved) {
                if (device != null && (type == null || device.getInfraredType() == type)) {
                    devices.add(device);
                }
            }
        }
        adapter.setNewData(devices);
        refreshLayout.setRefreshing(false);
        if (devices.isEmpty()) {
            loadingLayout.setStatus(1);
            showToastRes(R.string.tips_no_infrared_Device);
        } else {
            loadingLayout.setStatus(0);
        }
    }

    private void openRemote(InfraredDevice device) {
        Class<?> remoteClass = null;
        switch (device.getInfraredType()) {
            case TV:
                remoteClass = TvControlActivity.class;
                break;
            case Arc:
                remoteClass = AirControlActivity.class;
                break;
            case Projector:
                remoteClass = ProjectorControlActivity.class;
                break;
            case STB:
                remoteClass = SettopboxControlActivity.class;
                break;
            case Fan:
                remoteClass = FanControlActivity.class;
                break;
            case DVD:
                remoteClass = DvdControlActivity.class;
                break;
        }
        if (remoteClass != null) {
            Intent intent = new Intent(activity, remoteClass);
            intent.putExtra("InfraredDevice", device);
            startActivityWithTransition(intent);
        }
    }
}
