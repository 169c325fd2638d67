package com.quavarel.mobile.sdk.log;

/**
 * Shared base for the log sinks: an enable flag, a second flag that
 * subclasses set but nothing reads here, and a minimum level. The four level
 * methods funnel into the abstract {@link #write} hook, so subclasses only
 * implement output.
 */
abstract class BaseLogger {
  protected BaseLogger() {}

  private boolean enabled = true;
  private boolean outputEnabled = true;
  /**
   * Every level passes, and nothing in this class changes it.
   */
  private LogLevel minLevel = LogLevel.VERBOSE;

  final void setEnabled(final boolean value) {
    enabled = value;
  }

  final void setOutputEnabled(final boolean value) {
    outputEnabled = value;
  }

  /**
   * Called only when the sink is enabled and the level passes minLevel.
   */
  protected abstract void write(final String tag, final String msg, final LogLevel level);

  /**
   * A level passes when minLevel's value is at most that level's value.
   */
  final void debug(final String tag, final String msg) {
    if (enabled && minLevel.getValue() <= LogLevel.DEBUG.getValue()) {
      write(tag, msg, LogLevel.DEBUG);
    }
  }

  final void info(final String tag, final String msg) {
    if (enabled && minLevel.getValue() <= LogLevel.INFO.getValue()) {
      write(tag, msg, LogLevel.INFO);
    }
  }

  final void warn(final String tag, final String msg) {
    if (enabled && minLevel.getValue() <= LogLevel.WARN.getValue()) {
      write(tag, msg, LogLevel.WARN);
    }
  }

  final void error(final String tag, final String msg) {
    if (enabled && minLevel.getValue() <= LogLevel.ERROR.getValue()) {
      write(tag, msg, LogLevel.ERROR);
    }
  }
}
