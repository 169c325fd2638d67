/*
 * Full-screen QR scanner for binding a host, built on ZXingView. Setup sizes the scan box from the
 * configured screen height and accepts only QR codes. Each decoded string goes to the
 * BindHostByScanningQrCodeFragment added to this activity, and scanning restarts when the fragment
 * declines the code or runs the restart it was given. The camera starts in onStart and stops in
 * onStop, and spotting starts in onResume. If the camera fails to open, a toast is shown and the
 * screen closes about a second later.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.ui.fragments.BindHostByScanningQrCodeFragment;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.StatedButton;

public class CyScanQrCodeActivity extends BaseCySmartHomeActivity {
	private ZXingView zxingView;
	private boolean flashOn = false;
	private CountDownTimer exitTimer = null;
	private BindHostByScanningQrCodeFragment bindFragment;
	@Override
	protected void addFragment(BaseSmartHomeFragment fragemnt) {
		super.addFragment(fragemnt);
		// Any fragment added here must be a BindHostByScanningQrCodeFragment, or the cast throws.
		// The scan delegate needs bindFragment to be set before a code is decoded.
		bindFragment=(BindHostByScanningQrCodeFragment)fragemnt;
	}

	@Override
	public void setContentView(int layoutResId) {
		// always use the scanner layout, whatever id is passed in
		super.setContentView(R.layout.activity_cy_scan_qr_code);
	}

	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		super.loadViewAndDataAfterOnCreate(savedInstanceState);
		homeUi.setTitleRes(R.string.qr_scanning);
		flashOn = true;
		zxingView = (ZXingView) findViewById(R.id.zxingview);
		// Both the box size and its top offset scale with screen height. For a height of 1920 the
		// square side is 576 and the offset is 672.
		int height = (Integer) VellezaConfig.getConfig(VellezaConfig.Config.ScreenHeight, int.class);
		ScanBoxView scanBoxView = zxingView.getScanBoxView();
		int rectSize = (int) (height * 0.3);
		scanBoxView.setBarcodeRectHeight(rectSize);
		zxingView.getScanBoxView().setRectWidth(rectSize);
		zxingView.getScanBoxView().setTopOffset((int) (height * 0.35));

		zxingView.changeToScanQRCodeStyle();

		zxingView.setType(BarcodeType.ONLY_QR_CODE, null);
		zxingView.setDelegate(new QRCodeView.Delegate() {
			@Override
			public void onScanQRCodeSuccess(final String result) {
				Log.e(className, "result:" + result);
				zxingView.stopSpot();
				vibrate2();
				// The fragment is given a runnable that restarts the camera, scan rect and
				// spotting. If it returns false the same restart runs at once. If it returns true,
				// restarting is left to the fragment.
				if(!bindFragment.handleQrCodeScanned(result, new Runnable() {
					@Override
					public void run() {
						zxingView.startCamera();
						zxingView.showScanRect();
						zxingView.startSpot();
						zxingView.startSpotAndShowRect();
					}
				})){
					zxingView.startCamera();
					zxingView.showScanRect();
					zxingView.startSpot();
					zxingView.startSpotAndShowRect();
				}
			}

			@Override
			public void onCameraAmbientBrightnessChanged(boolean isDark) {

			}

			@Override
			public void onScanQRCodeOpenCameraError() {
				ToastUtils.showCenteredToast(activity, R.string.tips_open_camera_failed);
				if (exitTimer != null) {
					exitTimer.cancel();
				}
				// The 1500 ms interval is longer than the 1000 ms total, so no tick does any work
				// and onFinish closes the activity about a second after the toast. Any earlier
				// timer is cancelled first, so only one is pending.
				exitTimer = new CountDownTimer(1000, 1500) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						finish();
					}
				}.start();

			}
		});

		StatedButton flashlightBtn = (StatedButton) findViewById(R.id.btn_flashlight);
		flashlightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// flashOn is true after setup and is set back to false in onPause. So the first
				// tap after creation calls closeFlashlight, while the first tap after a pause
				// calls openFlashlight.
				if (flashOn) {
					flashOn = false;
					zxingView.closeFlashlight();
				} else {
					flashOn = true;
					zxingView.openFlashlight();
				}
			}
		});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// zxingView must already have been set in loadViewAndDataAfterOnCreate, because it is used
		// here with no null check.
		zxingView.startCamera();
		zxingView.showScanRect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		zxingView.startSpot();
	}

	@Override
	protected void onStop() {
		// Pairs with startCamera in onStart, so the camera is opened again each time the activity
		// becomes visible.
		zxingView.stopCamera();
		super.onStop();
	}

	private void vibrate2() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// A single 200 ms pulse marks each decoded code.
		vibrator.vibrate(200);
	}

	@Override
	protected void onDestroy() {
		if (zxingView != null) {
			// Both are null-checked here. The exit timer is cancelled so its onFinish cannot call
			// finish() on a destroyed activity.
			zxingView.onDestroy();
		}
		if (exitTimer != null) {
			exitTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		flashOn = false;
	}
}
