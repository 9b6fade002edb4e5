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
    String TAG;
    // An empty prefix counts as none. Otherwise tags read "prefix:tag".
    if (mPrefix == null || mPrefix.length() == 0) {
      TAG = tuple.getTag();
    } else {
      TAG = mPrefix + ":" + tuple.getTag();
    }

    // Oversized messages go out in chunks. With the 4096 default, 10000 characters log as 4096,
    // 4096 and 1808.
    boolean recurse = tuple.getMessage().length() > mMaxMessageLength;
    String message =
        (recurse ? tuple.getMessage().substring(0, mMaxMessageLength)
            : tuple.getMessage());

    switch (tuple.getLogLevel()) {
      case VERBOSE:
        Log.v(TAG, message);
        break;
      case INFO:
        Log.i(TAG, message);
        break;
      case DEBUG:
        Log.d(TAG, message);
        break;
      case WARN:
        Log.w(TAG, message);
        break;
      case ERROR:
        Log.e(TAG, message);
    }

    // Log the remainder of an oversized message as a separate entry.
    if (recurse) {
      // The raw tag is passed so the prefix is not applied twice.
      log(new LogTuple(tuple.getLogLevel(), tuple.getTag(), tuple.getMessage()
          .substring(mMaxMessageLength)));
    }
  }
}
