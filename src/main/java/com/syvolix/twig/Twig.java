/*
 * Static logging front end: the v, d, i, w and e methods route through startLog, which drops
 * entries ranked below the minimum level, optionally prefixes a call-chain trail read from the
 * current stack, and hands a LogTuple to the configured AbsLogger. All settings live on one shared
 * instance; a Builder fills a fresh Twig and build() swaps it in. Until then a default instance
 * logs every level to Logcat with no trail.
 */
package com.syvolix.twig;

import com.syvolix.twig.logger.AbsLogger;
import com.syvolix.twig.logger.LogcatLogger;

public class Twig {
  private static Twig sInstance;

  private int mMaxStackEntries = 0;
  private boolean mShowFullName = false;
  private LogLevel mMinLogLevel = LogLevel.VERBOSE;
  private AbsLogger mLogger = new LogcatLogger();

  /**
   * Creates a default instance on first use if build() has not yet installed one.
   */
  private static Twig getInstance() {
    if (sInstance == null) {
      sInstance = new Twig();
    }

    return sInstance;
  }

  public static void v(String tag, String message) {
    startLog(LogLevel.VERBOSE, tag, message);
  }

  public static void d(String tag, String message) {
    startLog(LogLevel.DEBUG, tag, message);
  }

  public static void i(String tag, String message) {
    startLog(LogLevel.INFO, tag, message);
  }

  public static void w(String tag, String message) {
    startLog(LogLevel.WARN, tag, message);
  }

  public static void e(String tag, String message) {
    startLog(LogLevel.ERROR, tag, message);
  }

  private static void startLog(LogLevel logLevel, String tag, String message) {
    Twig twig = Twig.getInstance();
    // Example: with the minimum set to WARN (3), a DEBUG (1) entry is dropped while ERROR (4)
    // passes.
    if (logLevel.getValue() >= twig.mMinLogLevel.getValue()) {
      StringBuilder sb = new StringBuilder();
      if (twig.mMaxStackEntries > 0) {
        StackTraceElement[] elements =
            Thread.currentThread().getStackTrace();

        // Frames 0 to 3 are skipped, and the trail runs from START down to index 4, so deeper
        // callers come first. With mMaxStackEntries 2 and 20 frames, START is min(5, 19) = 5,
        // giving frame 5 then frame 4.
        final int SIZE = elements.length;
        // Never start past the deepest frame of the stack.
        final int START = SIZE > 4
            ? Math.min(twig.mMaxStackEntries + 3, SIZE - 1)
            : SIZE - 1;
        // A stack of four frames or fewer is printed whole, from SIZE - 1 down to 0.
        final int END = SIZE > 4 ? 4 : 0;
        for (int i = START; i >= END; --i) {
          String end = "->";
          // A line number of 0 leaves the arrow bare, giving "Foo.bar->" instead of
          // "Foo.bar(42)->".
          if (elements[i].getLineNumber() != 0) {
            end = String.format("(%d)->", elements[i].getLineNumber());
          }

          String className;
          if (twig.mShowFullName) {
            className = elements[i].getClassName();
          } else {
            // Keeps only the simple name, so "a.b.Foo" becomes "Foo".
            String[] parts =
                elements[i].getClassName().split("\\.");
            if (parts.length == 0) {
              className = elements[i].getClassName();
            } else {
              className = parts[parts.length - 1];
            }
          }

          sb.append(className)
              .append(".")
              .append(elements[i].getMethodName())
              .append(end);
        }
        sb.append(" ").append(message);
      } else {
        sb.append(message);
      }

      twig.mLogger
          .log(new LogTuple(logLevel, tag, sb.toString()));
    }
  }

  public static class Builder {
    private Twig mTwig;

    public Builder() {
      // Each Builder configures its own Twig instance.
      mTwig = new Twig();
    }

    /**
     * A value of 0 or less turns the stack trail off.
     */
    public Builder setMaxStackEntries(int stackEntries) {
      mTwig.mMaxStackEntries = stackEntries;
      return this;
    }

    public Builder setLogger(AbsLogger logger) {
      mTwig.mLogger = logger;
      return this;
    }

    public Builder setMinimumLogLevel(LogLevel logLevel) {
      mTwig.mMinLogLevel = logLevel;
      return this;
    }

    public Builder showFullyQualifiedClassNames(boolean show) {
      mTwig.mShowFullName = show;
      return this;
    }

    /**
     * Replaces the shared instance as a whole, so settings from an earlier build are not carried
     * over.
     */
    public void build() {
      // Twig is ready for the logging
      // the instance is assigned here.
      Twig.sInstance = mTwig;
    }
  }

}
