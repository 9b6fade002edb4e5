/*
 * Subclasses implement only log. Twig calls log directly with a tuple it has already built, while
 * these final helpers build the tuple with a fixed level. No level filtering happens at this
 * layer.
 */
package com.syvolix.twig.logger;

import com.syvolix.twig.LogLevel;
import com.syvolix.twig.LogTuple;

/**
 * Base class for loggers; the level helpers all delegate to {@link #log(LogTuple)}.
 */
public abstract class AbsLogger {
  public final void v(String tag, String message) {
    log(new LogTuple(LogLevel.VERBOSE, tag, message));
  }

  public final void i(String tag, String message) {
    log(new LogTuple(LogLevel.INFO, tag, message));
  }

  public final void d(String tag, String message) {
    log(new LogTuple(LogLevel.DEBUG, tag, message));
  }

  public final void w(String tag, String message) {
    log(new LogTuple(LogLevel.WARN, tag, message));
  }

  public final void e(String tag, String message) {
    log(new LogTuple(LogLevel.ERROR, tag, message));
  }

  public abstract void log(LogTuple tuple);
}
