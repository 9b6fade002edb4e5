/*
 * Writes LogTuples to Android's Logcat, prefixing the tag when a prefix is set and splitting
 * messages longer than the length limit into consecutive entries.
 */
package com.syvolix.twig.logger;

import android.util.Log;

import com.syvolix.twig.LogTuple;

public class LogcatLogger extends AbsLogger {

  private static final int MAX_MESSAGE_LENGTH = 4096;

  protected String mPrefix;
  protected int mMaxMessageLength = MAX_MESSAGE_LENGTH;

  public LogcatLogger() {
  }

  public LogcatLogger(String prefix) {
    mPrefix = prefix;
  }

  public LogcatLogger(int maxMessageLength) {
    mMaxMessageLength = maxMessageLength;
  }

  public LogcatLogger(String prefix, int maxMessageLength) {
    mPrefix = prefix;
    mMaxMessageLength = maxMessageLength;
  }

  @Override
  public void log(LogTuple tuple) {
    String tag;
    // An absent or empty prefix keeps the tag as it is; prefix "App" with tag "Net" gives
    // "App:Net".
    if (mPrefix == null || mPrefix.length() == 0) {
      tag = tuple.getTag();
    } else {
      tag = mPrefix + ":" + tuple.getTag();
    }

    // Example: with the default limit of 4096, a 10000-character message is written as 4096, 4096
    // and 1808 characters over three calls.
    boolean recurse = tuple.getMessage().length() > mMaxMessageLength;
    String message =
        (recurse ? tuple.getMessage().substring(0, mMaxMessageLength)
            : tuple.getMessage());

    switch (tuple.getLogLevel()) {
      case VERBOSE:
        Log.v(tag, message);
        break;
      case INFO:
        Log.i(tag, message);
        break;
      case DEBUG:
        Log.d(tag, message);
        break;
      case WARN:
        Log.w(tag, message);
        break;
      case ERROR:
        Log.e(tag, message);
    }

    // Log the remainder of an oversized message as a separate entry.
    if (recurse) {
      // The unprefixed tag is passed on so the recursive call adds the prefix once, not twice.
      log(new LogTuple(tuple.getLogLevel(), tuple.getTag(), tuple.getMessage()
          .substring(mMaxMessageLength)));
    }
  }
}
