/*
 * Log levels, each pairing an ARGB color with a rank that Twig compares against its minimum; INFO
 * (2) ranks above DEBUG (1).
 */
package com.syvolix.twig;

public enum LogLevel {
  VERBOSE(0xFF000000, 0),
  INFO(0xFF226CBB, 2),
  DEBUG(0xFF39BB3A, 1),
  WARN(0xFFBBBA39, 3),
  ERROR(0xFFFF6B68, 4);

  private final int COLOR;
  private final int VALUE;

  private LogLevel(int color, int value) {
    this.COLOR = color;
    this.VALUE = value;
  }

  public int getColor() {
    return COLOR;
  }

  public int getValue() {
    return VALUE;
  }
}
