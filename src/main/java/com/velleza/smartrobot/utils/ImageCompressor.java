package com.velleza.smartrobot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velleza.smartrobot.config.CompressConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：先按像素上限缩小，再降低 JPEG 质量直到文件不超过大小上限。
 * 在后台线程压缩，结果在主线程回调。
 */
public class ImageCompressor {

    public interface CompressListener {
        void onCompressSuccess(String filepath);

        void onCompressFailed(String filepath, String exceptionMsg);
    }

    private final Context context;
    private final CompressConfig config;

    public ImageCompressor(Context context, CompressConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public void compress(final String filepath, final CompressListener listener) {
        Schedulers.ioScheduler.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                try {
                    result = compressFile(filepath);
                } catch (Exception e) {
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final String output = result;
                final String message = error;
                Schedulers.mainScheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (output != null) {
                            listener.onCompressSuccess(output);
                        } else {
                            listener.onCompressFailed(filepath, message);
                        }
                    }
                });
            }
        });
    }

    private String compressFile(String filepath) throws IOException {
        File source = new File(filepath);
        if (!source.isFile()) {
            throw new IOException("file not found: " + filepath);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            throw new IOException("not an image: " + filepath);
        }
        int maxPixel = config.getMaxPixel();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= maxPixel) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
        if (bitmap == null) {
            throw new IOException("can not decode: " + filepath);
        }
        longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > maxPixel) {
            float scale = maxPixel * 1f / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > config.getMaxSize() * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        File target = config.isKeepOriginal()
                ? new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg")
                : source;
        FileOutputStream fos = new FileOutputStream(target);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return target.getAbsolutePath();
    }
}
