/*
 * Shows the signed-in user's bound devices in a pull-to-refresh list, where each row can make its
 * device current, unbind it, or show who else is bound to it. onRefresh fetches the device list
 * and picks the current device: first the serial passed through onIntent, then the previously
 * saved current device, then the first usable one. It saves that choice and the list to
 * VellezaConfig, and a background request then fills bindUsersBySerialnumber and the application's
 * main-guardian map for every device. Only after that is the adapter given the list. The row click
 * handlers read that cache, and making a different device current ends the session and restarts at
 * LoginActivity.
 */
package com.velleza.smartrobot.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.push.PushMessageService;
import com.velleza.smartrobot.utils.ApiAction;
import retrofit2.Call;
import com.velleza.smartrobot.utils.FontTagHandler;
import com.velleza.smartrobot.utils.GenericDao;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.ucsrtctcp.UCSManager;
import com.weavey.loading.lib.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换设备界面
 */

public class DeviceListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,LoadingLayout.OnReloadListener{

    /**
     * The layout's root view is this SwipeRefreshLayout itself; onCreateView casts rootView to it
     * directly.
     */
    private SwipeRefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;
    private RecyclerView recyclerView;

    /**
     * Read once per onCreateView; onRefresh uses its login name to query the bound devices.
     */
    private VellezaUser curUser;
    /**
     * Bind users keyed by serial number, filled for every device during onRefresh and for single
     * devices by a row click; row clicks read it to find the main guardian and the other users.
     */
    private Map<String,List<Device_Bind>> bindUsersBySerialnumber = new HashMap<>();

    /**
     * Kept on the fragment across view recreation, so onCreateView can tell from its data whether
     * a fresh fetch is needed.
     */
    private BaseQuickAdapter<Device_Bind,BaseViewHolder> adapter;

    /**
     * Serial requested through onIntent; the next onRefresh prefers it when choosing the current
     * device and then sets it back to null, so it applies only once.
     */
    private String willSelectedSerialnumber;
    /**
     * Background given to the select button of the row whose serial equals the saved current
     * device.
     */
    Drawable checkedDrawable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // Null would make onRefresh fail when it builds the request from the login name, so a user
        // must already be saved.
        curUser = VellezaConfig.getConfig(VellezaConfig.Config.CurUser,VellezaUser.class);

        rootView = inflater.inflate(R.layout.fragment_device_list,null);

        refreshLayout = (SwipeRefreshLayout) rootView;
        loadingLayout = (LoadingLayout) ViewUtils.findView(rootView,R.id.mLoadingLayout);
        recyclerView = (RecyclerView) ViewUtils.findView(rootView,com.velleza.robot.mandi.R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout.setColorSchemeColors(Color.rgb(0x2F,0xDF,0xBD));
        refreshLayout.setOnRefreshListener(this);
        loadingLayout.setOnReloadListener(this);

        // The loading state is shown only on first creation, not when the view is rebuilt from
        // saved state.
        if (null == savedInstanceState) {
            loadingLayout.setStatus(4);    // loading
        }

        loadingLayout.setEmptyImageRes(R.drawable.contact_placehold);
        loadingLayout.setErrorImageRes(R.drawable.contact_placehold);

        // An adapter that already holds rows means this instance is rebuilding its view, so the
        // data is moved onto a new adapter bound to the new RecyclerView instead of being fetched
        // again.
        boolean isNeedLoad = adapter == null || adapter.getData() == null || adapter.getData().isEmpty();
        if (isNeedLoad) {
        // 数据为空，需要加载网络数据
            adapter = createAdapter();
            adapter.bindToRecyclerView(recyclerView);
            onRefresh();
        }else {
            // 数据非空，需要重新适配recyclerView
            List<Device_Bind> data = adapter.getData();
            // A new adapter is needed because the old one is tied to the previous RecyclerView;
            // setNewData reattaches the same list.
            adapter = createAdapter();
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(data);
        }

        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);

        // The activity helper receives the default check-mark drawable and returns the drawable
        // actually used; the result replaces the field.
        checkedDrawable = activity.getResources().getDrawable(R.drawable.gou_click);
        checkedDrawable = ((BaseActivity) activity).activityHelper.handleEvent(R.drawable.gou_click,checkedDrawable);

        return rootView;
    }

    @Override
    public void onIntent(Intent intent) {
        if (null != intent) {
            // Only stored here; onRefresh reads it while choosing the current device.
            willSelectedSerialnumber = intent.getStringExtra("willSelectedDevice");
        }
        onRefresh();
    }

    /**
     * Builds the row adapter; every handler inside captures the row's holder and Device_Bind and
     * works through the fragment's fields and helpers.
     */
    private BaseQuickAdapter<Device_Bind,BaseViewHolder> createAdapter(){
        return new BaseQuickAdapter<Device_Bind,BaseViewHolder>(R.layout.rv_item_bind_device) {
            @Override
            protected void convert(final BaseViewHolder holder,Device_Bind item) {
                bindView(holder,item);
            }

            protected void bindView(final BaseViewHolder holder,final Device_Bind device) {
                // The HTML template receives a text size of 20, the serial, a colour that depends
                // on IsOnline, and the online or offline label; FontTagHandler renders the custom
                // font tags in the result.
                holder.setText(R.id.tv_bind_device,Html.fromHtml(
                        String.format(activity.getString(R.string.html_bind_device),20,
                                device.Serialnumber,device.Dev.LastLocation.IsOnline ? "#16DE79" : "#BFC4D6",
                                activity.getString(device.Dev.LastLocation.IsOnline ? R.string.online : R.string.offline)),
                        null,new FontTagHandler(activity)));
                holder.setText(R.id.tv_bind_device_type,String.format("%s: %s",getString(R.string.device_type),
                        VellezaConfig.SupportDeivceType.getSmartRobot(device.getDev().getDeviceTypeID()).getName()));

                holder.setText(R.id.tv_bind_user,Html.fromHtml(
                        String.format(activity.getString(R.string.html_bind_user),"#BFC4D6",16,device.LoginName),
                        null,new FontTagHandler(activity)));

                // Non-main rows add their authorization state in parentheses after the role, for
                // example "(authorized)" when IsEnable is true; main-guardian rows add an empty
                // string.
                String text = activity.getString(device.IsEnable ? R.string.authorized : R.string.unauthorized);
                String temp = device.IsMain ? "" : "<afont size='16sp' color='#4185EB'>(" + text + ")</afont>";
                // The main-guardian colour goes through the activity helper, which returns the
                // colour string that is put into the template.
                String mainGuardian = ((BaseActivity) activity).activityHelper.handleEvent(R.id.tv_bind_relationship,"#00A8FF");
                holder.setText(R.id.tv_bind_relationship,Html.fromHtml(
                        String.format(activity.getString(R.string.html_bind_relationship),"#BFC4D6",16,
                                mainGuardian,16,activity.getString(device.IsMain ? R.string.main_guardian : R.string.normal_user),temp),
                        null,new FontTagHandler(activity)));

                // 解绑设备
                holder.setOnClickListener(com.velleza.robot.mandi.R.id.btn_unbind,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unbinding asks first; only the unbind dialog has a cancel button, and
                        // unbindDevice runs only when the user confirms.
                        showConfirmDialog(Api.R_UnBindDevice_V1,
                                activity.getString(R.string.tips_can_not_control_the_device_after_unbind),new Runnable() {
                                    @Override
                                    public void run() {
                                        unbindDevice(device);
                                    }
                                });
                    }
                });
                ((BaseActivity) activity).activityHelper.handleEvent(com.velleza.robot.mandi.R.id.btn_unbind,
                        holder.getView(com.velleza.robot.mandi.R.id.btn_unbind));

                final Button view = holder.getView(R.id.btn_selected);
                // On the first bind the button's original StateListDrawable is stored in its tag,
                // because its background is later swapped for checkedDrawable; a recycled button
                // keeps the tag, so a row that is no longer current gets its normal background
                // back. If no current device is saved, the background is left as it is.
                final Runnable refresh = new Runnable() {
                    @Override
                    public void run() {
                        // 保存当前按钮(view)的原始背景
                        if (StateListDrawable.class.isInstance(view.getBackground())) {
                            view.setTag(view.getBackground());
                        }

                        StateListDrawable temp = (StateListDrawable) view.getTag();
                        Device_Bind curDeviceBind = VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind,Device_Bind.class);
                        if (curDeviceBind != null) {
                            view.setBackgroundDrawable(curDeviceBind.Serialnumber.equals(device.Serialnumber) ? checkedDrawable : temp);
                        }
                    }
                };

                // 背景尚未就绪时，等到绘制前再设置
                if (view.getBackground() == null) {
                    // Before the first layout the background may still be null, so the check waits
                    // for a pre-draw pass where it exists. It then runs once and removes itself.
                    // Returning true lets that frame draw.
                    view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (view.getBackground() != null) {
                                refresh.run();
                                if (view.getViewTreeObserver().isAlive()) {
                                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                            }
                            return true;
                        }
                    });
                } else {
                    refresh.run();
                }

                // 选中设备
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only rows that are main or enabled can become current; others pass the
                        // click to the row so its bind users are shown instead.
                        if (device.IsMain || device.IsEnable) {
                            // 切换设备
                            VellezaConfig.switchDevice2(device);
                            // Redraws the rows so the check mark moves to the new current device
                            // before the session is taken down.
                            notifyDataSetChanged();
                            ToastUtils.showCenteredToast(activity,activity.getString(R.string.tips_has_switch_current_device));

                            // 关闭所有数据库连接
                            new GenericDao(activity,SmartRobotDbHelper.DATABASE_NAME,null,SmartRobotDbHelper.DATABASE_VERSION,0).closeAll();
                            // 停止消息推送服务，service
                            activity.stopService(new Intent(activity,PushMessageService.class));
                            PushMessageService.cancelTimerAlarmTask();
                            VellezaConfig.saveConfig(VellezaConfig.Config.CurClientUser,null);
                            VellezaUser user = VellezaConfig.getConfig(VellezaConfig.Config.CurUser,VellezaUser.class);
                            if (user != null) {
                                user.setLogined(false);
                            }
                            VellezaConfig.saveConfig(VellezaConfig.Config.AutoLogin,false);// 设置不自动登录
                            VellezaApplication.staticStore.clear();
                            VellezaConfig.lastRequestTime = 0;// 释放在Config中维护的变量
                            UCSManager.disconnect();// 断开与网络的连接
                            iotManager.stop();

                            //切换设备，跳转到登录界面
                            Intent intent = new Intent(activity, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK clears every activity in the task, so Back
                            // from the login screen cannot return to the old device session.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            activity.finish();
                        } else {
                            // 未授权的设备：转为点击该项，查看其绑定用户
                            holder.itemView.performClick();
                        }
                    }
                });

                // 跳转到设备绑定用户列表界面
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A selected row means this click was made by the code after a bind-user
                        // fetch; the flag is cleared so the next click by the user fetches again
                        // when needed.
                        boolean isSwitchedSelf = v.isSelected();
                        if (isSwitchedSelf) {
                            // 选中状态表示绑定用户加载完后的再次点击，这里复位
                            v.setSelected(false);
                        }
                        Device_Bind mainDeviceBind = null;
                        // The cached users are split into the main guardian, whose login name is
                        // also recorded in the application's map, and everyone else; with nothing
                        // cached both stay empty.
                        List<Device_Bind> deviceBinds = bindUsersBySerialnumber.get(device.Serialnumber);
                        List<Device_Bind> otherDeviceBinds = new ArrayList<Device_Bind>();
                        if (deviceBinds != null) {
                            for (Device_Bind dBind : deviceBinds) {
                                if (dBind.IsMain) {
                                    mainDeviceBind = dBind;
                                    VellezaApplication.getInstance().MainGuardianDevcieBindMap.put(mainDeviceBind.Serialnumber, mainDeviceBind.LoginName);
                                    continue;
                                }
                                otherDeviceBinds.add(dBind);
                            }
                        }

                        // For a device the user guards, the other bind users are passed to
                        // BindUserListFragment, which is added over this hidden fragment on the
                        // back stack so Back returns to the list.
                        if (device.IsMain) {
                            BindUserListFragment bindUserListFragment = new BindUserListFragment();
                            Bundle data = new Bundle();
                            data.putString("Serialnumber",device.Serialnumber);
                            data.putParcelableArrayList("BindUsers",(ArrayList) otherDeviceBinds);
                            bindUserListFragment.setArguments(data);

                            ((BaseActivity) activity).getSupportFragmentManager().beginTransaction().add(R.id.container,bindUserListFragment).hide(DeviceListFragment.this).addToBackStack(null).commit();
                        } else {
                            // With no main guardian known, a first click fetches the bind users
                            // and clicks the row again. If even the fetched list has no main
                            // guardian, that second click shows the error toast and stops here, so
                            // the fetch does not repeat in a loop.
                            if (mainDeviceBind == null) {
                                if (isSwitchedSelf) {
                                    ToastUtils.showCenteredToast(activity,"设备绑定状态不对，请联系客服解决问题！");
                                    return;
                                }
                                requestSender.execute(Api.R_GetBindUsersBySerialnumber_V1,
                                        InnerClassHelper.createProxyInnerClassInstance(DeviceListFragment.this,new ApiAction() {
                                    @Override
                                    public void doInBackground(Api api,Handler handler) {
                                        // Runs off the main thread; the list goes to the handler
                                        // as the message object and reaches onResult as its data.
                                        List<Device_Bind> deviceBinds = (List<Device_Bind>) dataStore.requestList(Api.R_GetBindUsersBySerialnumber_V1.name(),String.format("{'Serialnumber':'%s'}",device.Serialnumber),Device_Bind.class);
                                        Message.obtain(handler,0,deviceBinds).sendToTarget();
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        showConfirmDialog(Api.R_GetBindUsersBySerialnumber_V1,activity.getString(R.string.tips_error_when_current_device_get_bound_user),null);
                                    }

                                    @Override
                                    public void onResult(Object data,boolean success) {
                                        List<Device_Bind> temp = (List<Device_Bind>) data;
                                        // For example, for a non-main device X the fetch returns
                                        // [M (main), N]: it is cached, the row is marked selected
                                        // and clicked again, and that click finds M and names it
                                        // in the dialog. An empty result means no one is bound, so
                                        // the user may remove X from the list and from the saved
                                        // binds.
                                        if (temp != null) {
                                            bindUsersBySerialnumber.put(device.Serialnumber,temp);
                                            if (temp.isEmpty()) {
                                                showConfirmDialog(Api.R_GetBindUsersBySerialnumber_V1,
                                                        activity.getString(R.string.tips_current_device_no_bind_any_user),
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                adapter.getData().remove(device);
                                                                adapter.notifyDataSetChanged();
                                                                VellezaConfig.saveConfig(VellezaConfig.Config.DeviceBinds,adapter.getData());
                                                            }
                                                        });
                                            } else {
                                                holder.itemView.setSelected(true);
                                                holder.itemView.performClick();
                                            }
                                        }
                                    }
                                }));
                                return;
                            }

                            // The device belongs to someone else, so the dialog only names its
                            // main guardian.
                            showConfirmDialog(Api.R_GetBindUsersBySerialnumber_V1,
                                    String.format(activity.getString(R.string.tips_current_device_main_guardian_is),mainDeviceBind.LoginName),null);
                        }
                    }
                });
            }
        };
    }

    /**
     * Builds a dialog that the user cannot dismiss by touching outside or pressing Back. It runs
     * onConfirm, which may be null, after dismissing. The api value only decides whether a cancel
     * button is added.
     */
    private void showConfirmDialog(Api api,String message,final Runnable onConfirm){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.bind_device).
                setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        if (onConfirm != null) {
                            onConfirm.run();
                        }
                    }
                });

        switch (api) {
            case R_UnBindDevice_V1:
                builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }

        builder.setMessage(message);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The application instance receives the dialog's show event.
        dialog.setOnShowListener(VellezaApplication.getInstance());
        dialog.show();
    }

    /**
     * Asks the server to unbind this login name from the serial, reading the reply as a plain
     * String.
     */
    private void unbindDevice(final Device_Bind device) {
        requestSender.execute(Api.R_UnBindDevice_V1,new ApiAction() {
            @Override
            public Call createCall(final Api api,@com.velleza.smartrobot.config.TypeOrParameterMarker Class type,HttpCallback callback) {
                callback.init(false,String.class);
                return dataStore.request(api.name(),false,String.format("{'LoginName':'%s','Serialnumber':'%s'}",device.LoginName,device.Serialnumber),type,callback);
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils.showToast(activity,R.string.tips_operate_failed);
            }

            @Override
            public void onResult(Object data,boolean success) {
                if (success) {
                    // The reply is judged by its first non-blank character. Replies starting with
                    // '0' or '4' leave the list as it is. Any other reply removes the device from
                    // the adapter and from the saved binds; for example, a reply of "1" removes
                    // it.
                    switch (data.toString().trim().charAt(0)) {
                        case '0':
                        case '4':
                            break;
                        default:
                            adapter.getData().remove(device);
                            List<Device_Bind> deviceBinds = adapter.getData();
                            VellezaConfig.saveConfig(VellezaConfig.Config.DeviceBinds,deviceBinds);

                            Device_Bind curDeviceBind = VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind,Device_Bind.class);
                            // If the removed device was current, the first remaining main or
                            // enabled device becomes current; if none is left, the current device
                            // is cleared with null.
                            if (curDeviceBind != null && curDeviceBind.Serialnumber.equals(device.Serialnumber)) {
                                Device_Bind availableBind = null;
                                for (Device_Bind temp : deviceBinds) {
                                    if (temp.IsMain || temp.IsEnable) {
                                        availableBind = temp;
                                        break;
                                    }
                                }
                                if (availableBind != null) {
                                    VellezaConfig.switchDevice2(availableBind);
                                } else {
                                    VellezaConfig.switchDevice2(null);
                                }
                            }

                            adapter.notifyDataSetChanged();
                            break;
                    }
                } else {
                    ToastUtils.showToast(activity,R.string.tips_operate_failed);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again, for example after BindUserListFragment is popped, shows the
        // activity's right ripple view again.
        if (!hidden) {
            ((BaseActivity) activity).getRightRippleView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also runs for pull-to-refresh, LoadingLayout reload and onIntent. It queries the devices
     * bound to the current login name, limited to every supported device type id.
     */
    @Override
    public void onRefresh() {
        requestSender.execute(Api.R_GetBindDevicesByLoginName_V3,InnerClassHelper.createProxyInnerClassInstance(true,this,new ApiAction() {
            @Override
            public Call createCall(final Api api,@com.velleza.smartrobot.config.TypeOrParameterMarker Class type,HttpCallback callback) {
                callback.init(true,Device_Bind.class);
                return dataStore.request(api.name(),false,
                        String.format("{'LoginName':'%s','deviceTypeids':[%s]}",curUser.getLoginName(),
                                VellezaConfig.SupportDeivceType.getAllSupportDeviceTypeStr()),
                        type,callback);
            }

            @Override
            public void onError(Throwable error) {
                refreshLayout.setRefreshing(false);
                loadingLayout.setStatus(2);    // error
            }

            @Override
            public void onResult(Object data,boolean success) {
                final List<Device_Bind> deviceBinds = (List<Device_Bind>) data;

                // A null result clears the current device but keeps the saved device list; an
                // empty list clears both.
                if (deviceBinds != null) {
                    //在返回的列表deviceBinds中过滤确定当前设备
                    if (deviceBinds.size() > 0) {
                        Device_Bind availableBind = null;
                        Device_Bind curSelectedBind = VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind,Device_Bind.class);
                        Device_Bind matchedBind = null;
                        // Only main or enabled devices are considered. The requested serial wins
                        // and ends the loop, then the saved current device, then the first usable
                        // device. For example, with [A not enabled, B main, C enabled] and C saved
                        // as current, C stays current; if B was requested, B is chosen.
                        for (Device_Bind temp : deviceBinds) {
                            if (temp.IsMain || temp.IsEnable) {
                                if (availableBind == null) {
                                    availableBind = temp;
                                }

                                if (curSelectedBind != null && curSelectedBind.Serialnumber.equals(temp.Serialnumber)) {
                                    matchedBind = temp;
                                }

                                // 1，若没有指定要选的设备，继续查找当前设备
                                // 2，若指定的设备在这里，那么设置为当前选中的
                                if (TextUtils.isEmpty(willSelectedSerialnumber)) continue;
                                if (willSelectedSerialnumber.equals(temp.Serialnumber)) {
                                    matchedBind = temp;
                                    break;
                                }
                            }
                        }
                        // If no usable device exists, both candidates stay null and the current
                        // device is saved and switched to null.
                        curSelectedBind = matchedBind;
                        willSelectedSerialnumber = null;

                        if (curSelectedBind == null) {
                            curSelectedBind = availableBind;
                        }
                        VellezaConfig.saveConfig(VellezaConfig.Config.CurDeviceBind,curSelectedBind);
                        VellezaConfig.saveConfig(VellezaConfig.Config.DeviceBinds,deviceBinds);

                        // 切换设备
                        VellezaConfig.switchDevice2(curSelectedBind);

                        // The adapter is filled only after this second request, so the row click
                        // handlers already have the bind-user cache when the rows appear.
                        requestSender.execute(Api.R_GetBindUsersBySerialnumber_V1,
                                InnerClassHelper.createProxyInnerClassInstance(true,DeviceListFragment.this,new ApiAction() {
                            @Override
                            public void doInBackground(Api api,Handler handler) {
                                // The requests run one after another, one per device. The main
                                // guardian is recorded from the device list and from each
                                // bind-user list, and each list is cached under its serial.
                                for (Device_Bind temp : deviceBinds) {
                                    if (temp.IsMain) {
                                        VellezaApplication.getInstance().MainGuardianDevcieBindMap.put(temp.Serialnumber,temp.LoginName);
                                    }

                                    List<Device_Bind> temps = (List<Device_Bind>) dataStore.requestList(Api.R_GetBindUsersBySerialnumber_V1.name(),String.format("{'Serialnumber':'%s'}",temp.Serialnumber),Device_Bind.class);
                                    for (Device_Bind _temp : temps) {
                                        if (_temp.IsMain) {
                                            VellezaApplication.getInstance().MainGuardianDevcieBindMap.put(_temp.Serialnumber,_temp.LoginName);
                                            break;
                                        }
                                    }
                                    bindUsersBySerialnumber.put(temp.Serialnumber,temps);
                                }

                                handler.sendEmptyMessage(0);
                            }

                            // A failed bind-user fetch is only logged; the device list is still
                            // shown, as in onResult, and rows without cached users fetch them when
                            // clicked.
                            @Override
                            public void onError(Throwable error) {
                                logger.debug("onRefresh()","加载设备的绑定用户失败");
                                refreshLayout.setRefreshing(false);
                                loadingLayout.setStatus(0);    // success
                                adapter.setNewData(deviceBinds);
                            }

                            @Override
                            public void onResult(Object data,boolean success) {
                                refreshLayout.setRefreshing(false);
                                loadingLayout.setStatus(0);    // success
                                adapter.setNewData(deviceBinds);
                            }
                        }));
                    } else {
                        refreshLayout.setRefreshing(false);
                        loadingLayout.setStatus(1);    // empty
                        VellezaConfig.switchDevice2(null);
                        VellezaConfig.saveConfig(VellezaConfig.Config.DeviceBinds,null);
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                    loadingLayout.setStatus(1);    // empty
                    VellezaConfig.switchDevice2(null);
                }
            }
        }));
    }

    @Override
    public void onReload(View v) {
        // Retrying from the error or empty view does the same work as pull-to-refresh.
        onRefresh();
    }
}
