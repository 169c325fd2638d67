package com.velleza.smartrobot.utils;

import com.velleza.smartrobot.entity.UploadFileVO;

import java.util.Comparator;

/**
 * 按文件修改时间排序，新的在前
 */
public class FileTimeComparator implements Comparator<UploadFileVO> {

    @Override
    public int compare(UploadFileVO lhs, UploadFileVO rhs) {
        long l = lhs.file.lastModified();
        long r = rhs.file.lastModified();
        return l == r ? 0 : (l < r ? 1 : -1);
    }
}
