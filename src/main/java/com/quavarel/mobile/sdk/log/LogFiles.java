/*
 * Resolves the log and error directories and picks the file the next write goes to. currentLogFile
 * and currentErrFile cache their directory path on the first call and prune old entries when more
 * than six hours have passed since the last prune. They then ask pickLogFile for the first file of
 * today that is absent or under the size limit. Both share the class lock, so directory checks and
 * file choice run one thread at a time.
 */
package com.quavarel.mobile.sdk.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.util.AppInfo;
import com.quavarel.mobile.sdk.util.DateUtils;
import com.quavarel.mobile.sdk.util.DeviceIdentity;

import java.io.File;
import java.util.Calendar;

/**
 * Log file layout, rollover and device info snapshot.
 *
 * Files live in per-package <tt>log</tt> and <tt>err</tt> directories, named
 * <tt>&lt;date&gt;_NN.txt</tt> and rolled over at 1 MB; files dated three or
 * more days back are removed at most every six hours.
 */
final class LogFiles {
  private static long logDirCheckedAt;
  private static long errDirCheckedAt;
  private static String cachedPackageName;
  private static volatile String customBaseDir;

  static File getLogDir(Context context) {
    return resolveDir(context, "log");
  }

  static File getErrDir(Context context) {
    return resolveDir(context, "err");
  }

  /**
   * A non-empty customBaseDir comes first. Otherwise external storage is used when present, and
   * after that the app files directory, in which case the package key is not part of the path.
   * Missing directories are created.
   */
  private static File resolveDir(Context context, String kind) {
    File base;
    if (!TextUtils.isEmpty(customBaseDir)) {
      base = new File(new File(customBaseDir), getPackageKey(context));
    } else {
      base = DeviceIdentity.hasExternalStorage() ?
          new File(Environment.getExternalStorageDirectory(), getPackageKey(context)) :
          context.getFilesDir();
    }
    File dir = new File(base, kind);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * Dots become underscores, so "com.example.app" yields "com_example_app". If the lookup throws
   * or gives an empty name, "default_app" is stored instead, and the result is cached for later
   * calls.
   */
  private static String getPackageKey(Context context) {
    if (TextUtils.isEmpty(cachedPackageName)) {
      try {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        if (!TextUtils.isEmpty(packageInfo.packageName)) {
          cachedPackageName = packageInfo.packageName.replaceAll("\\.", "_");
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (TextUtils.isEmpty(cachedPackageName)) {
          cachedPackageName = "default_app";
        }
      }
    }
    return cachedPackageName;
  }

  private static String logDirPath;
  private static String errDirPath;

  /**
   * Names are compared as strings with the cutoff date string, and any entry that sorts at or
   * before it is deleted, whatever its pattern. A file named with the cutoff date plus "_00.txt"
   * sorts after the bare cutoff string, so it is kept.
   */
  private static void deleteOldFiles(String dirPath) {
    Calendar moreThanThreeDaysFromNow = Calendar.getInstance();
    moreThanThreeDaysFromNow.add(Calendar.DATE, -3);
    final String moreThanThreeDaysFromNowStr = DateUtils.formatByStyle(moreThanThreeDaysFromNow.getTime(), 4);
    File dir = new File(dirPath);
    File[] files = dir.listFiles();
    if (files != null) {
      for (File nextFile : files) {
        if (nextFile.getName().compareTo(moreThanThreeDaysFromNowStr) <= 0) {
          nextFile.delete();
        }
      }
    }
  }

  /**
   * Returns the first index whose file is absent or under 1,048,576 bytes: with _00 to _02 full
   * and _03 absent, it returns _03. On reaching index 99 it deletes _00 to _98 and starts again at
   * 0, but if a delete fails it keeps searching from 99 upward.
   */
  private static File pickLogFile(Context context, String dirPath) {
    String today = DateUtils.formatNowByStyle(4);
    int index = 0;
    for (;;) {
      if (index == 99) {
        boolean deleted = true;
        for (int i = 0; i < 99; ++i) {
          deleted = buildFileName(dirPath, today, i).delete();
          if (!deleted) {
            break;
          }
        }
        if (deleted) {
          index = 0;
        }
      }
      File fileName = buildFileName(dirPath, today, index);
      if (!fileName.exists() || fileName.length() < 2 * 512 * 1024) {
        return fileName;
      }
      ++index;
    }
  }

  private static File buildFileName(String dirPath, String today, int index) {
    StringBuilder sb = new StringBuilder();
    sb.append(dirPath);
    sb.append(today);
    sb.append('_');
    // Pads to two digits: 5 becomes "_05.txt", 42 gives "_42.txt" and 100 gives "_100.txt".
    // dirPath must already end with a separator.
    if (index < 10) {
      sb.append('0');
    }
    sb.append(index).append(".txt");
    File fileName = new File(sb.toString());
    return fileName;
  }

  synchronized static File currentLogFile(Context context) {
    if (TextUtils.isEmpty(logDirPath)) {
      logDirPath = getLogDir(context).getAbsolutePath() + "/";
    }
    // The check time starts at 0, so the first call always prunes. The interval 6 * 3600 * 1000 is
    // 21,600,000 ms.
    if (System.currentTimeMillis() - logDirCheckedAt > 6 * 3600 * 1000) {
      logDirCheckedAt = System.currentTimeMillis();
      deleteOldFiles(logDirPath);
    }
    return pickLogFile(context, logDirPath);
  }

  synchronized static File currentErrFile(Context context) {
    if (TextUtils.isEmpty(errDirPath)) {
      errDirPath = getErrDir(context).getAbsolutePath() + "/";
    }
    if (System.currentTimeMillis() - errDirCheckedAt > 6 * 3600 * 1000) {
      errDirCheckedAt = System.currentTimeMillis();
      deleteOldFiles(errDirPath);
    }
    return pickLogFile(context, errDirPath);
  }

  static String buildSystemInfo(Context context) {
    StringBuilder ret = new StringBuilder();
    ret.append("\n").append("#-------system info-------").append("\n");
    ret.append("version-name:").append(AppInfo.getVersionName(context)).append("\n");
    ret.append("version-code:").append(AppInfo.getVersionCode(context)).append("\n");
    ret.append("model:").append(DeviceIdentity.getModel()).append("\n");
    ret.append("system-version:").append(DeviceIdentity.getSystemVersion()).append("\n");
    ret.append("density:").append(DeviceIdentity.getDensity(context)).append("\n");
    ret.append("screen-height:").append(DeviceIdentity.getScreenHeight(context)).append("\n");
    ret.append("screen-width:").append(DeviceIdentity.getScreenWidth(context)).append("\n");
    // If any identity lookup throws, the lines after it in this block are left out, while the
    // lines already appended stay.
    try {
      ret.append("imei:").append(mask(DeviceIdentity.getImei(context))).append("\n");
      ret.append("imsi:").append(mask(DeviceIdentity.getImsi(context))).append("\n");
      ret.append("msisdn:").append(mask(DeviceIdentity.getMsisdn(context))).append("\n");
      ret.append("mac-addr:").append(mask(DeviceIdentity.getMacAddress(context))).append("\n");
      ret.append("isWifiOpen:").append(DeviceIdentity.isWifiOpen(context)).append("\n");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret.toString();
  }

  private static String mask(Object value) {
    if (value == null) {
      return null;
    }
    // Replaces every character except line terminators with '*' and keeps the length, so "abc"
    // becomes "***". A null value returns null, which the builder appends as the text "null".
    return String.valueOf(value).replaceAll(".", "*");
  }

}
