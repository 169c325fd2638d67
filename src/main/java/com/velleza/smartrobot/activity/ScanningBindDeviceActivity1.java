package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.ToastUtils;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

/**
 * Scans the QR code of a robot and hands its serial number to {@link BindDeviceActivity}, which binds it.
 */
public class ScanningBindDeviceActivity1 extends BaseActivity {

    /**
     * [0]: a scanned robot could not be bound and the scanner should be opened again
     * ({@link DeviceManageActivity} does it when it comes back to the front).
     */
    public static final boolean[] resultFlags = new boolean[1];

    private ZXingView zxingView;
    private boolean flashOn;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cy_scan_qr_code);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        toolbarTitle.setText(R.string.qr_scanning);

        zxingView = (ZXingView) findViewById(R.id.zxingview);
        zxingView.setType(BarcodeType.ONLY_QR_CODE, null);
        zxingView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                zxingView.stopSpot();
                String serialNumber = parseSerialNumber(result);
                if (TextUtils.isEmpty(serialNumber)) {
                    // scan again, as CyScanQrCodeActivity does
                    zxingView.startCamera();
                    zxingView.showScanRect();
                    zxingView.startSpot();
                    zxingView.startSpotAndShowRect();
                    return;
                }
                Intent intent = new Intent(activity, BindDeviceActivity.class);
                intent.putExtra(BindDeviceActivity.EXTRA_SERIAL_NUMBER, serialNumber);
                intent.putExtra(BindDeviceActivity.EXTRA_FROM_SCANNING, true);
                startActivityWithTransition(intent);
                finish();
            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                ToastUtils.showCenteredToast(activity, R.string.tips_open_camera_failed);
                finish();
            }
        });

        findViewById(R.id.btn_flashlight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flashOn = !flashOn;
                if (flashOn) {
                    zxingView.openFlashlight();
                } else {
                    zxingView.closeFlashlight();
                }
            }
        });
    }

    /** The robot's QR code holds its serial number, alone or as the "Serialnumber" parameter of a link. */
    static String parseSerialNumber(String content) {
        if (content == null) {
            return null;
        }
        content = content.trim();
        if (content.contains("://")) {
            String value = Uri.parse(content).getQueryParameter("Serialnumber");
            if (!TextUtils.isEmpty(value)) {
                return value.trim();
            }
        }
        return content;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (zxingView != null) {
            zxingView.startCamera();
            zxingView.showScanRect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (zxingView != null) {
            zxingView.startSpot();
        }
    }

    @Override
    protected void onStop() {
        if (zxingView != null) {
            zxingView.stopCamera();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (zxingView != null) {
            zxingView.onDestroy();
        }
        super.onDestroy();
    }
}
