/*
 * Renders text as a black-and-white QR code bitmap, optionally centers a logo on it, and writes
 * the result as a PNG file. saveQrCode encodes the content with ZXing, turns the bit matrix into
 * ARGB pixels, passes the bitmap to overlayLogo when a logo is given, and then compresses it to
 * savePath. It returns true only when the file is written. Empty content, encoding or I/O errors,
 * and a failed logo step all return false.
 */
package com.velleza.smartrobot.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {

    public static boolean saveQrCode(String content, int widthPix, int heightPix, Bitmap logoBitmap, String savePath) {
        try {
            // Null or empty content is rejected before encoding, since there is nothing to put in
            // the code.
            if (content == null || "".equals(content)) {
                return false;
            }
            // 配置参数
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The highest error-correction level lets the code still scan after the center is
            // covered by a logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 2); // default is 4
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix,
                    heightPix, hints);
            // Row-major layout: pixel (x, y) is at y * widthPix + x, which matches the stride
            // passed to setPixels.
            int[] pixels = new int[widthPix * heightPix];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Set modules become opaque black and all others opaque white.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }

                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            //组装logo
            if (logoBitmap != null) {
                bitmap = overlayLogo(bitmap, logoBitmap);
            }
            //保存二维码文件
            if (bitmap == null) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(savePath)) {
                // Quality 100 is ignored for PNG since it is lossless; the result reports whether
                // compression succeeded, and the stream is closed either way.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 组装二维码图片（添加logo）
     */
    private static Bitmap overlayLogo(Bitmap bitmap, Bitmap logo) {
        // Null or zero-size inputs never reach the canvas: a missing QR bitmap gives null and a
        // missing or empty logo returns the QR bitmap unchanged.
        if (bitmap == null) {
            return null;
        }
        if (logo == null) {
            return bitmap;
        }

        int bWidth = bitmap.getWidth();
        int bHeigh = bitmap.getHeight();
        int lWidth = logo.getWidth();
        int lHeigh = logo.getHeight();

        if (bWidth == 0 || bHeigh == 0) {
            return null;
        }
        if (lWidth == 0 || lHeigh == 0) {
            return bitmap;
        }

        // Scales the logo to one fifth of the QR width: a 500-pixel code with a 200-pixel logo
        // gives 500 / 5 / 200 = 0.5, so the logo is drawn 100 pixels wide.
        float logoRatio = bWidth * 1.0f / 5 / lWidth; // logo的大小为二维码整体大小的1/5
        Bitmap canvasBitmap = Bitmap.createBitmap(bWidth, bHeigh, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Scaling about the center and then drawing at the unscaled centered position keeps
            // the logo centered: x 150 maps to 250 + (150 - 250) * 0.5 = 200, so a 100-pixel logo
            // spans 200 to 300.
            canvas.scale(logoRatio, logoRatio, bWidth / 2, bHeigh / 2);
            canvas.drawBitmap(logo, (bWidth - lWidth) / 2, (bHeigh - lHeigh) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            canvasBitmap = null;
            e.getStackTrace();
        }
        return canvasBitmap;
    }

}
