package com.quavarel.mobile.sdk.log;

import android.content.Context;

import java.io.File;

/**
 * Error-only sink of {@link AppLog}: a {@link FileLogger} keeping errors in the err dir for upload.
 */
final class RemoteLogSink extends FileLogger {
  private static volatile RemoteLogSink instance;

  private RemoteLogSink(Context context) {
    super(context);
  }

  public static RemoteLogSink getInstance(Context context) {
    if (null == instance) {
      synchronized (RemoteLogSink.class) {
        if (null == instance) {
          instance = new RemoteLogSink(context);
        }
      }
    }
    return instance;
  }

  @Override
  protected File getLogFile(Context context) {
    return LogFiles.currentErrFile(context);
  }
}
