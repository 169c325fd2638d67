package com.velleza.smartrobot.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片文件的保存与删除（联系人头像等）
 */
public class ImageUtils {

    /** 本应用在外部存储上存放图片的根目录（以分隔符结尾） */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "SmartRobot" + File.separator;

    public static void createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** 以 JPEG 保存图片 */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = open(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /** 把 Base64 编码的图标数据写入文件；没有数据时不写 */
    public static void writeIconToFile(String iconStr, String path) {
        if (TextUtils.isEmpty(iconStr) || iconStr.trim().length() < 2) {
            return;
        }
        OutputStream out = null;
        try {
            byte[] data = Base64.decode(iconStr, Base64.DEFAULT);
            out = open(path);
            out.write(data);
            out.flush();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static OutputStream open(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    private static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
