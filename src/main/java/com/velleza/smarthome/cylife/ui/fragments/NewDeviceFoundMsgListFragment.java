package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.msg.DevFoundMsg;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DeviceUtils;
import com.velleza.smarthome.cylife.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新发现的设备: 列出主机上报的设备发现消息, 点击后选择位置并添加到主机
 */
public class NewDeviceFoundMsgListFragment extends BaseSmartHomeFragment {
    private RecyclerView recyclerView;
    private BaseQuickAdapter<DevFoundMsg, BaseViewHolder> adapter;
    private List<DevFoundMsg> foundMsgs = new ArrayList<>();

    // devices found while the page is open join the list (same device: newer message)
    private DeviceMgr.OnNewDevFoundListener newDevFoundListener = new DeviceMgr.OnNewDevFoundListener() {
        @Override
        public void onNewDevFound(final DevFoundMsg msg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    putMessage(msg);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        ArrayList<Parcelable> msgs = args == null ? null : args.getParcelableArrayList("DumbDevFoundMsgList");
        if (msgs != null) {
            for (Parcelable msg : msgs) {
                if (msg instanceof DevFoundMsg) putMessage((DevFoundMsg) msg);
            }
        }
    }

    private void putMessage(DevFoundMsg msg) {
        for (int i = 0; i < foundMsgs.size(); i++) {
            if (TextUtils.equals(foundMsgs.get(i).getMac(), msg.getMac())) {
                foundMsgs.set(i, msg);
                return;
            }
        }
        foundMsgs.add(msg);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_found_new_device);
            pageHost.setPosition(2, View.GONE);
            pageHost.setPosition(0, View.VISIBLE);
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
        return new BaseQuickAdapter<DevFoundMsg, BaseViewHolder>(R.layout.cy_rv_item_layout) {
            @Override
            protected void convert(BaseViewHolder helper, DevFoundMsg item) {
                DeviceType type = DeviceType.get(item.getDevType());
                helper.setImageResource(R.id.iv_item_icon, DeviceUtils.getDeviceIcon(type, null, DumbDevice.SwitchStatus.ON));
                helper.setText(R.id.tv_item_name, TextUtils.isEmpty(item.getDevName()) ? type.getName() : item.getDevName());
                helper.setText(R.id.tv_item_value, R.string.cy_add);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = createAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setNewData(foundMsgs);

        TextView emptyView = new TextView(activity);
        emptyView.setText(R.string.cy_no_new_device);
        emptyView.setGravity(Gravity.CENTER);
        int padding = DimenUtil.dpToPx(activity, 32F);
        emptyView.setPadding(padding, padding, padding, padding);
        adapter.setEmptyView(emptyView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                if (position < 0 || position >= foundMsgs.size()) return;
                chooseLocationAndAdd(foundMsgs.get(position));
            }
        });

        DeviceMgr.addOnNewDevFoundListener(newDevFoundListener);
        rootView = recyclerView;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        DeviceMgr.removeOnNewDevFoundListener(newDevFoundListener);
        super.onDestroyView();
    }

    private void chooseLocationAndAdd(final DevFoundMsg msg) {
        String[] locations = activity.getResources().getStringArray(R.array.cy_locations);
        pageHost.createSingleChoiceDialog(activity.getString(R.string.cy_select_location), null, locations, 0,
                new DialogInterface.OnClickListener() {
                    int selectedIndex = 0;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                            addDevice(msg, Device.Location.values()[selectedIndex]);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        } else {
                            selectedIndex = which;
                        }
                    }
                },
                new CharSequence[]{activity.getString(R.string.cy_cancel), activity.getString(R.string.cy_confirm)}
        ).show();
    }

    private void addDevice(final DevFoundMsg msg, Device.Location location) {
        DeviceMgr.addDevice(msg, location, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(activity.getString(R.string.cy_submitting));
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errMsg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), new int[0]);
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                        foundMsgs.remove(msg);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }));
    }
}
