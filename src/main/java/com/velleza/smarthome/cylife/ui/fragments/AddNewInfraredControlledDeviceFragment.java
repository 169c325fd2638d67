/*
 * Shows an infrared-controlled TV or air conditioner for adding or editing, and hosts a nested
 * dialog that picks its brand and infrared model. onCreateView reads the device, the remote
 * control and the IsAdd flag from the arguments, then fills the rows. Taps open a rename dialog or
 * SelectModelDialogFragment. The dialog broadcasts its pick under
 * "ACTION_BRAND_AND_MODEL_SELECTED" to resultReceiver, which stores brandNameEn, model and
 * rcModel. In edit mode the receiver pushes the new pick through modifyDevice; in add mode the
 * submit button creates the device and stores it in DeviceDataCenter. Those three fields are
 * shared by every modifyDevice and add call, and SDK callbacks reach the views only through the
 * main handler.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.bean.BrandInfo;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.bean.FiveStringBean;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.BrandInfoMgr;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.InfraredControlledDevice;
import com.quavarel.mobile.sdk.dev.RemoteControl;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 红外控制设备，包括空调、电视机。
 */
public class AddNewInfraredControlledDeviceFragment extends BaseSmartHomeFragment implements View.OnClickListener {
    /**
     * Row value views, bound in onCreateView and rewritten by the rename, relocation and
     * model-selection callbacks.
     */
    private TextView
            deviceTypeView,
            deviceNameView,
            locationView, modelView;
    /**
     * Shown only in add mode; in edit mode it is INVISIBLE, so its space in the layout is kept.
     */
    private Button submitButton;
    /**
     * The name and model rows route their taps to onClick by view id.
     */
    private ViewGroup nameLayout, locationLayout, modelLayout;

    /**
     * Deserialized from the "AddInfraredControlledDevice" argument; rename, relocation and a
     * successful submit change this instance in place.
     */
    private InfraredControlledDevice device;
    /**
     * rcModel, brandNameEn and model are the current brand and model choice. In edit mode
     * onCreateView seeds them from the device, and each broadcast from the model dialog replaces
     * them. Every modifyDevice and add call sends them, so a rename resends the stored brand and
     * model unchanged.
     */
    private String rcModel;
    private String brandNameEn;
    private String model;
    /**
     * Read from the "InfraredRemoteControl" argument; it runs the modify and add calls and
     * supplies the address and location for a newly added device.
     */
    private RemoteControl remoteControl;
    /**
     * Passed as the local flag to renameDevice and changeLocation: in add mode edits only touch
     * the in-memory device, because its id is set only after submit succeeds.
     */
    private boolean isAdd;//是否为新添加模式

    /**
     * Set in onViewCreated, so onDestroyView depends on onViewCreated having run first.
     */
    private LocalBroadcastManager broadcastManager = null;
    /**
     * Receives the Intent built by SelectModelDialogFragment.sendSelection; the extra keys read
     * here must match the ones put there.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fields are stored before anything else, so later submits and modify calls use
            // this pick even if the server update below fails.
            brandNameEn = intent.getStringExtra("BrandNameEn");
            model = intent.getStringExtra("Model");
            rcModel = intent.getStringExtra("RcModel");

            // The Chinese brand name is used only for the label and is not kept in a field.
            final String brandCn = intent.getStringExtra("BrandNameCn");

            if (!isAdd) {//只是更换了型号，需要改一遍设备
                String ctl = device.getType() == DeviceType.AIR_CONDITIONER ? "" : "";
                // Resends the current id, name and location together with the new brand, model and
                // remote model, because modifyDevice takes the full record each time.
                remoteControl.modifyDevice(device.getId(), device.getName(), device.getLocation(), ctl, brandNameEn, model, rcModel,
                        InnerClassHelper.createProxyInnerClassInstance(AddNewInfraredControlledDeviceFragment.this,
                        new StatusCallback() {
                            @Override
                            public void onSuccess() {
                                // Each SDK callback hops to the main looper through mainHandler
                                // before it touches dialogs, the toolbar or views.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // onSuccess opens the submitting indicator; onError and
                                        // onFinish both close it, so the indicator stays up only
                                        // while the call is running.
                                        showLoading(getString(R.string.cy_submitting));
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, String error) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        // On failure the fields already hold the new pick, but
                                        // modelView keeps the old text.
                                        pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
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
                                        // The label changes only after the server has confirmed
                                        // the change.
                                        showDeviceModel(brandCn, brandNameEn, model, rcModel);
                                    }
                                });
                            }
                        }));
            } else {
                // In add mode nothing is sent yet; the submit button later reads the stored
                // fields.
                showDeviceModel(brandCn, brandNameEn, model, rcModel);
            }
        }
    };

    /**
     * Offers the entries of R.array.cy_locations and maps the chosen index straight onto
     * Device.Location.values(), so the array and the enum must list the locations in the same
     * order.
     */
    @Override
    protected void changeLocation(final Device device, final boolean local, final Runnable runnable) {
        final String[] locations = activity.getResources().getStringArray(R.array.cy_locations);

        // The device's current enum ordinal becomes the preselected row, which relies on the same
        // order.
        final int current = device.getLocation().ordinal();

        pageHost.createSingleChoiceDialog(activity.getString(R.string.cy_modify_location), null, locations, current,
                new DialogInterface.OnClickListener() {
                    // Holds the tapped row. List rows arrive with which at 0 or above, while the
                    // buttons use the negative DialogInterface constants, so -1 here means nothing
                    // has been picked yet.
                    private int selected = -1;

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Pressing OK with no pick, or with the current location, just closes
                            // the dialog and sends no update.
                            if (selected == current || selected == -1)
                                dialog.dismiss();
                            else {
                                // Example: picking row 2 selects Device.Location.values()[2].
                                final Device.Location location = Device.Location.values()[selected];
                                // In local (add) mode the location is set directly and the row is
                                // refreshed, with no server call.
                                if (local) {
                                    device.setLocation(location);
                                    if (runnable != null)
                                        runnable.run();
                                    dialog.dismiss();
                                    return;
                                }
                                String ctl = AddNewInfraredControlledDeviceFragment.this.device.getType() == DeviceType.AIR_CONDITIONER
                                        ? "" : "";
                                // The outer device supplies the id and name; the new location goes
                                // out with the stored brand and model fields, which must already
                                // hold the device's values.
                                remoteControl.modifyDevice(AddNewInfraredControlledDeviceFragment.this.device.getId(), AddNewInfraredControlledDeviceFragment.this.device.getName(),
                                        location, ctl, brandNameEn, model, rcModel,
                                        InnerClassHelper.createProxyInnerClassInstance(dialog, new StatusCallback() {
                                            @Override
                                            public void onSuccess() {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Shows the indicator once the SDK reports the call
                                                        // as under way; onError and onFinish below close it.
                                                        showLoading(getString(R.string.cy_submitting));
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(int code, String error) {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissLoading();
                                                        dialog.dismiss();
                                                        // On error the dialog closes and the device keeps
                                                        // its old location.
                                                        pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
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
                                                        // The new location is written to the device only
                                                        // after onFinish, so the row never shows a value the
                                                        // server rejected.
                                                        device.setLocation(location);

                                                        // The runnable from onClick refreshes the location
                                                        // text from the updated device.
                                                        if (runnable != null)
                                                            runnable.run();
                                                    }
                                                });
                                            }
                                        }));
                            }
                        } else if (which == DialogInterface.BUTTON_NEGATIVE)
                            dialog.dismiss();
                        else
                            selected = which;
                    }
                }, new CharSequence[]{activity.getString(R.string.cy_cancel), activity.getString(R.string.cy_ok)}).show();
    }

    /**
     * Prompts for a new name in an edit text preset to the current one. Like changeLocation, it
     * changes only the local object when local is true and otherwise goes through modifyDevice
     * first.
     */
    @Override
    protected void renameDevice(final Device device, final boolean local, final Runnable runnable) {
        final AppCompatEditText input = new AppCompatEditText(activity);
        input.setText(device.getName());
        // 24 dp converted to pixels, used below as the input's left and right margins.
        int padding = DimenUtil.dpToPx(activity, 24.0F);
        pageHost.createDialogWithRes(input, getString(R.string.cy_modify_name), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Trimmed before the check, so a name made only of spaces counts as
                            // empty.
                            final String name = input.getEditableText().toString().trim();
                            // An empty name shows the must-not-be-empty tip and closes the dialog
                            // without changing anything.
                            if (TextUtils.isEmpty(name)) {
                                pageHost.setTitleResArgs(R.string.cy_tips_input_not_null);
                                dialog.dismiss();
                            } else {
                                // In add mode the name is applied in memory and the row refreshed
                                // at once.
                                if (local) {
                                    device.setName(name);
                                    if (runnable != null)
                                        runnable.run();
                                    dialog.dismiss();
                                    return;
                                }
                                String ctl = AddNewInfraredControlledDeviceFragment.this.device.getType() == DeviceType.AIR_CONDITIONER
                                        ? "" : "";
                                // Sends the new name with the current location and the stored
                                // brand and model fields.
                                remoteControl.modifyDevice(AddNewInfraredControlledDeviceFragment.this.device.getId(), name, AddNewInfraredControlledDeviceFragment.this.device.getLocation(),
                                        ctl, brandNameEn, model, rcModel,
                                        InnerClassHelper.createProxyInnerClassInstance(dialog, new StatusCallback() {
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
                                            public void onError(int code, String error) {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissLoading();
                                                        dialog.dismiss();
                                                        // The dialog closes on failure and the old name
                                                        // stays on the device.
                                                        pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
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
                                                        // The name is applied only once the server call
                                                        // finishes.
                                                        device.setName(name);

                                                        if (runnable != null)
                                                            runnable.run();
                                                    }
                                                });
                                            }
                                        }));
                            }
                        } else
                            dialog.dismiss();
                    }
                }, new int[]{R.string.cy_cancel, R.string.cy_ok}).show();

        // Runs after show(), once the dialog has placed the input in its layout so it has margin
        // layout params to adjust.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) input.getLayoutParams();
        mlp.leftMargin = padding;
        mlp.rightMargin = padding;
    }

    /**
     * Builds the model row text. The brand label uses the English name when either name is
     * missing, and otherwise picks Chinese or English from the app locale's language.
     */
    private void showDeviceModel(String brandNameCn, String brandNameEn, String model, String rcModel) {
        String brand;
        if (TextUtils.isEmpty(brandNameCn) || TextUtils.isEmpty(brandNameEn))
            brand = brandNameEn;
        else {
            Locale locale = activity.getResources().getConfiguration().locale;
            if ("".equalsIgnoreCase(locale.getLanguage()))
                brand = brandNameCn;
            else
                brand = brandNameEn;
        }
        // Example: brand "Foo", model "M1", remote model "R7" gives "Foo M1 R7"; a missing model
        // still leaves its separating space.
        modelView.setText(brand + " " + model + " " + rcModel);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered only while the view exists; the action string must match the
        // one sendSelection broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        broadcastManager.registerReceiver(resultReceiver, new IntentFilter("ACTION_BRAND_AND_MODEL_SELECTED"));
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away, so a late selection cannot write into destroyed
        // views.
        broadcastManager.unregisterReceiver(resultReceiver);
        super.onDestroyView();
    }

    /**
     * Each time the fragment becomes visible again it sets the host toolbar back up, with a title
     * that depends on the mode and a back action.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(isAdd ? R.string.cy_add_new_appliance : R.string.cy_device_info);
            pageHost.setPosition(2, 8);
            pageHost.setPosition(0, 0);
            pageHost.setClickListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back item goes through the activity's normal back handling.
                    activity.onBackPressed();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment keeps the root in rootView.
        rootView = inflater.inflate(R.layout.cy_fragment_add_new_infrared_controlled_device, null);

        deviceTypeView = (TextView) rootView.findViewById(R.id.tv_dev_type);
        deviceNameView = (TextView) rootView.findViewById(R.id.tv_dev_name);
        locationView = (TextView) rootView.findViewById(R.id.tv_dev_location);
        modelView = (TextView) rootView.findViewById(R.id.tv_dev_model);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        nameLayout = (ViewGroup) rootView.findViewById(R.id.ll_dev_name);
        locationLayout = (ViewGroup) rootView.findViewById(R.id.ll_dev_location);
        modelLayout = (ViewGroup) rootView.findViewById(R.id.ll_dev_model);

        // 对齐一下右侧文本
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) deviceTypeView.getLayoutParams();
        // Index 2 of getCompoundDrawables is the right-hand drawable. Adding its width to the type
        // and location margins lines their text up with the name text beside its arrow, so the
        // layout must give deviceNameView a right drawable.
        mlp.rightMargin += deviceNameView.getCompoundDrawables()[2].getIntrinsicWidth();
        ((ViewGroup.MarginLayoutParams) locationView.getLayoutParams()).rightMargin = mlp.rightMargin;

        nameLayout.setOnClickListener(this);
        modelLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The arguments bundle must carry the device and remote control keys below; this same
        // bundle is later handed to SelectModelDialogFragment.
        final Bundle arguments = getArguments();
        device = (InfraredControlledDevice) arguments.getSerializable("AddInfraredControlledDevice");
        isAdd = arguments.getBoolean("IsAdd", false);
        remoteControl = (RemoteControl) arguments.getSerializable("InfraredRemoteControl");
        submitButton.setVisibility(isAdd ? View.VISIBLE : View.INVISIBLE);

        deviceTypeView.setText(device.getType().getName());
        deviceNameView.setText(device.getName());
        locationView.setText(device.getLocation().getLocateValue());

        // Air conditioners use the AC brand list; every other type uses the TV list.
        List<BrandInfo> brandInfos = device.getType() == DeviceType.AIR_CONDITIONER ? BrandInfoMgr.getACBrandInfos()
                : BrandInfoMgr.getTVBrandInfos();
        // factory holds the English brand name. The loop looks up its Chinese name, and brandCn
        // stays empty when no brand matches, so showDeviceModel falls back to English.
        String factory = device.getFactory(), brandCn = "";
        for (BrandInfo brandInfo : brandInfos) {
            if (brandInfo.getBrandNameEn().equals(factory)) {
                brandCn = brandInfo.getBrandNameCn();
                break;
            }
        }
        if (!isAdd) {// 只是修改品牌型号，则有该项; 改名称或位置时提交原有的品牌型号
            // Seeds the shared fields from the saved device, so name or location edits resubmit
            // its existing brand and model.
            brandNameEn = factory;
            model = device.getModel();
            rcModel = device.getRcModel();
            showDeviceModel(brandCn, factory, device.getModel(), device.getRcModel());
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_dev_name:
                // isAdd is passed as the local flag, and the runnable redraws the name once the
                // device has been renamed.
                renameDevice(device, isAdd, new Runnable() {
                    @Override
                    public void run() {
                        deviceNameView.setText(device.getName());
                    }
                });
                break;
            case R.id.ll_dev_location:
                // The runnable redraws the location text after the device's location changes.
                changeLocation(device, isAdd, new Runnable() {
                    @Override
                    public void run() {
                        locationView.setText(device.getLocation().getLocateValue());
                    }
                });
                break;
            case R.id.ll_dev_model:
                // The picker gets the same arguments, so it reads the same device, remote control
                // and mode as this fragment.
                SelectModelDialogFragment dialog = new SelectModelDialogFragment();
                dialog.setArguments(getArguments());
                dialog.show(activity.getSupportFragmentManager(), "SelectModelDialogFragment");
                break;
            case R.id.btn_submit:
                // Submitting needs a chosen brand; without one only a tip is shown.
                if (TextUtils.isEmpty(brandNameEn)) {
                    pageHost.setTitleResArgs(R.string.cy_tips_select_brand_and_model);
                    return;
                }

                // Callback for the add calls below. It turns the returned device id into a stored
                // device and shows progress and errors in the toolbar.
                DataCallback<String> callback = new DataCallback<String>() {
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
                    public void onError(final int code, String error) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.refresh();
                                // Shows the SDK's message for the error code first, then 200 ms
                                // later replaces it with the generic failure tip.
                                pageHost.setTitleArgs(ErrorMessages.getMessage(code), 0);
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
                    public void onSuccess(String deviceId) {
                        // Only a non-empty id fills the device from the current pick and the
                        // remote control and adds it to DeviceDataCenter; the success tip and
                        // goBack below run either way.
                        if (!TextUtils.isEmpty(deviceId)) {
                            device.setFactory(brandNameEn);
                            device.setRcModel(rcModel);
                            device.setId(deviceId);
                            device.setAvailable(true);
                            device.setAddr(remoteControl.getAddr());
                            device.setSwitchStatus(DumbDevice.SwitchStatus.ON);
                            device.setLocation(remoteControl.getLocation());
                            device.setModel(model);

                            // The control type string depends on the device type; other types keep
                            // their current value.
                            switch (device.getType()) {
                                case INFRARED_CONTROLED_TV:
                                    device.setCtl_type("");
                                    break;
                                case AIR_CONDITIONER:
                                    device.setCtl_type("");
                                    break;
                            }

                            DeviceDataCenter.addDevice(device);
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
                };

                // Only TVs and air conditioners are sent; for any other type the submit does
                // nothing.
                switch (device.getType()) {
                    case INFRARED_CONTROLED_TV:
                        remoteControl.addInfraredControledTV(device.getName(), brandNameEn, model, rcModel, callback);
                        break;
                    case AIR_CONDITIONER:
                        remoteControl.addAirConditioner(device.getName(), brandNameEn, model, rcModel, callback);
                        break;
                }
                break;
        }
    }

    /**
     * Two-panel picker. The brand panel lists brands with a search box; picking one slides in the
     * model panel. That panel offers up to three ways, chosen by radio buttons: test infrared code
     * files by sending keys, pick a model name, or pick a remote model. Every choice ends in
     * sendSelection, which broadcasts the pick to the host fragment and closes the dialog.
     */
    public static class SelectModelDialogFragment extends DialogFragment implements View.OnClickListener {
        /**
         * Set in loadModels; the model-list and remote-model-list click handlers read its names.
         */
        private BrandInfo selectedBrand;
        /**
         * Toolbar controller taken from the host activity in onAttach; it shows loading subtitles
         * and result tips.
         */
        private ToolbarController listener;
        private InfraredControlledDevice device;

        private Locale locale;
        private boolean isAdd;
        private List<BrandInfo> brandInfos;
        private ViewGroup rootView, brandPanel, modelPanel;
        private LinearLayout modelsContainer;
        private ConstraintLayout waysContainer;
        private ViewGroup testWayView;
        private ListView modelList;
        private ListView remoteModelList;

        private SearchView searchView;
        private ListView brandList;
        private Button closeBrandButton;

        private RadioGroup waysGroup;
        private RadioButton testWayRadio;
        private RadioButton modelsWayRadio;
        private RadioButton remoteModelWayRadio;

        private Button closeModelButton, switchLeftButton, switchRightButton;
        private ModelAdapter adapter;
        private Activity activity;
        /**
         * Screen width in pixels. The model panel starts shifted right by this much, and
         * showModels slides both panels by it.
         */
        private int sliderWidth;

        private RemoteControl remoteControl;
        private TextView selectedModelText, tipsText;
        private LinearLayout key1Layout, key2Layout, key3Layout;
        private InputMethodManager inputMethodManager;

        /**
         * Infrared code files returned for the selected brand, or null after a failed query;
         * modelIndex is the file currently under test.
         */
        private List<FiveStringBean> models;
        private int modelIndex;

        /**
         * Posts SDK callback work to the main looper.
         */
        Handler mainHandler = new Handler(Looper.getMainLooper());

        private Button testOkButton;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Makes the dialog window full width with a transparent background and a half-strength dim
         * behind it.
         */
        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();

            WindowManager.LayoutParams lpt = window.getAttributes();
            lpt.dimAmount = 0.5f;
            lpt.width = ViewGroup.LayoutParams.MATCH_PARENT;

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(lpt);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The host activity must implement ToolbarController.ToolbarControllerGetter, or this
            // cast throws.
            listener = ((ToolbarController.ToolbarControllerGetter) context).getToolbarController();
            activity = (Activity) context;
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        /**
         * Packs the pick under the extra keys resultReceiver reads and broadcasts it locally.
         * dismissAllowingStateLoss lets the dialog close even after the activity has saved its
         * state.
         */
        public void sendSelection(String brandNameCn, String brandNameEn, String model, String rcModel) {
            Intent intent = new Intent("ACTION_BRAND_AND_MODEL_SELECTED");
            intent.putExtra("BrandNameEn", brandNameEn);
            intent.putExtra("BrandNameCn", brandNameCn);
            intent.putExtra("Model", model);
            intent.putExtra("RcModel", rcModel);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            dismissAllowingStateLoss();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Asks for no title bar before the content view is created.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            locale = activity.getResources().getConfiguration().locale;

            rootView = (ViewGroup) inflater.inflate(R.layout.cy_fragment_select_model_dialog, null);
            brandPanel = (ViewGroup) rootView.findViewById(R.id.dialog_layout_select_brand);
            searchView = (SearchView) brandPanel.findViewById(R.id.sv_brands_search);
            brandList = (ListView) brandPanel.findViewById(R.id.lv_brands);
            closeBrandButton = (Button) brandPanel.findViewById(R.id.btn_close_dialog_brand);
            modelPanel = (ViewGroup) rootView.findViewById(R.id.dialog_layout_select_model);
            modelsContainer = (LinearLayout) modelPanel.findViewById(R.id.ll_models_container);

            waysContainer = (ConstraintLayout) modelsContainer.findViewById(R.id.cl_select_ways_container);
            // The test panel is the container's first child; the reference is kept so the panel
            // can be detached and re-added when the way changes.
            testWayView = (ViewGroup) waysContainer.getChildAt(0);
            selectedModelText = (TextView) testWayView.findViewById(R.id.tv_selected_model);
            key1Layout = (LinearLayout) testWayView.findViewById(R.id.btn_key1);
            key2Layout = (LinearLayout) testWayView.findViewById(R.id.btn_key2);
            key3Layout = (LinearLayout) testWayView.findViewById(R.id.btn_key3);
            tipsText = (TextView) testWayView.findViewById(R.id.tv_test_tips);
            testOkButton = (Button) testWayView.findViewById(R.id.btn_test_ok);
            waysGroup = (RadioGroup) modelPanel.findViewById(R.id.rg_select_ways);
            testWayRadio = (RadioButton) modelPanel.findViewById(R.id.rb_way_test);
            modelsWayRadio = (RadioButton) modelPanel.findViewById(R.id.rb_way_models);
            remoteModelWayRadio = (RadioButton) modelPanel.findViewById(R.id.rb_way_remote_model);
            closeModelButton = (Button) modelPanel.findViewById(R.id.btn_close_dialog_model);
            switchLeftButton = (Button) modelPanel.findViewById(R.id.btn_switch_left);
            switchRightButton = (Button) modelPanel.findViewById(R.id.btn_switch_right);

            closeBrandButton.setOnClickListener(this);
            closeModelButton.setOnClickListener(this);
            switchRightButton.setOnClickListener(this);
            switchLeftButton.setOnClickListener(this);
            key1Layout.setOnClickListener(this);
            key2Layout.setOnClickListener(this);
            key3Layout.setOnClickListener(this);
            testOkButton.setOnClickListener(this);

            // Wraps the arrow button backgrounds in pressed-state drawables.
            switchLeftButton.setBackgroundDrawable(DrawableUtil.createPressedStateDrawable(switchLeftButton.getBackground()));
            switchRightButton.setBackgroundDrawable(DrawableUtil.createPressedStateDrawable(switchRightButton.getBackground()));
            // Removes the default background of the search field's inner plate; a custom box is
            // set further down.
            searchView.findViewById(android.support.v7.appcompat.R.id.search_plate).setBackgroundDrawable(null);
            searchView.setBackgroundDrawable(null);
            // Clearing focus is posted so that it runs after layout, keeping the search field from
            // taking focus when the dialog opens.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.clearFocus();
                }
            });

            Bundle bundle = getArguments();
            device = (InfraredControlledDevice) bundle.getSerializable("AddInfraredControlledDevice");
            remoteControl = (RemoteControl) bundle.getSerializable("InfraredRemoteControl");
            isAdd = bundle.getBoolean("IsAdd", false);
            brandInfos = device.getType() == DeviceType.AIR_CONDITIONER ? BrandInfoMgr.getACBrandInfos() : BrandInfoMgr.getTVBrandInfos();
            // Fixes the brand label language for the adapter from the locale read above.
            final boolean chineseNames = locale.getLanguage().equalsIgnoreCase("");

            // Builds the brand adapter. It is deferred when the brand lists must load first; until
            // it runs, adapter stays null and the search listener ignores input.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    adapter = new ModelAdapter(activity, android.R.layout.simple_list_item_1, chineseNames);
                    brandList.setAdapter(adapter);
                    adapter.setBrands(brandInfos);
                }
            };

            // When the cached list is empty, DeviceMgr.loadData is called and the list is read
            // again in onError and onFinish.
            if (brandInfos.isEmpty()) {
                listener.setSubtitle(activity.getString(R.string.cy_loading));
                DeviceMgr.loadData(InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String error) {
                        brandInfos = device.getType() == DeviceType.AIR_CONDITIONER ? BrandInfoMgr.getACBrandInfos() : BrandInfoMgr.getTVBrandInfos();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.refresh();
                                // Even after an error, a non-empty list can be read again from
                                // BrandInfoMgr and still gets shown; only a null or empty list
                                // gives the load-failed tip.
                                if (brandInfos == null || brandInfos.size() <= 0) {
                                    listener.setTitleResArgs(R.string.cy_tips_data_load_fail);
                                } else {
                                    runnable.run();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        brandInfos = device.getType() == DeviceType.AIR_CONDITIONER ? BrandInfoMgr.getACBrandInfos() : BrandInfoMgr.getTVBrandInfos();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.refresh();
                                runnable.run();
                            }
                        });
                    }
                }));
            } else
                runnable.run();

            sliderWidth = DimenUtil.getScreenWidth(activity);
            // Starts the model panel one screen width to the right, off screen.
            modelPanel.setTranslationX(sliderWidth);

            // Both close buttons are sized to the brand close button's original intrinsic size.
            int btnWidth = closeBrandButton.getBackground().getIntrinsicWidth();
            int btnHeight = closeBrandButton.getBackground().getIntrinsicHeight();
            closeBrandButton.setBackgroundDrawable(DrawableUtil.createSizedStateDrawable(closeBrandButton.getBackground(), btnWidth, btnHeight));
            closeModelButton.setBackgroundDrawable(DrawableUtil.createSizedStateDrawable(closeModelButton.getBackground(), btnWidth, btnHeight));

            searchView.setBackgroundResource(R.drawable.cy_editext_box);
            // Enables the list's built-in filter text; the adapter's own filter decides which rows
            // are shown.
            brandList.setTextFilterEnabled(true);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (adapter == null) {
                        return false; // the brands are still loading
                    }
                    // Non-empty text filters by label prefix, and empty text restores the full
                    // brand list.
                    if (!TextUtils.isEmpty(newText)) {
                        brandList.setFilterText(newText);
                        adapter.filter(newText);
                    } else {
                        adapter.clearFilter();
                        brandList.clearTextFilter();
                    }
                    return false;
                }
            });

            brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // brandAt maps the row through the current, possibly filtered, list, so the
                    // tapped row and the brand always match.
                    BrandInfo info = adapter.brandAt(position);
                    loadModels(info);
                }
            });
            return rootView;
        }

        @Override
        public void onClick(View v) {
            // tv decides which verify calls the key buttons make; anything that is not a TV is
            // treated as an air conditioner.
            boolean tv = device.getType() == DeviceType.INFRARED_CONTROLED_TV;
            // Shared callback for the key-test sends: progress goes to the subtitle, and errors
            // show the SDK message followed after 200 ms by the send-failed tip.
            StatusCallback callback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.setSubtitle(activity.getString(R.string.cy_sending));
                        }
                    });
                }

                @Override
                public void onError(final int code, String error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.refresh();
                            listener.setTitleArgs(ErrorMessages.getMessage(code));
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.setTitleResArgs(R.string.cy_tips_infrared_code_send_failed);
                                }
                            }, 200);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.refresh();
                            listener.setTitleResArgs(R.string.cy_tips_infrared_code_send_successed);
                        }
                    });
                }
            });

            FiveStringBean item;
            switch (v.getId()) {
                case R.id.btn_close_dialog_brand:
                case R.id.btn_close_dialog_model:
                    // Hides the soft keyboard first, so it does not stay up after the dialog
                    // closes.
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    dismissAllowingStateLoss();
                    break;
                case R.id.btn_switch_left:
                    // Steps back one code file, stopping at index 0.
                    if (models != null)
                        if (modelIndex < models.size() && modelIndex > 0)
                            showSelectedModel(--modelIndex);
                    break;
                case R.id.btn_switch_right:
                    // Steps forward while there is a next file; with 3 files, index 2 is the last
                    // reachable.
                    if (models != null)
                        if (modelIndex < models.size() - 1)
                            showSelectedModel(++modelIndex);
                    break;
                case R.id.btn_test_ok:
                    // FiveStringBean maps to sendSelection as fourth = Chinese brand, fifth =
                    // English brand, second = model and third = remote model.
                    item = models.get(modelIndex);
                    sendSelection(item.getFourth(), item.getFifth(), item.getSecond(), item.getThird());
                    break;
                // Key 1 sends the power key for a TV and the open key for an air conditioner,
                // using the code file under test.
                case R.id.btn_key1:
                    item = models.get(modelIndex);
                    if (tv)
                        remoteControl.verifyTvIrcFilePowerKey(item, callback);
                    else
                        remoteControl.verifyAcIrcFileOpenKey(item, callback);
                    break;
                // Key 2 (menu) applies only to TVs; showPairingTips hides this button for air
                // conditioners.
                case R.id.btn_key2:
                    item = models.get(modelIndex);
                    if (tv)
                        remoteControl.verifyTvIrcFileMenuKey(item, callback);
                    break;
                // Key 3 sends mute for a TV and close for an air conditioner.
                case R.id.btn_key3:
                    item = models.get(modelIndex);
                    if (tv)
                        remoteControl.verifyTvIrcFileMuteKey(item, callback);
                    else
                        remoteControl.verifyAcIrcFileCloseKey(item, callback);
                    break;
            }
        }

        /**
         * Shows the 1-based position and the total through the format string, for example index 0
         * of 4 files as 1 and 4, and records index as current.
         */
        private void showSelectedModel(int index) {
            selectedModelText.setText(String.format(activity.getString(R.string.cy_format_current_select_model),
                    index + 1, models.size()));
            modelIndex = index;
        }

        /**
         * Sets up the three test keys and the pairing tip. A zero drawable id hides that key,
         * which happens only for the air conditioner's middle key. Each shown key gets a sized
         * icon and a label, and the label, in color, fills the tip's next '@'.
         */
        private void showPairingTips() {
            boolean tv = device.getType() == DeviceType.INFRARED_CONTROLED_TV;
            LinearLayout[] layouts = new LinearLayout[]{key1Layout, key2Layout, key3Layout};
            int[] drawables, strings;
            if (tv) {
                drawables = new int[]{R.drawable.device_open_normal, R.drawable.dev_menu_normal, R.drawable.dev_mute_normal};
                strings = new int[]{R.string.cy_key_open, R.string.cy_key_menu, R.string.cy_key_mute};
            } else {
                drawables = new int[]{R.drawable.device_open_normal, 0, R.drawable.device_close_normal};
                strings = new int[]{R.string.cy_key_open, 0, R.string.cy_key_close};
            }

            int color = 0xfff40a0a;
            String tip = activity.getString(tv ? R.string.cy_tips_pair_tv : R.string.cy_tips_pair_air);
            SpannableStringBuilder origin = new SpannableStringBuilder(tip), value;
            // The placeholders are filled in key order, so the tip text must hold one '@' for each
            // visible key, in the same order.
            for (int i = 0; i < layouts.length; i++) {
                if (drawables[i] == 0) {
                    layouts[i].setVisibility(ViewGroup.GONE);
                } else {
                    ImageView imageView = (ImageView) layouts[i].getChildAt(0);
                    TextView textView = (TextView) layouts[i].getChildAt(1);
                    Drawable drawable = activity.getResources().getDrawable(drawables[i]);
                    drawable = DrawableUtil.createSizedStateDrawable(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    imageView.setBackgroundDrawable(drawable);
                    String string = activity.getString(strings[i]);
                    textView.setText(string);
                    value = new SpannableStringBuilder(string);
                    value.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 将提示中的占位符 @ 依次替换为按键名称
                    int index = tip.indexOf('@');
                    // Replaces the single '@' character with the colored key name in the spannable
                    // copy.
                    origin.replace(index, index + 1, value);
                    // Keeps the plain tip in step with origin. Example: in "Press @ or @", filling
                    // the '@' at 6 with "Open" moves the second '@' to 14 in both strings, while
                    // the unchanged string would still report 6.
                    tip = tip.replaceFirst("@", string);

                }

            }

            // The spannable keeps the colored key names.
            tipsText.setText(origin);
        }

        /**
         * Hides the keyboard, drops the list filter popup and records the brand. It hides the
         * model area until results arrive, then queries the code files for the device type.
         */
        private void loadModels(BrandInfo info) {
            inputMethodManager.hideSoftInputFromWindow(brandList.getWindowToken(), 0);
            brandList.clearTextFilter();
            selectedBrand = info;
            modelsContainer.setVisibility(View.INVISIBLE);
            // Every callback is moved to the UI thread with runOnUiThread before touching views.
            DataCallback<List<FiveStringBean>> callback = new DataCallback<List<FiveStringBean>>() {
                @Override
                public void onStart() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.setSubtitle(activity.getString(R.string.loading));
                        }
                    });
                }

                @Override
                public void onSuccess(final List<FiveStringBean> array) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.refresh();
                            showModels(array);
                        }
                    });
                }

                @Override
                public void onError(final int code, String error) {
                    // On failure models is cleared, and showModels(null) still slides in the panel
                    // offering only the name lists.
                    models = null;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.refresh();
                            showModels(null);
                        }
                    });
                }

                // Shows the model panel and rebuilds the ways. It animates 500 ms linearly from
                // sliderWidth to 0. Example: with a width of 1080, at 540 the model panel sits at
                // 540 and the brand panel at -540.
                private void showModels(List<FiveStringBean> array) {
                    models = array;
                    modelsContainer.setVisibility(View.VISIBLE);
                    ValueAnimator animator = ValueAnimator.ofInt(sliderWidth, 0).setDuration(500);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            modelPanel.setTranslationX(value);
                            brandPanel.setTranslationX(value - sliderWidth);
                        }
                    });
                    animator.start();

                    final List<String> modelNames = selectedBrand.getModels();
                    final List<String> rcModels = selectedBrand.getRcModels();
                    // Removes every way, then adds back only those this brand has data for.
                    waysContainer.removeAllViews();
                    waysGroup.removeAllViews();
                    // The test way is added only when code files exist, and it restarts at the
                    // first file.
                    if (models != null && models.size() > 0) {
                        waysContainer.addView(testWayView);
                        waysGroup.addView(testWayRadio);

                        showPairingTips();
                        showSelectedModel(0);
                    }

                    // The model-name way appears only when the first name is non-empty. Its
                    // ListView is built the first time and reused by later calls.
                    if (modelNames != null && modelNames.size() > 0 && !TextUtils.isEmpty(modelNames.get(0))) {
                        waysGroup.addView(modelsWayRadio);
                        if (modelList == null) {
                            modelList = new ListView(activity);
                            modelList.setSelector(R.drawable.cy_listview_item_selector);
                            ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(0, 0);
                            // Constraint value 0 is the parent id; with a 0 by 0 size under
                            // match-constraints, the list fills the container.
                            clp.leftToLeft = clp.startToStart = clp.rightToRight = clp.endToEnd = clp.topToTop = clp.bottomToBottom = 0;
                            modelList.setLayoutParams(clp);

                            modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Picking a model name sends an empty remote model.
                                    sendSelection(selectedBrand.getBrandNameCn(), selectedBrand.getBrandNameEn(), modelNames.get(position), "");
                                }
                            });
                            // getCount and getItem read from modelNames instead of the adapter's
                            // own storage, which stays empty; each row shows its item's string.
                            modelList.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1) {
                                @Nullable
                                @Override
                                public Object getItem(int position) {
                                    return modelLabel(position);
                                }

                                @Override
                                public int getCount() {
                                    return modelNames.size();
                                }

                                @Nullable
                                public String modelLabel(int position) {
                                    return modelNames.get(position);
                                }
                            });
                        }
                    }

                    // Same rule for remote models: the way appears only when the first entry is
                    // non-empty.
                    if (rcModels != null && rcModels.size() > 0 && !TextUtils.isEmpty(rcModels.get(0))) {
                        waysGroup.addView(remoteModelWayRadio);
                        if (remoteModelList == null) {
                            remoteModelList = new ListView(activity);
                            remoteModelList.setSelector(R.drawable.cy_listview_item_selector);
                            ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(0, 0);
                            clp.leftToLeft = clp.startToStart = clp.rightToRight = clp.endToEnd = clp.topToTop = clp.bottomToBottom = 0;
                            remoteModelList.setLayoutParams(clp);

                            remoteModelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Picking a remote model sends an empty model name.
                                    sendSelection(selectedBrand.getBrandNameCn(), selectedBrand.getBrandNameEn(), "", rcModels.get(position));
                                }
                            });
                            remoteModelList.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1) {
                                @Nullable
                                @Override
                                public Object getItem(int position) {
                                    return modelLabel(position);
                                }

                                @Override
                                public int getCount() {
                                    return rcModels.size();
                                }

                                @Nullable
                                public String modelLabel(int position) {
                                    return rcModels.get(position);
                                }
                            });
                        }
                    }

                    // Styles the radio buttons as a segmented bar from how many ways were added,
                    // and hands each one to the toolbar controller.
                    int count = waysGroup.getChildCount();
                    if (count > 0) {
                        int corner = DimenUtil.dpToPx(activity, 8.0F);
                        RadioButton leftButton;
                        RadioButton centerButton;
                        RadioButton rightButton;
                        int[][] checkedColor, uncheckedColor;
                        switch (count) {
                            // With a single way, the fill color is paired with the checked state.
                            case 1:
                                checkedColor = new int[][]{
                                        new int[]{android.R.attr.state_checked},
                                        new int[]{0xFff0f0f0}
                                };
                                uncheckedColor = new int[][]{
                                        new int[]{-android.R.attr.state_checked},
                                        new int[]{0}
                                };
                                leftButton = (RadioButton) waysGroup.getChildAt(0);
                                leftButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0,
                                        new float[]{corner, corner, 0.0F, 0.0F}, checkedColor, uncheckedColor));
                                listener.setFragmentData(SelectModelDialogFragment.this, leftButton);
                                break;
                            // With two or three ways, the fill color moves to the unchecked state
                            // instead.
                            case 2:
                                checkedColor = new int[][]{
                                        new int[]{android.R.attr.state_checked},
                                        new int[]{0}
                                };
                                uncheckedColor = new int[][]{
                                        new int[]{-android.R.attr.state_checked},
                                        new int[]{0xFff0f0f0}
                                };
                                leftButton = (RadioButton) waysGroup.getChildAt(0);
                                rightButton = (RadioButton) waysGroup.getChildAt(1);
                                leftButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0,
                                        new float[]{corner, 0.0F, 0.0F, 0.0F}, checkedColor, uncheckedColor));
                                rightButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0,
                                        new float[]{0.0F, corner, 0.0F, 0.0F}, checkedColor, uncheckedColor));

                                listener.setFragmentData(SelectModelDialogFragment.this, leftButton);
                                listener.setFragmentData(SelectModelDialogFragment.this, rightButton);
                                break;
                            case 3:
                                checkedColor = new int[][]{
                                        new int[]{android.R.attr.state_checked},
                                        new int[]{0}
                                };
                                uncheckedColor = new int[][]{
                                        new int[]{-android.R.attr.state_checked},
                                        new int[]{0xFff0f0f0}
                                };
                                leftButton = (RadioButton) waysGroup.getChildAt(0);
                                centerButton = (RadioButton) waysGroup.getChildAt(1);
                                rightButton = (RadioButton) waysGroup.getChildAt(2);
                                leftButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0,
                                        new float[]{corner, 0.0F, 0.0F, 0.0F}, checkedColor, uncheckedColor));
                                centerButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0,
                                        null, checkedColor, uncheckedColor));
                                rightButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0,
                                        new float[]{0.0F, corner, 0.0F, 0.0F}, checkedColor, uncheckedColor));

                                listener.setFragmentData(SelectModelDialogFragment.this, leftButton);
                                listener.setFragmentData(SelectModelDialogFragment.this, centerButton);
                                listener.setFragmentData(SelectModelDialogFragment.this, rightButton);
                                break;
                        }
                    }

                    // Registered before the first button is checked below, so that check already
                    // swaps the matching view into the container.
                    waysGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            waysContainer.removeAllViews();
                            ViewGroup view = null;
                            switch (checkedId) {
                                case R.id.rb_way_test:
                                    view = testWayView;
                                    break;
                                case R.id.rb_way_models:
                                    view = modelList;
                                    break;
                                case R.id.rb_way_remote_model:
                                    view = remoteModelList;
                                    break;
                            }
                            waysContainer.addView(view);
                        }
                    });
                    // The first way is checked by default; when the brand has no ways, getChildAt
                    // returns null and nothing is checked.
                    RadioButton first = (RadioButton) waysGroup.getChildAt(0);
                    if (first != null)
                        first.setChecked(true);
                }
            };

            // Only TV and air-conditioner types are queried; for others the model area stays
            // invisible.
            switch (device.getType()) {
                case INFRARED_CONTROLED_TV:
                    BrandInfoMgr.queryTvIrcFileList(info, callback);
                    break;
                case AIR_CONDITIONER:
                    BrandInfoMgr.queryAcIrcFileList(info, callback);
                    break;
            }
        }

        /**
         * Brand list adapter with its own backing list and prefix filter; getItem and getCount
         * bypass ArrayAdapter's internal storage.
         */
        private class ModelAdapter extends ArrayAdapter {
            private boolean chineseNames;
            private List<BrandInfo> brands;
            private List<BrandInfo> filteredBrands = new ArrayList<>();
            private boolean filtering;

            @Nullable
            @Override
            public Object getItem(int position) {
                // Returning the label string makes simple_list_item_1 show it.
                return labelAt(position);
            }

            public ModelAdapter(@NonNull Context context, int resource, boolean chineseNames) {
                super(context, resource);
                this.chineseNames = chineseNames;
            }

            @Override
            public int getCount() {
                List<BrandInfo> array = currentList();
                // Until setBrands runs, the list is null and the adapter reports no rows.
                return array == null ? 0 : array.size();
            }

            @Nullable
            public String labelAt(int position) {
                return labelOf(currentList().get(position));
            }

            /**
             * Out-of-range positions give null instead of throwing.
             */
            public BrandInfo brandAt(int position) {
                int count = getCount();
                if (position < 0 || position >= count)
                    return null;
                return currentList().get(position);
            }

            private String labelOf(BrandInfo brandInfo) {
                // Some entries get the fixed more-models label; all others use the Chinese or
                // English name, depending on chineseNames.
                if ("".equals(brandInfo.getBrandNameCn()))
                    return activity.getString(R.string.cy_more_models);
                else
                    return chineseNames ? brandInfo.getBrandNameCn() : brandInfo.getBrandNameEn();
            }

            List<BrandInfo> currentList() {
                // Filtering switches every lookup to filteredBrands, so positions always refer to
                // the list on screen.
                return filtering ? filteredBrands : brands;
            }

            /**
             * A new brand list drops any active filter.
             */
            public void setBrands(List<BrandInfo> brands) {
                this.filtering = false;
                this.brands = brands;
                this.filteredBrands.clear();
                notifyDataSetChanged();
            }

            public void clearFilter() {
                this.filtering = false;
                this.filteredBrands.clear();
                notifyDataSetChanged();
            }

            /**
             * Keeps the brands whose shown label starts with prefix, ignoring case; for example
             * "ab" keeps "Abc". With no brands loaded the result is an empty list, because
             * filtering is still switched on.
             */
            public void filter(String prefix) {
                filteredBrands.clear();
                filtering = true;
                if (brands != null) {
                    prefix = prefix.toLowerCase();
                    for (BrandInfo brand : brands) {
                        String label = labelOf(brand);
                        if (label.toLowerCase().startsWith(prefix))
                            filteredBrands.add(brand);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }
}
