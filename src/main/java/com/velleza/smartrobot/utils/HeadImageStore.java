package com.velleza.smartrobot.utils;

import android.content.Context;

/**
 * 联系人头像图片的存放：目录（创建时建好）与其中头像文件的文件名
 */
public class HeadImageStore {
    private String fileName;

    public HeadImageStore(Context context, String directory) {
        ImageUtils.createDirectory(directory);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
