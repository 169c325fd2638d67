package com.quavarel.mobile.sdk.log;

/**
 * Log levels in rising order; {@link #getValue} is compared against a sink's minimum level.
 */
enum LogLevel {
  VERBOSE(2), DEBUG(3), INFO(4), WARN(5), ERROR(6);

  private final int value;

  LogLevel(int value) {
    this.value = value;
  }

  int getValue() {
    return value;
  }
}
