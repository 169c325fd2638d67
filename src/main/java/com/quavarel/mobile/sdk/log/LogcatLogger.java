/*
 * Writes each accepted entry straight to logcat at its level's priority, with no queue or thread.
 */
package com.quavarel.mobile.sdk.log;

import android.util.Log;

/**
 * Logcat sink: maps each level onto the matching
 * {@code android.util.Log} call (v/d/i/w/e).
 */
final class LogcatLogger extends BaseLogger {
  private static volatile LogcatLogger instance;

  /**
   * Unlike the cloud and file sinks, this one starts enabled, so logcat output works right after
   * init.
   */
  private LogcatLogger() {
    super();
    setEnabled(true);
    setOutputEnabled(true);
  }

  /**
   * Double-checked locking on the volatile field creates a single instance across threads.
   */
  public static LogcatLogger getInstance() {
    if (null == instance) {
      synchronized (LogcatLogger.class) {
        if (null == instance) {
          instance = new LogcatLogger();
        }
      }
    }
    return instance;
  }

  @Override
  protected void write(String tag, String msg, LogLevel level) {
    switch (level) {
      case VERBOSE:
        Log.v(tag, msg);
        break;
      case DEBUG:
        Log.d(tag, msg);
        break;
      case INFO:
        Log.i(tag, msg);
        break;
      case WARN:
        Log.w(tag, msg);
        break;
      case ERROR:
        Log.e(tag, msg);
        break;
      default:
        break;
    }
  }
}
