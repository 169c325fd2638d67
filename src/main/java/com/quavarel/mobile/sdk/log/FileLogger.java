package com.quavarel.mobile.sdk.log;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File sink: entries are formatted {@code "[time tag level] msg"} and
 * appended to the file returned by {@link #getLogFile} by a worker thread fed
 * through a queue. Construction leaves both flags false.
 * <p>
 * <b>Capacity guard:</b> pendingBytes is estimated as
 * {@code line.length() * 2}, and entries are dropped (each with an error line
 * in logcat) once it exceeds 512K.
 * <p>
 * <b>WriterThread loop semantics:</b>
 * <ul>
 *   <li>A batch is handed over when its estimated size reaches 512K or 1s
 *       has elapsed since the batch started</li>
 *   <li>Each poll waits up to 100ms for data; an empty poll ends the batch</li>
 *   <li>Empty batches are skipped</li>
 *   <li>The thread runs at background priority (10)</li>
 *   <li>The thread is restarted on the next write if it has died</li>
 * </ul>
 */
abstract class FileLogger extends BaseLogger {
  private static final int BUFFER_LENGTH = 512 * 1024;
  private LinkedBlockingQueue<String> pending = new LinkedBlockingQueue<String>();
  private AtomicInteger pendingBytes = new AtomicInteger(0);
  private WriterThread writerThread;
  private Context context;

  protected FileLogger(Context context) {
    super();
    this.context = context;
    // File output stays off until AppLog.setEnabled(FILE, true).
    setEnabled(false);
    setOutputEnabled(false);
  }


  /**
   * Called once per batch, so a rolled-over file takes effect from the next batch.
   */
  protected abstract File getLogFile(Context context);

  @Override
  protected void write(String tag, String msg, LogLevel level) {
    if (writerThread == null || !writerThread.isAlive()) {
      writerThread = new WriterThread();
      writerThread.start();
    }
    // The check comes before adding, so the pending total can exceed 512K by one line.
    if (pendingBytes.get() > BUFFER_LENGTH) {
      Log.e("ILog", "日志输出到本地过于频繁，丢弃日志(" + level + " tag=" + tag + ",msg=" + msg + ")");
      return;
    }
    String line = format(tag, msg, level);
    // This must match the decrement in takeBatch, or the counter drifts and the cap misfires.
    int estimateBytes = line.length() * 2;
    pendingBytes.addAndGet(estimateBytes);
    pending.offer(line);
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

  private class WriterThread extends Thread {

    @Override
    public void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      while (true) {
        try {
          String content = takeBatch();
          // Empty batches skip writeToFile, so an idle logger never opens a file.
          if (!TextUtils.isEmpty(content)) {
            writeToFile(content);
          }
        } catch (InterruptedException e) {
        }

      }
    }

    private String takeBatch() throws InterruptedException {
      StringBuilder sbHolder = new StringBuilder();
      long begin = System.currentTimeMillis();
      String content;
      while (true) {
        // Waits at most 100ms. Null means no line arrived, and it ends the batch.
        content = pending.poll(100, TimeUnit.MILLISECONDS); // maybe null
        if (null != content) {
          pendingBytes.addAndGet(-(content.length() * 2));
          sbHolder.append(content);
          // The size is checked after appending, so a batch may pass 512K by one line.
          if (sbHolder.length() * 2 >= BUFFER_LENGTH) { // exceed 512K
            break;
          }
          if ((System.currentTimeMillis() - begin) >= 1000) { // exceed 1S
            break;
          }
        } else { // content == null
          break;
        }
      }
      content = sbHolder.toString();
      return content;
    }

  }

  private void writeToFile(String content) {
    FileOutputStream stream = null;
    try {
      File logFile = getLogFile(context);
      String prefix = "";
      // The system-info header goes only at the top of a file that does not exist yet. Append mode
      // then creates it.
      if (!logFile.exists()) {
        prefix = LogFiles.buildSystemInfo(context);
      }
      stream = new FileOutputStream(logFile, true);
      // Written as UTF-8, so the real bytes on disk differ from the two-bytes-per-char estimate.
      stream.write(withHeader(content, prefix).getBytes("utf-8"));
      stream.flush();
    } catch (IOException e) {
      // On an I/O error the whole batch is lost. The stream is still closed below.
      e.printStackTrace();
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private String withHeader(String content, String prefix) {
    return prefix + content;
  }
}
