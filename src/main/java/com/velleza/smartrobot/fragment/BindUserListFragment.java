/*
 * Shows the users bound to one device in a swipe-to-refresh list, and lets the user unbind each
 * one or toggle its authorization after a confirmation dialog, sending each change through
 * requestSender and dataStore. onCreateView takes the serial number and any cached bind list from
 * saved state or the arguments, and reuses adapter rows that outlived an earlier view; with
 * neither, it loads through onRefresh. onRefresh removes the main guardian's entry from the server
 * list and records it in the application's MainGuardianDevcieBindMap before showing the rest. The
 * request callbacks update the shared fields serialNumber, bindUsers and adapter in place.
 */
package com.velleza.smartrobot.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.utils.ApiAction;
import retrofit2.Call;
import com.velleza.smartrobot.utils.FontTagHandler;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.SlideSwitch;
import com.weavey.loading.lib.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

//设备的绑定用户
public class BindUserListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadingLayout.OnReloadListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingLayout loadingLayout;

    /**
     * Key sent with the list request; read from state in onCreateView and overwritten in onRefresh
     * by the main guardian's serial number.
     */
    private String serialNumber;
    /**
     * Last loaded list; it is saved across recreation so onCreateView can show it without a
     * request.
     */
    private List<Device_Bind> bindUsers;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys match the ones read back in onCreateView; the cast requires bindUsers to be an
        // ArrayList or null.
        outState.putString("Serialnumber", serialNumber);
        outState.putParcelableArrayList("BindUsers", (ArrayList) bindUsers);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ((BaseActivity) activity).getRightRippleView().setVisibility(View.GONE);

        // The inflated root is itself the SwipeRefreshLayout, which is why the next line casts it
        // directly.
        rootView = inflater.inflate(R.layout.fragment_device_list, null);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView;
        loadingLayout = ViewUtils.findView(rootView, R.id.mLoadingLayout);
        recyclerView = ViewUtils.findView(rootView, com.velleza.robot.mandi.R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Status 4 is set only on a fresh creation, before any data is shown or requested.
        if (savedInstanceState == null)
            loadingLayout.setStatus(4);
        loadingLayout.setEmptyImageRes(R.drawable.contact_placehold);
        loadingLayout.setErrorImageRes(R.drawable.contact_placehold);
        // Saved state takes precedence over the arguments, so the arguments must carry the same
        // two keys for a first start.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        serialNumber = bundle.getString("Serialnumber");
        bindUsers = (List) bundle.getParcelableArrayList("BindUsers");
        // Rows left in the adapter mean the fragment outlived its earlier view; that adapter is
        // bound to the old RecyclerView, so a new adapter is built and given the old rows instead
        // of reloading them.
        if (!(adapter != null && adapter.getData() != null && !adapter.getData().isEmpty())) {
            adapter = createAdapter();
            adapter.bindToRecyclerView(recyclerView);
            // Cached rows are shown at once; with none, the list is requested from the server.
            if (bindUsers != null && !bindUsers.isEmpty()) {
                adapter.setNewData(bindUsers);
                loadingLayout.setStatus(0);
            } else {
                onRefresh();
            }
        } else {
            List<Device_Bind> binds = adapter.getData();
            adapter = createAdapter();
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(binds);
            loadingLayout.setStatus(0);
        }
        adapter.openLoadAnimation(4);

        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        swipeRefreshLayout.setOnRefreshListener(this);
        loadingLayout.setOnReloadListener(this);
        return rootView;
    }

    @Override
    public void onRefresh() {
        // The result is cast to List<Device_Bind> in onResult, matching the Device_Bind class
        // passed to callback.init.
        requestSender.execute(Api.R_GetBindUsersBySerialnumber_V1, new ApiAction() {
            @Override
            public Call createCall(Api api, @TypeOrParameterMarker Class successClass, HttpCallback callback) {
                callback.init(true, Device_Bind.class);
                return dataStore.request(api.name(), false,
                        String.format("{'Serialnumber':'%s'}", serialNumber),
                        successClass, callback);
            }

            @Override
            public void onResult(Object result, boolean ok) {
                // Stops the pull-to-refresh spinner whether or not rows came back.
                swipeRefreshLayout.setRefreshing(false);
                //获取设备主监护者的ID
                bindUsers = (List<Device_Bind>) result;
                if (bindUsers != null) {
                    //此时bindUsers中也包含了自己创建的设备的主监护者，因此应该删除这个绑定用户
                    int pos = 0;
                    for (Device_Bind bindInfo : bindUsers) {
                        if (bindInfo.IsMain) {
                            // Only the first main entry counts; its serial number replaces
                            // serialNumber and its login name is stored in the application-wide
                            // map under that serial.
                            serialNumber = bindInfo.Serialnumber;
                            VellezaApplication.getInstance().MainGuardianDevcieBindMap.
                                    put(bindInfo.Serialnumber, bindInfo.LoginName);
                            break;
                        }
                        pos++;
                    }
                    if (pos < bindUsers.size()) {
                        bindUsers.remove(pos);
                    }
                }
                // Status 0 with the rows when any remain after the removal, status 1 when none do,
                // including when the main guardian was the only entry.
                if (bindUsers != null && bindUsers.size() > 0) {
                    loadingLayout.setStatus(0);
                    adapter.setNewData(bindUsers);
                } else {
                    loadingLayout.setStatus(1);
                }
            }

            @Override
            public void onError(Throwable ex) {
                logger.debug("onRefresh()", "加载设备的绑定用户失败");
                swipeRefreshLayout.setRefreshing(false);
                // After status 2, onReload retries through onRefresh.
                loadingLayout.setStatus(2);
            }
        });

    }

    @Override
    public void onReload(View v) {
        onRefresh();
    }

    /**
     * Lives as long as the fragment instance, not its view, which is what lets onCreateView reuse
     * its rows.
     */
    private BaseQuickAdapter<Device_Bind, BaseViewHolder> adapter = null;

    private BaseQuickAdapter<Device_Bind, BaseViewHolder> createAdapter() {
        return new BaseQuickAdapter<Device_Bind, BaseViewHolder>(R.layout.rv_item_bind_user) {
            @Override
            protected void convert(BaseViewHolder helper, Device_Bind item) {
                bindView(helper, item);
            }

            protected void bindView(BaseViewHolder helper, Device_Bind device) {
                // Captured as final so the click and switch callbacks act on this row's object
                // rather than on a later adapter position.
                final Device_Bind bind = device;
                helper.setText(R.id.tv_bind_device, String.format(activity.getString(R.string.html_bind_device1),
                        16, device.Serialnumber));
                helper.setText(R.id.tv_bind_user, Html.fromHtml(String.format(activity.getString(R.string.html_bind_user),
                        "#BFC4D6", 16, device.LoginName), null, new FontTagHandler(activity)));
                // Unbinding asks first; only the OK button calls unbindDevice, and cancel passes
                // no action.
                helper.setOnClickListener(com.velleza.robot.mandi.R.id.btn_unbind, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击解除绑定显示对话框
                        showConfirmDialog(Api.R_UnBindDevice_V1, new Runnable() {
                            @Override
                            public void run() {
                                unbindDevice(bind);
                            }
                        }, null);
                    }
                });
                ((BaseActivity) activity).activityHelper.handleEvent(com.velleza.robot.mandi.R.id.btn_unbind,
                        helper.getView(com.velleza.robot.mandi.R.id.btn_unbind));
                final SlideSwitch switchAuthorize = helper.getView(R.id.switch_authorize);
                switchAuthorize.setStateWithoutNoListener(device.IsEnable);
                switchAuthorize.setSlideListener(new SlideSwitch.SlideListener() {
                    @Override
                    public void toggled(View v, final boolean arg0) {
                        // Setting the switch back to the stored value never sends a request,
                        // because this returns early when the new state equals bind.IsEnable.
                        if (arg0 == bind.IsEnable) {
                            return;
                        }
                        // Confirming sends the update; cancelling moves the switch back to
                        // bind.IsEnable, since the user has already slid it.
                        showConfirmDialog(Api.R_UpdateBindDeviceEnable_V1, new Runnable() {
                            @Override
                            public void run() {
                                requestSender.execute(Api.R_UpdateBindDeviceEnable_V1, InnerClassHelper.createProxyInnerClassInstance(BindUserListFragment.this, new ApiAction() {
                                    @Override
                                    public Call createCall(Api api, @TypeOrParameterMarker Class successClass, HttpCallback callback) {
                                        // The reply is read as a String whose first non-blank
                                        // character is a status code.
                                        callback.init(false, String.class);
                                        return dataStore.request(api.name(), false,
                                                String.format("{'LoginName':'%s','Serialnumber':'%s','IsEnable':%s}", bind.LoginName,
                                                        bind.Serialnumber, arg0), successClass, callback);
                                    }

                                    @Override
                                    public void onResult(Object result, boolean ok) {
                                        if (ok) {
                                            // Only '4' stores the new state on bind and reports
                                            // success; '0', '1' and any other character show the
                                            // failure toast and return the switch to the unchanged
                                            // bind.IsEnable.
                                            char code = result.toString().trim().charAt(0);
                                            switch (code) {
                                                case '0':
                                                    ToastUtils.showToast(activity, R.string.tips_operate_failed);
                                                    switchAuthorize.setStateWithoutNoListener(bind.IsEnable);
                                                    break;
                                                case '1':
                                                    ToastUtils.showToast(activity, R.string.tips_operate_failed);
                                                    switchAuthorize.setStateWithoutNoListener(bind.IsEnable);
                                                    break;
                                                case '4':
                                                    bind.setIsEnable(arg0);
                                                    ToastUtils.showToast(activity, R.string.tips_operate_successed);
                                                    break;
                                                default:
                                                    ToastUtils.showToast(activity, R.string.tips_operate_failed);
                                                    switchAuthorize.setStateWithoutNoListener(bind.IsEnable);
                                                    break;
                                            }
                                        } else {
                                            // A response that is not ok also restores the switch,
                                            // so after any failure it matches bind.IsEnable again.
                                            switchAuthorize.setStateWithoutNoListener(bind.IsEnable);
                                            ToastUtils.showToast(activity, R.string.tips_operate_failed);

                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex) {
                                        // A transport error is handled like a rejected update:
                                        // toast, then rollback of the switch.
                                        ToastUtils.showToast(activity, R.string.tips_operate_failed);
                                        switchAuthorize.setStateWithoutNoListener(bind.IsEnable);
                                    }
                                }));
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                switchAuthorize.setStateWithoutNoListener(bind.IsEnable);
                            }
                        });
                    }
                });

            }
        };


    }

    /**
     * Picks the dialog text by action; only the two actions used in this class have a message set.
     */
    private void showConfirmDialog(Api forward, final Runnable onComfirm, final Runnable onCancel) {
        int message = 0;
        switch (forward) {
            case R_UnBindDevice_V1:
                message = R.string.tips_can_not_control_the_device_after_unbind;
                break;
            case R_UpdateBindDeviceEnable_V1:
                message = R.string.tips_do_authorize;
                break;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.tips)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Either callback may be null, so each button checks before running it.
                        if (onComfirm != null)
                            onComfirm.run();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onCancel != null)
                            onCancel.run();
                    }
                })
                .setMessage(message)
                .create();
        // Neither an outside touch nor Back closes the dialog, so it ends only through a button
        // and the switch rollback in onCancel cannot be skipped.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnShowListener(VellezaApplication.getInstance());
        dialog.show();
    }

    /**
     * Sends the unbind request for one row's login name and serial number; the row object is the
     * one captured when the row was bound.
     */
    private void unbindDevice(final Device_Bind bind) {
        requestSender.execute(Api.R_UnBindDevice_V1, new ApiAction() {
            @Override
            public Call createCall(Api api, @TypeOrParameterMarker Class successClass, HttpCallback callback) {
                callback.init(false, String.class);
                return dataStore.request(api.name(), false,
                        String.format("{'LoginName':'%s','Serialnumber':'%s'}", bind.LoginName,
                                bind.Serialnumber), successClass, callback);
            }

            @Override
            public void onResult(Object result, boolean ok) {
                if (ok) {
                    // Any first character except '0' counts as success: the row is removed from
                    // the adapter data, the remaining list is saved as DeviceBinds in
                    // VellezaConfig, and the list is redrawn; '0' changes nothing and shows no
                    // toast.
                    char code = result.toString().trim().charAt(0);
                    if (code != '0') {
                        adapter.getData().remove(bind);
                        VellezaConfig.saveConfig(VellezaConfig.Config.DeviceBinds, adapter.getData());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A response that is not ok leaves the row in place and only shows the failure
                    // toast.
                    ToastUtils.showToast(activity, R.string.tips_operate_failed);
                }


            }

            @Override
            public void onError(Throwable ex) {
                // On a transport error the row also stays, so the user can retry from the same
                // button.
                ToastUtils.showToast(activity, R.string.tips_operate_failed);
            }
        });
    }

}
