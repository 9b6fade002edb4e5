/*
 * Immutable holder for one log entry: the constructor fixes level, tag and message, and the
 * getters expose them to a logger's log method.
 */
package com.syvolix.twig;

/**
 * One log entry: its level, tag and message.
 */
public class LogTuple {
  private final LogLevel mLogLevel;
  private final String mTag;
  private final String mMessage;

  public LogTuple(LogLevel logLevel, String tag, String message) {
    mLogLevel = logLevel;
    mTag = tag;
    mMessage = message;
  }

  public LogLevel getLogLevel() {
    return mLogLevel;
  }

  public String getTag() {
    return mTag;
  }

  public String getMessage() {
    return mMessage;
  }
}
