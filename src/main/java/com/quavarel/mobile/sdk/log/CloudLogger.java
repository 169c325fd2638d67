/*
 * Queues formatted entries from the calling thread and drains them on a background thread into
 * batches that go to a listener. write starts the upload thread lazily, checks the shared byte
 * estimate, formats the entry and offers it to the static queue. takeBatch subtracts each line's
 * estimate as it removes the line, so pendingBytes tracks what is still queued. A batch ends on an
 * empty 100ms poll, at an estimated 512K, or once 1s has passed since it began.
 */
package com.quavarel.mobile.sdk.log;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.util.DateUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cloud-upload sink: batches entries like {@link FileLogger} and hands each
 * batch to the {@link LineListener}, if one is set, from its
 * {@link #uploadThread}. Both flags start false; it is turned on through
 * {@link AppLog#setEnabled}.
 */
final class CloudLogger extends BaseLogger {
  private static LineListener listener;

  private static volatile CloudLogger instance;
  private static LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
  private static UploadThread uploadThread;
  private AtomicInteger pendingBytes = new AtomicInteger(0);

  private CloudLogger() {
    super();
    setEnabled(false);
    setOutputEnabled(false);
  }

  public static CloudLogger getInstance() {
    if (null == instance) {
      synchronized (CloudLogger.class) {
        if (null == instance) {
          instance = new CloudLogger();
        }
      }
    }
    return instance;
  }

  @Override
  protected void write(String tag, String msg, LogLevel level) {
    // The thread is created again when it is missing or has died, so the first write after
    // construction starts it.
    if (uploadThread == null || !uploadThread.isAlive()) {
      uploadThread = new UploadThread();
      uploadThread.start();
    }
    // The check comes before the new line is counted, so the estimate can pass 512K by one entry.
    // Once it is over, entries are dropped with a logcat error until the thread drains the queue.
    if (pendingBytes.get() > 512 * 1024) { // 512K
      Log.e("LogUtils", "LogUtils日志输出到云端由于网络不畅或者过于频繁，丢弃日志(" + level + " tag=" + tag + ",msg=" + msg + ")");
      return;
    }
    String line = format(tag, msg, level);
    // Counts two bytes per char, so a 100-char line adds 200 to the estimate.
    int estimateBytes = line.length() * 2;
    pendingBytes.addAndGet(estimateBytes);
    queue.offer(line);
  }

  private static String format(String tag, String msg, LogLevel level) {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append(DateUtils.formatNow());
    sb.append(" ");
    sb.append(tag);
    sb.append(" ");
    sb.append(level.toString());
    sb.append("] ");
    sb.append(msg);
    sb.append("\n");
    return sb.toString();
  }

  interface LineListener {
    void accept(String line);
  }

  private class UploadThread extends Thread {
    @Override
    public void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      while (true) {
        try {
          String content = takeBatch();
          // With no listener set, the batch has already left the queue and is discarded.
          if (!TextUtils.isEmpty(content) && listener != null) {
            listener.accept(content);
          }
        } catch (InterruptedException e) {
        }

      }
    }

    private String takeBatch() throws InterruptedException {
      StringBuilder line = new StringBuilder();
      long begin = System.currentTimeMillis();
      String content;
      while (true) {
        content = queue.poll(100, TimeUnit.MILLISECONDS); // maybe null
        if (null != content) {
          pendingBytes.addAndGet(-(content.length() * 2));
          line.append(content);
          if (line.length() * 2 >= 512 * 1024) { // exceed 512K
            break;
          }
          if ((System.currentTimeMillis() - begin) >= 1000) { // exceed 1S
            break;
          }
        } else { // content == null
          break;
        }
      }
      content = line.toString();
      return content;
    }
  }
}
