/*
 * Stand-in for BGAQRCode-Android 1.3.x (cn.bingoogolapple:bga-qrcode-zxing; not served by any registry here):
 * a camera QR code scanner view. It holds the scan box (shown or hidden), the scanning and flashlight state,
 * opens the back camera (android.hardware.Camera) and, while spotting, hands each preview frame to the
 * subclass's decoder (processData), telling the delegate the code found; when no camera can be opened it
 * tells the delegate so, as the library does.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {
    protected final ScanBoxView scanBoxView;
    protected Delegate delegate;
    protected boolean spotting;
    protected boolean flashlightOn;
    protected boolean cameraStarted;
    protected Camera camera;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scanBoxView = new ScanBoxView(context, attrs);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void showScanRect() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void hiddenScanRect() {
        scanBoxView.setVisibility(View.GONE);
    }

    /** Opens the back camera and its preview; without one, the delegate is told it could not be opened. */
    public void startCamera() {
        if (cameraStarted) {
            return;
        }
        cameraStarted = true;
        if (Camera.getNumberOfCameras() > 0) {
            try {
                camera = Camera.open();
                camera.setPreviewCallback(this);
                camera.startPreview();
                return;
            } catch (RuntimeException e) {
                camera = null;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (cameraStarted && delegate != null) {
                    delegate.onScanQRCodeOpenCameraError();
                }
            }
        });
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        closeFlashlight();
        cameraStarted = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** A preview frame (NV21): while spotting, decoded; a code found stops the spotting and goes to the delegate. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting || delegate == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final String result = processData(data, size.width, size.height);
        if (result != null) {
            spotting = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onScanQRCodeSuccess(result);
                    }
                }
            });
        }
    }

    /** Decodes a frame's luminance (width x height bytes first); null when it holds no code. */
    protected abstract String processData(byte[] data, int width, int height);

    public void startSpot() {
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        hiddenScanRect();
    }

    public boolean isSpotting() {
        return spotting;
    }

    public void openFlashlight() {
        flashlightOn = true;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    public void changeToScanQRCodeStyle() {
        scanBoxView.invalidate();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
