/*
 * Builds and drives the control page for a single device that supports relations: it checks the
 * device is a RelateDevice, adds a key layout sized to the device type, and keeps each key's label
 * in step with its current relation. Each status query runs loadData. For a WisePanel this first
 * reads the switch-key names and then loads relations; for any other device it loads relations at
 * once. The relation load fetches scenes and device relations in one task graph, fills
 * SceneDataCenter and DevRelationCache, and then refreshRelationNames writes each key's relation
 * label. Tapping a relation key opens RelationConfigDialogFragment or an edit/delete menu, and the
 * dialog's result (request code 100) refreshes that one key. On a WisePanel, keys 1–2 are on/off
 * switches that can be renamed, and keys 3–4 are relation keys mapped to relation slots 1–2.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.RelateDevice;
import com.quavarel.mobile.sdk.dev.SwitchKey;
import com.quavarel.mobile.sdk.dev.WisePanel;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.relation.DevRelationCache;
import com.quavarel.mobile.sdk.relation.DevRelationService;
import com.quavarel.mobile.sdk.relation.DevRelation;
import com.quavarel.mobile.sdk.relation.RelationTarget;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.scene.Service;
import com.quavarel.mobile.sdk.scene.ServiceBiz;
import com.quavarel.mobile.sdk.threadtaskpool.ResultType;
import com.quavarel.mobile.sdk.threadtaskpool.Task;
import com.quavarel.mobile.sdk.threadtaskpool.TaskGraph;
import com.quavarel.mobile.sdk.user.SecurityDataLoader;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有关联逻辑的单一设备控制页
 */
public class RelateSupportDeviceControlFragment extends CommonDeviceControlFragment {

    /**
     * Format for the default switch-channel label, formatted with the key ID or channel; loaded in
     * onViewCreated before the layout is built because both key view factories and the rename
     * paths read it.
     */
    private String switchChannelFormat;
    /**
     * Format for the caption of a relation key, formatted with its key ID in createRelatedKeyView.
     */
    private String keyNameFormat;
    /**
     * Running scene-and-relation load; kept so a new load can cancel an unfinished one, and set to
     * null again when the graph reports an error or finishes.
     */
    TaskGraph loadTask;

    /**
     * Created in onViewCreated, so it is null before the view exists; onOperationSucceeded checks
     * for this.
     */
    private KeyLayoutBuilder keyLayout;

    /**
     * The same object as device, cast once in onCreate so relation calls need no cast; it stays
     * null when device is null.
     */
    private RelateDevice relateDevice;

    /**
     * A null device is let through, which leaves relateDevice null; any other non-RelateDevice
     * fails fast here, so later casts to RelateDevice cannot fail.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(device != null && !(device instanceof RelateDevice)){
            // 程序逻辑异常，非支持设备
            throw new UnsupportedOperationException("不支持的设备:" + device);
        }
        relateDevice = (RelateDevice)device;
    }

    /**
     * 加载关联信息
     *
     */
    private void loadRelationInfo2() {
        // With no device there is nothing to load relations for, so neither task is started.
        if(device == null){
            return;
        }

        // 取消尚未完成的加载任务
        if(loadTask != null && !loadTask.isFinished()){
            // Cancelling an unfinished graph stops a second query from running beside an older one
            // that writes the same caches and UI.
            loadTask.cancel();
        }

        // Fetches the service list and keeps only the Scene entries for SceneDataCenter. Only a
        // network error returns RET_FAILED; a server error is logged and still returns
        // RET_SUCCESS, leaving the scene cache unchanged.
        Task loadScenesTask = InnerClassHelper.createProxyInnerClassInstance(this, new Task() {
            @Override
            public ResultType execute() {
                HttpResult<List<Service>> httpResult = ServiceBiz.getServiceList("", null);
                if(httpResult.isNetworkError()){
                    return ResultType.RET_FAILED;
                }
                if(httpResult.isSuccess()){
                    List<Service> scenes = httpResult.data;
                    List<Scene> realScenes = new ArrayList<>();
                    for(Service service: scenes){
                        if(service instanceof Scene){
                            realScenes.add((Scene)service);
                        }
                    }
                    // 更新场景
                    SceneDataCenter.updateScenes(realScenes);
                }else{
                    AppLog.error(logTag, "loadRelationInfo() ServiceBiz.getServiceList() code=" + httpResult.code+ ", msg=" + httpResult.message);
                }
                return ResultType.RET_SUCCESS;
            }
        });

        // Fetches every device relation and replaces the whole DevRelationCache with it. Like the
        // scene task, only a network error gives RET_FAILED, and a server error is only logged.
        Task getRelationTask = InnerClassHelper.createProxyInnerClassInstance(this, new Task() {
            @Override
            public ResultType execute() {
                HttpResult<List<DevRelation>> httpResult = DevRelationService.fetchDevRelations();
                if(httpResult.isNetworkError()){
                    return ResultType.RET_FAILED;
                }
                if(httpResult.isSuccess()){
                    List<DevRelation> relationTargets = httpResult.data;
                    // 更新关联信息
                    DevRelationCache.replaceAll(relationTargets);
                }else{
                    AppLog.error(logTag, "loadRelationInfo() DevRelationBiz.getDevRelations() code=" + httpResult.code + ", msg=" + httpResult.message);
                }
                return ResultType.RET_SUCCESS;
            }
        });

        // 执行查询场景以及查询关联设备
        loadTask = SecurityDataLoader.runTasks(InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                // onSuccess only sets a loading subtitle; the page refresh and the relation labels
                // are handled in onError and onFinish.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.setSubtitle(activity.getString(R.string.cy_loading));
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // Cleared at once so the next load sees no running task to cancel.
                loadTask = null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The relation labels are still refreshed after an error, so the keys show
                        // whatever the caches already hold.
                        pageHost.refresh();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(code, new String[]{}));
                        // 更新关联设备
                        refreshRelationNames();
                    }
                });
            }

            @Override
            public void onFinish() {
                loadTask = null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.refresh();
                        // 更新关联设备
                        refreshRelationNames();
                    }
                });
            }
        }), null, loadScenesTask, getRelationTask);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both formats must be read before buildLayout, because the key views format their default
        // labels while they are created.
        switchChannelFormat = activity.getString(R.string.cy_format_switch_channel);
        keyNameFormat = activity.getString(R.string.cy_format_key);

        // Uses device without a null check, so this page needs a device by the time its view is
        // created.
        keyLayout = new KeyLayoutBuilder(device.getType());
        keyLayout.buildLayout(mainFunctionContainer);

    }

    @Override
    protected void queryDeviceStatus() {
        // Every status query also reloads switch names and relations, so the key labels follow the
        // device data.
        super.queryDeviceStatus();
        loadData();
    }

    /**
     * Writes relation labels into the key name views, using the cy_no_relation text for a slot
     * with no relation. With no arguments every key of the device type is refreshed. With
     * arguments, only modifyKeys[0] is refreshed on the multi-key types, and any later entries are
     * ignored. The single-key types always refresh key 1 whatever is passed. Device types not
     * listed here are left alone.
     */
    private void refreshRelationNames(int... modifyKeys) {
        if(device == null){
            return;
        }

        int keyId;
        RelationTarget relationTarget;
        int max;
        String defaultViewTitle = activity.getString(R.string.cy_no_relation);
        DeviceType type = relateDevice.getType();
        switch (type){
            case SENSOR_SWITCH_LOWPOWER:
            case SENSOR_SWITCH_POWER:
                // Single-key sensor switches keep their only relation in slot 1, shown on key 1.
                relationTarget = relateDevice.getRelationAt(1);
                keyLayout.setKeyName(1, relationTarget != null ? relationTarget.getLabel() : defaultViewTitle);
                break;
            case SCENE_PANEL:
                for (keyId = 1; keyId <= 3; keyId++) {
                    // When a key is given, the loop counter jumps to it, so key 1 is skipped; the
                    // break after the label ends the loop after that one pass.
                    if(modifyKeys != null && modifyKeys.length > 0){
                        keyId = modifyKeys[0];
                    }
                    relationTarget = relateDevice.getRelationAt(keyId);
                    keyLayout.setKeyName(keyId, relationTarget == null ? defaultViewTitle : relationTarget.getLabel());
                    if(modifyKeys != null && modifyKeys.length > 0){
                        break;
                    }
                }
                break;
            case SUPER_KEY_1:
            case SUPER_KEY_2:
            case SUPER_KEY_3:
            case SUPER_KEY_5:
                // Key count per super-key type, matching the count KeyLayoutBuilder gives the same
                // type, so every keyId here has a name view.
                switch (type) {
                    case SUPER_KEY_1:
                    default:
                        max = 1;
                        break;
                    case SUPER_KEY_2:
                        max = 2;
                        break;
                    case SUPER_KEY_3:
                        max = 3;
                        break;
                    case SUPER_KEY_5:
                        max = 5;
                        break;
                }

                // Works the same way as the scene-panel loop, over keys 1 to max. For example,
                // SUPER_KEY_3 with modifyKeys {2} sets only key 2 from relation slot 2.
                for (keyId = 1; keyId <= max; keyId++) {
                    if(modifyKeys != null && modifyKeys.length > 0){
                        keyId = modifyKeys[0];
                    }
                    relationTarget = relateDevice.getRelationAt(keyId);
                    keyLayout.setKeyName(keyId, relationTarget == null ? defaultViewTitle : relationTarget.getLabel());
                    if(modifyKeys != null && modifyKeys.length > 0){
                        break;
                    }
                }
                break;

            case GESTURE_PANEL:
                relationTarget = relateDevice.getRelationAt(1);
                keyLayout.setKeyName(1, relationTarget != null ? relationTarget.getLabel() : defaultViewTitle);
                break;

            case WISE_PANEL:
                // WisePanel relation keys are keys 3 and 4, after the two switch keys, and they
                // read relation slots 1 and 2. For example, modifyKeys {4} sets key 4 from
                // getRelationAt(2).
                for (keyId = 3; keyId <= 4; keyId++) {
                    if(modifyKeys != null && modifyKeys.length > 0){
                        keyId = modifyKeys[0];
                    }
                    relationTarget = relateDevice.getRelationAt(keyId - 2);
                    keyLayout.setKeyName(keyId, relationTarget == null ? defaultViewTitle : relationTarget.getLabel());
                    if(modifyKeys != null && modifyKeys.length > 0){
                        break;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sets the order of the two loads: for a WisePanel the switch-key query comes first and the
     * relation load is chained from its onError or onFinish, so relations are fetched even when
     * the key query fails.
     */
    protected void loadData() {

        // Wrapped in a Runnable so both WisePanel callbacks and the plain path start the same
        // load.
        final Runnable loadRelations = new Runnable() {
            @Override
            public void run() {
                loadRelationInfo2();
            }
        };

        if(device instanceof WisePanel){
            final WisePanel panel = (WisePanel)device;
            SwitchKey.querySwitchKeyInfos(panel, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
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
                public void onError(int code, String msg) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The relation load still runs after a key-info error, so the relation
                            // labels are not left empty.
                            pageHost.refresh();
                            pageHost.setTitleArgs(ErrorMessages.getMessage(code, new String[]{}));
                            // 加载关联信息
                            loadRelations.run();
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            // 更新按键名称
                            SwitchKey switchKeys[] = panel.getSwitchKeys();
                            for (SwitchKey switchKey: switchKeys){
                                String keyName;
                                if(TextUtils.isEmpty(switchKey.name)){
                                    keyName = String.format(switchChannelFormat, switchKey.channel);
                                }else{
                                    // 组合按键名称
                                    keyName = switchKey.name + "("+String.format(switchChannelFormat, switchKey.channel)+")";
                                }
                                keyLayout.setKeyName(switchKey.channel, keyName);
                            }
                            // 加载关联信息
                            loadRelations.run();
                        }
                    });

                }
            }));
        }else{
            // 加载关联信息
            loadRelations.run();
        }
    }

    @Override
    public void onOperationSucceeded() {
        super.onOperationSucceeded();

        // A status reply can arrive before onViewCreated has built the layout; there are then no
        // switches to update yet.
        if(keyLayout == null) {
            return;
        }

        // Only a WisePanel has switch rows, and only there is keySwitches allocated, so
        // setKeyChecked is called only in this branch.
        if(device instanceof WisePanel){
            WisePanel wisePanel = (WisePanel)device;
            // setChecked fires the switch's change listener, so this sync also goes through
            // setSwitchStatus with the new state.
            keyLayout.setKeyChecked(1, wisePanel.getSwitchStatus1() == DumbDevice.SwitchStatus.ON);
            keyLayout.setKeyChecked(2, wisePanel.getSwitchStatus2() == DumbDevice.SwitchStatus.ON);
        }
    }

    /**
     * Renames the WisePanel switch key keyId: it finds the SwitchKey at index keyId-1, asks for a
     * new name in a dialog, sends it with modifyName, and on success rebuilds the label the same
     * way loadData does. keyNameTextView is not used; the label is written through keyLayout.
     */
    private void showRenameDialog(int keyId, final TextView keyNameTextView){
        if(device instanceof WisePanel){
            final WisePanel panel = (WisePanel) this.device;

            SwitchKey[] switchKeys = panel.getSwitchKeys();
            // The length check keeps keyId-1 inside the array; a missing array, a too-short array
            // or a null entry all end in an early return with no dialog.
            SwitchKey switchKey = switchKeys != null && switchKeys.length >= keyId ? switchKeys[keyId - 1] : null;

            if(switchKey == null) {
                return;
            }
            final SwitchKey key = switchKey;

            final AppCompatEditText input = new AppCompatEditText(activity);
            input.setText(switchKey.name);
            int margin = DimenUtil.dpToPx(activity, 24);

            // The dialog buttons are given as {cancel, ok} string resources; the handler below
            // tells them apart by the DialogInterface button constant, not by array position.
            pageHost.createDialogWithRes(input, getString(R.string.cy_modify_touch_key_name), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            String name = input.getEditableText().toString().trim();
                            // A blank or whitespace-only name is refused with a tip and no request
                            // is sent.
                            if(TextUtils.isEmpty(name)){
                                pageHost.setTitleResArgs(R.string.cy_tips_input_not_null);
                                dialog.dismiss();
                                break;
                            }

                            key.modifyName(panel, name, InnerClassHelper.createProxyInnerClassInstance(RelateSupportDeviceControlFragment.this, new StatusCallback() {
                                @Override
                                public void onSuccess() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLoading(getString(R.string.cy_submitting));
                                        }
                                    });

                                }

                                @Override
                                public void onError(int code, String msg) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pageHost.refresh();
                                            pageHost.setTitleArgs(ErrorMessages.getMessage(code, new String[]{}));
                                            dialog.dismiss();
                                            // The "operation failed" tip is posted 200 ms later,
                                            // after the error message has been set.
                                            mainHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
                                                }
                                            }, 200L);
                                        }
                                    });

                                }

                                @Override
                                public void onFinish() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            dialog.dismiss();
                                            pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                                            String keyName;
                                            // key.name is read when the call finishes, and the
                                            // label uses keyId rather than the key's channel, in
                                            // the same "name(channel label)" form loadData uses.
                                            if(TextUtils.isEmpty(key.name)){
                                                keyName = String.format(switchChannelFormat, keyId);
                                            }else{
                                                // 组合按键名称
                                                keyName = key.name + "("+String.format(switchChannelFormat, keyId)+")";
                                            }
                                            keyLayout.setKeyName(keyId, keyName);
                                        }
                                    });

                                }
                            }));
                            break;
                        default:
                        // Any other button, including a dialog dismissed with the neutral value,
                        // just closes the dialog.
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            }, new int[]{R.string.cy_cancel, R.string.cy_ok}).show();
            // The margins are set only after show(), once the dialog has placed the input in a
            // parent that gives it margin layout params; the input gets 24dp on each side.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) input.getLayoutParams();
            marginLayoutParams.leftMargin = margin;
            marginLayoutParams.rightMargin = margin;
        }
    }

    /**
     * 设置触摸通道的开闭状态
     */
    private void setSwitchStatus(final int keyId, final CompoundButton buttonView, final boolean isChecked){
        // The listener was stored in the tag by onCheckedChanged just before this call, so onError
        // can detach it and put it back around the rollback.
        final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (CompoundButton.OnCheckedChangeListener) buttonView.getTag();
        if(device instanceof WisePanel){
            WisePanel panel = (WisePanel) this.device;
            // One callback is shared by both switch channels: onSuccess clears the subtitle,
            // onError shows the message and reverts the switch, and onFinish refreshes the page.
            StatusCallback statusCallback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.setSubtitle("");
                        }
                    });

                }

                @Override
                public void onError(int code, String msg) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            pageHost.setTitleArgs(ErrorMessages.getMessage(code, new String[]{}));
                            // 恢复同步按钮状态
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(!isChecked);
                            buttonView.setOnCheckedChangeListener(onCheckedChangeListener);
                        }
                    });

                }

                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                        }
                    });

                }
            });
            // Only key IDs 1 and 2 have a set call; any other keyId sends nothing.
            if(keyId == 1){
                panel.setSwitchStatus1(isChecked, statusCallback);
            } else if(keyId == 2) {
                panel.setSwitchStatus2(isChecked, statusCallback);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is the one showRelationMenu gives the config dialog through
        // setTargetFragment, and "Key" carries the key ID it was opened with. A cancelled result
        // or a missing or zero key changes nothing.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 100:
                    int keyId = data.getIntExtra("Key", 0);
                    if(keyId > 0){
                        // Only that key is refreshed, from the relation data already held by
                        // relateDevice; no relations are fetched again.
                        refreshRelationNames(keyId);
                    }
                    break;
            }
        }
    }

    /**
     * 展示关联配置菜单
     */
    private void showRelationMenu(final int keyId, final int type, final TextView targetName) {

        // Key IDs are layout positions, while relations are stored per slot. On a WisePanel the
        // switch keys take IDs 1–2, so relation key 3 uses slot 1 and key 4 uses slot 2. Other
        // devices use the key ID directly.
        int relationIndex = keyId;
        if(relateDevice instanceof WisePanel){
            // 按键ID减2，对应关联指令ID
            relationIndex -= 2;
        }

        final RelationTarget relationTarget = relateDevice.getRelationAt(relationIndex);

        // Opens the config dialog with the device, the layout key ID (not the slot index) and the
        // key type. The dialog sends its result back to this fragment with request code 100.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // 打开关联配置界面
                RelationConfigDialogFragment relationConfigDialogFragment = new RelationConfigDialogFragment();
                // The target fragment is what routes the dialog's result to onActivityResult here.
                relationConfigDialogFragment.setTargetFragment(RelateSupportDeviceControlFragment.this, 100);

                Bundle bundle = new Bundle();
                relationConfigDialogFragment.setArguments(bundle);
                bundle.putSerializable("RelateDevice", relateDevice);
                bundle.putInt("Key", keyId);
                bundle.putInt("Type", type);

                relationConfigDialogFragment.show(activity.getSupportFragmentManager(), "RelationConfigDialogFragment");
            }
        };

        // A key with no relation goes straight to the config dialog; a key that has one gets an
        // edit/delete/cancel menu first.
        if (relationTarget == null) {
            // 未绑定，直接打开关联配置界面
            runnable.run();
        } else {
            // 已绑定好，弹出菜单：编辑绑定、解除绑定
            int blue = activity.getResources().getColor(R.color.theme_main_blue);
            // The colors and names line up by position with the menu indices handled below: 0
            // edit, 1 delete, 2 cancel.
            int colors[] = new int[]{blue, blue, Color.BLUE};
            String names[] = new String[]{activity.getString(R.string.cy_edit), activity.getString(R.string.cy_delete), activity.getString(R.string.cy_cancel)};
            BottomMenu menu = new BottomMenu(activity, 1, new BottomMenu.OnMenuItemClickListener() {
                @Override
                public void onItemSelected(final PopupWindow menu, int index) {
                    switch (index) {
                        case 0:
                            // 编辑
                            runnable.run();
                            menu.dismiss();
                            break;
                        case 1:
                            // 解除绑定
                            int relationIndex = keyId;
                            // The slot index is worked out again here the same way as above, so
                            // deletion hits the slot that was looked up.
                            if(relateDevice instanceof WisePanel){
                                // 按键ID减2，对应关联指令ID
                                relationIndex -= 2;
                            }

                            // The callback proxy here is made with the menu, not the fragment, as
                            // its owner object.
                            relateDevice.deleteRelation(relationIndex, InnerClassHelper.createProxyInnerClassInstance(menu, new StatusCallback() {
                                @Override
                                public void onSuccess() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLoading("");
                                        }
                                    });

                                }

                                @Override
                                public void onError(int code, String msg) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pageHost.refresh();
                                            pageHost.setTitleArgs(ErrorMessages.getMessage(code, new String[]{}));
                                            menu.dismiss();
                                            mainHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The "delete failed" tip is posted 200 ms later,
                                                    // after the error message has been set.
                                                    pageHost.setTitleResArgs(R.string.cy_tips_delete_failed);
                                                }
                                            }, 200L);
                                        }
                                    });

                                }

                                @Override
                                public void onFinish() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            menu.dismiss();
                                            // After a delete, only the tapped key's label is reset
                                            // to the no-relation text; relations are not fetched
                                            // again.
                                            targetName.setText(R.string.cy_no_relation);
                                        }
                                    });

                                }
                            }));

                            break;
                        case 2:
                            // 取消
                            menu.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            }, colors, names);
            menu.show(rootView);
        }
    }

    /**
     * 按键布局管理器
     */
    public class KeyLayoutBuilder {

        /**
         * 格式：[[按键类型, 按键数量], 。。。]
         */
        public int keyGroups[][];

        private SwitchCompat keySwitches[];
        private TextView keyNameViews[];

        /**
         * Turns the device type into key groups of [key type, key count] and sizes the view arrays
         * to the total key count. Type 1 rows are switch keys; any other type makes a relation key
         * and is passed on to the config dialog as "Type". Only WISE_PANEL has type-1 keys, so
         * keySwitches is allocated only there. Types not listed leave every array null.
         */
        KeyLayoutBuilder(DeviceType type) {
            int max;
            switch (type){
                case SENSOR_SWITCH_LOWPOWER:
                case SENSOR_SWITCH_POWER:
                    keyGroups = new int[1][2];
                    keyGroups[0][0] = 6;
                    max = 1;
                    keyGroups[0][1] = max;
                    keyNameViews = new TextView[max];
                    break;
                case SCENE_PANEL:
                    keyGroups = new int[1][2];
                    keyGroups[0][0] = 2;
                    max = 3;
                    keyGroups[0][1] = max;
                    keyNameViews = new TextView[max];
                    break;
                case SUPER_KEY_1:
                case SUPER_KEY_2:
                case SUPER_KEY_3:
                case SUPER_KEY_5:
                    keyGroups = new int[1][2];
                    // Super keys use the same relation key type as the sensor switches, and max
                    // matches the counts in refreshRelationNames.
                    keyGroups[0][0] = 6;
                    switch (type) {
                        case SUPER_KEY_1:
                        default:
                            max = 1;
                            break;
                        case SUPER_KEY_2:
                            max = 2;
                            break;
                        case SUPER_KEY_3:
                            max = 3;
                            break;
                        case SUPER_KEY_5:
                            max = 5;
                            break;
                    }
                    keyGroups[0][1] = max;
                    keyNameViews = new TextView[max];
                    break;
                case WISE_PANEL:
                    // Two groups: two switch keys (type 1) followed by two relation keys (type 2).
                    // Key IDs run on across groups, so the switches get IDs 1–2 and the relation
                    // keys get IDs 3–4.
                    keyGroups = new int[2][2];
                    keyGroups[0][0] = 1;
                    max = 2;
                    keyGroups[0][1] = max;
                    keyGroups[1][0] = 2;
                    max = 2;
                    keyGroups[1][1] = max;
                    keySwitches = new SwitchCompat[2];
                    // Name views cover all four keys: the switch labels at indexes 0–1 and the
                    // relation target labels at indexes 2–3.
                    keyNameViews = new TextView[2 + 2];
                    break;
                case GESTURE_PANEL:
                    keyGroups = new int[1][2];
                    keyGroups[0][0] = 4;
                    max = 1;
                    keyGroups[0][1] = max;
                    keyNameViews = new TextView[max];
                    break;
            }
        }

        /**
         * 创建布局
         */
        void buildLayout(ViewGroup fatherDecor) {
            // The container uses ConstraintLayout params, so fatherDecor is expected to be a
            // ConstraintLayout. MATCH_CONSTRAINT width pinned to both parent edges makes the list
            // span the full width, and it is pinned to the top.
            LinearLayout rootLinearLayout = new LinearLayout(activity);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            rootLinearLayout.setLayoutParams(layoutParams);
            rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
            // 加入到父容器中
            fatherDecor.addView(rootLinearLayout);

            // 标题
            TextView title = new TextView(activity);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One 16dp value is used for the title's left, top and bottom margins and for the
            // divider's left inset.
            int padding = lp2.leftMargin = DimenUtil.dpToPx(activity, 16);
            lp2.topMargin = padding;
            lp2.bottomMargin = padding;
            title.setTextSize(16);
            title.setTextColor(Color.BLACK);
            title.setText(R.string.cy_relation_configuration);
            title.setLayoutParams(lp2);
            // 加入到跟布局
            rootLinearLayout.addView(title);

            // 线
            View line = new View(activity);
            line.setBackgroundColor(0xFFD6D6D6);
            // The divider is a 0.8dp-high full-width line, indented on the left to line up with
            // the title.
            lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(activity, 0.8f));
            lp2.leftMargin = padding;
            line.setLayoutParams(lp2);
            // 加入到跟布局
            rootLinearLayout.addView(line);

            View childView;
            // 根据按键组合，生成不同的布局
            int keyId = 0;
            // keyId starts at 0 and goes up across all groups, so IDs are 1-based and unique. For
            // a WISE_PANEL the order is switch 1, switch 2, relation 3, relation 4.
            for (int i = 0; i < keyGroups.length; i++) {
                // 生成具体的布局
                int keyType = keyGroups[i][0];
                int keyCount = keyGroups[i][1];

                for (int j = 0; j < keyCount; j++) {
                    childView = null;
                    keyId++;

                    switch (keyType) {
                        case 1:
                            // 普通触摸按键
                            childView = createSwitchKeyView(keyId);
                            break;
                        default:
                            // 关联型触摸
                            childView = createRelatedKeyView(keyId, keyType);
                            break;
                    }

                    if (childView != null) {
                        rootLinearLayout.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        }

        /**
         * 设置按键的名称
         */
        void setKeyName(int keyId, String name) {
            // keyId is 1-based and must be within the key count of this device type; name views
            // are filled in only while buildLayout runs.
            keyNameViews[keyId - 1].setText(name);
        }

        /**
         * 设置按键的选中状态
         */
        void setKeyChecked(int keyId, boolean isChecked) {
            // Only valid where keySwitches was allocated, which is for WISE_PANEL with keyId 1 or
            // 2.
            keySwitches[keyId - 1].setChecked(isChecked);
        }

        /**
         * 创建触摸按键布局
         */
        private View createSwitchKeyView(final int keyId) {
            View rootView = View.inflate(activity, R.layout.cy_fun_switch_key, null);
            // The channel label starts out from the key ID, and loadData later replaces it with
            // the device's key name.
            keyNameViews[keyId - 1] = (TextView) rootView.findViewById(R.id.tv_key_name);
            // 设置默认名称
            keyNameViews[keyId - 1].setText(String.format(switchChannelFormat, keyId));

            keySwitches[keyId - 1] = (SwitchCompat) rootView.findViewById(R.id.switch_key);

            // 绑定名称编辑
            keyNameViews[keyId - 1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRenameDialog(keyId, keyNameViews[keyId - 1]);
                }
            });

            // 绑定开关状态
            keySwitches[keyId - 1].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener stores itself in the button's tag so that setSwitchStatus can
                    // detach it and put it back when it reverts a failed change.
                    buttonView.setTag(this);
                    setSwitchStatus(keyId, buttonView, isChecked);
                }
            });
            // 返回布局
            return rootView;
        }

        /**
         * 创建关联指令按键布局
         */
        private View createRelatedKeyView(final int keyId, final int type) {
            View rootView = View.inflate(activity, R.layout.cy_fun_ralated_key, null);
            // 初始化键名
            TextView keyName = (TextView) rootView.findViewById(R.id.tv_key_name);
            // The caption is fixed to the key ID; the separate target label is what relation
            // refreshes and deletes change.
            keyName.setText(String.format(keyNameFormat, keyId));
            // This target label, not the caption, is what setKeyName writes, so relation labels
            // end up here.
            keyNameViews[keyId - 1] = (TextView) rootView.findViewById(R.id.tv_related_target);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 绑定关联指令
                    showRelationMenu(keyId, type, keyNameViews[keyId - 1]);
                }
            });

            return rootView;
        }
    }


}
