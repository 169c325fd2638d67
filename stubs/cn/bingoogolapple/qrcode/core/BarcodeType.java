/*
 * Stand-in for BGAQRCode-Android 1.3.x (cn.bingoogolapple:bga-qrcode-zxing; not served by any registry here):
 * the kinds of codes a QRCodeView looks for.
 */
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL,
    ONE_DIMENSION,
    TWO_DIMENSION,
    ONLY_QR_CODE,
    HIGH_FREQUENCY,
    CUSTOM
}
