// Plain stand-in for the UCS (UCPaaS) video SDK class FileTools (vendor jar, not served).
// The SDK's folder on external storage (for video snapshots).
package com.ucsrtcvideo.tools;

import android.os.Environment;

import java.io.File;

public final class FileTools {
    private FileTools() {
    }

    public static String getSdCardFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "UCS" + File.separator;
    }
}
