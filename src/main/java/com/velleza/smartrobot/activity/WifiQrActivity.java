package com.velleza.smartrobot.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.fragment.DeviceWifiConfigByHotspotDialogFragment;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.QrCodeUtils;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.WifiUtils;

import java.io.File;

/**
 * Gives the robot the Wi-Fi to join (name and password, as {@code {'ssid':…,'pwd':…}}): extra
 * "DeviceWifiConnectWay" 0 shows it as a QR code for the robot's camera, 2 sends it through the robot's
 * hotspot ({@link DeviceWifiConfigByHotspotDialogFragment}).
 */
public class WifiQrActivity extends BaseActivity {
    public static final int WAY_QR_CODE = 0;
    public static final int WAY_HOTSPOT = 2;

    private int connectWay;
    private EditText ssidInput;
    private EditText passwordInput;
    private ImageView qrView;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        connectWay = getIntent().getIntExtra("DeviceWifiConnectWay", WAY_QR_CODE);
        setContentView(R.layout.activity_device_manage);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        toolbarTitle.setText(connectWay == WAY_HOTSPOT ? R.string.wifi_connection : R.string.wifi_qr);

        int padding = DensityUtils.dp2px(activity, 16);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        ssidInput = new EditText(activity);
        ssidInput.setSingleLine(true);
        ssidInput.setHint(R.string.cy_hint_input_wifi_name);
        ssidInput.setText(currentSsid());
        content.addView(ssidInput, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        passwordInput = new EditText(activity);
        passwordInput.setSingleLine(true);
        passwordInput.setHint(R.string.cy_hint_input_wifi_password);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        content.addView(passwordInput, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button okButton = new Button(activity);
        okButton.setText(connectWay == WAY_HOTSPOT ? R.string.label_connect : R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        content.addView(okButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        qrView = new ImageView(activity);
        qrView.setId(R.id.iv_qr);
        content.addView(qrView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((ViewGroup) findViewById(R.id.container)).addView(content);
    }

    /** The Wi-Fi the phone is on, without the quotes the system adds. */
    private String currentSsid() {
        WifiInfo info = WifiUtils.getInstance(getApplicationContext()).getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private void onConfirm() {
        String ssid = ssidInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.showCenteredToast(activity, R.string.cy_hint_input_wifi_name);
            return;
        }
        hideInputMethod(passwordInput);
        if (connectWay == WAY_HOTSPOT) {
            // the robot's hotspot is named after its serial number and has no password
            String hotspotSsid = VellezaConfig.getCurrentSerialNumber();
            if (TextUtils.isEmpty(hotspotSsid)) {
                ToastUtils.showCenteredToast(activity, R.string.tips_no_controled_device);
                return;
            }
            DeviceWifiConfigByHotspotDialogFragment.show(getSupportFragmentManager(), ssid, password, hotspotSsid, "");
        } else {
            showQrCode("{'ssid':'" + escapeValue(ssid) + "','pwd':'" + escapeValue(password) + "'}");
        }
    }

    /** Escapes backslashes and single quotes so the value stays inside its single-quoted string. */
    private static String escapeValue(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void showQrCode(String content) {
        int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)
                - DensityUtils.dp2px(activity, 64);
        File file = new File(getCacheDir(), "wifi_qr.png");
        if (QrCodeUtils.saveQrCode(content, size, size, null, file.getAbsolutePath())) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            qrView.setImageBitmap(bitmap);
        } else {
            ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed);
        }
    }
}
