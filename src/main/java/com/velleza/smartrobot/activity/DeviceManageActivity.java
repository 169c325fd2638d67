/*
 * Hosts the device-management screen. It sets up a toolbar with an add button, places a
 * DeviceListFragment in R.id.container, and routes the add tap and the camera permission result
 * through DeviceManagePermissions. The back key and the toolbar back button both go through
 * returnBack, which pops a second fragment off the list before leaving the screen. On destroy it
 * matches the global video-platform setting to the current device's IM type.
 */
package com.velleza.smartrobot.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.andexert.library.RippleView;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.fragment.DeviceListFragment;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.DeviceUtils;

public class DeviceManageActivity extends BaseActivity {

    private DeviceListFragment listFragment;

    private FragmentManager fragmentManager;

    public DeviceManageActivity() {
        activityHelper = new DeviceManageHelper(this);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.icon_add);
        // The add icon is forced to a 24dp square; the height copies the width, which is already
        // converted to pixels.
        rightButton.getLayoutParams().width = DensityUtils.dp2px(activity, 24.0F);
        rightButton.getLayoutParams().height = rightButton.getLayoutParams().width;

        toolbarTitle.setText(R.string.device_manage);

       rightRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The add tap does not open a screen directly; it asks for the camera permission,
                // and the outcome comes back through onRequestPermissionsResult.
                DeviceManagePermissions.requestCamera(DeviceManageActivity.this);
            }
       });

    }

    @Override
    protected void onRefreshIntent(Intent intent) {
        // Nothing is forwarded while the list fragment has not yet been created.
        if (listFragment != null) {
            listFragment.onIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        // A set first flag in ScanningBindDeviceActivity1's shared static array makes this screen
        // request the camera again on return. The flag is cleared first, so each set flag triggers
        // one request.
        if(ScanningBindDeviceActivity1.resultFlags[0]){
            ScanningBindDeviceActivity1.resultFlags[0] = false;
            DeviceManagePermissions.requestCamera(this);
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DeviceManagePermissions.onCameraPermissionResult(this, requestCode, grantResults);
    }

    // 开始扫描绑定
    void startScanBind() {
        startActivityWithTransition(new Intent(this, ScanningBindDeviceActivity1.class));
    }

    // 打开绑定设备页面
    void startBindDevice() {
        startActivityWithTransition(new Intent(this, BindDeviceActivity.class));
    }

    @Override
    public void finish() {
        // Every exit, back included, reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_manage);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));

        listFragment = new DeviceListFragment();
        fragmentManager = getSupportFragmentManager();
        // The list itself goes on the back stack, so the count is 1 with only the list showing and
        // 2 once a fragment is pushed on top.
        fragmentManager.beginTransaction()
                .add(R.id.container, listFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnBack(null);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void returnBack(View view) {
        // A count of 2 means another fragment sits over the list, so it is popped and the list
        // shown again; otherwise the screen leaves through the base class.
        if (fragmentManager.getBackStackEntryCount() == 2) {
            onBackPressed();
            fragmentManager.beginTransaction()
                    .show(listFragment)
                    .commit();
        } else {
            super.returnBack(view);
        }
    }

    @Override
    protected void onDestroy() {
        // switch the platform setting when the current device's IM type differs from the configured one
        Boolean isYzxPlatformGlobal = VellezaConfig.getConfig(VellezaConfig.Config.IsYzxPlatform, boolean.class);
        // An unset config reads as false here, but the null is still checked below so that it
        // forces a switch.
        boolean isYzxPlatform = isYzxPlatformGlobal != null && isYzxPlatformGlobal == true;
        Device current = VellezaConfig.getCurrentDevice();

        // Example: a config of true expects IM type 0, so a device with IM type 1 mismatches and
        // the platform is switched.
        if (current != null
                && current.SHX520Device_Config != null
                && (current.SHX520Device_Config.getIM_Type() != (isYzxPlatform ? 0 : 1) || isYzxPlatformGlobal == null)) {
            // Devices that DeviceUtils reports as supported always get false; other devices get
            // true only when their IM type is 0.
            if (DeviceUtils.isSupportedDevice(current.getDeviceTypeID()))
                VellezaConfig.switchVideoPlatform(false);
            else
                VellezaConfig.switchVideoPlatform(current.SHX520Device_Config.getIM_Type() == 0);
        }
        super.onDestroy();
    }
}
