package com.quavarel.mobile.sdk.log;

import android.content.Context;

import java.io.File;

/**
 * File sink of {@link AppLog}: a {@link FileLogger} writing to the current file of the log dir.
 */
final class FileLogSink extends FileLogger {
  private static volatile FileLogSink instance;

  private FileLogSink(Context context) {
    super(context);
  }

  public static FileLogSink getInstance(Context context) {
    if (null == instance) {
      synchronized (FileLogSink.class) {
        if (null == instance) {
          instance = new FileLogSink(context);
        }
      }
    }
    return instance;
  }

  @Override
  protected File getLogFile(Context context) {
    return LogFiles.currentLogFile(context);
  }
}
