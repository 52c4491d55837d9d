package com.belbera.utility;

/**
 * Wrapper for log<type> to allow logging to be switched off conditionally.
 *
 */

public class Log {
  /**
   * Compile-time switch: while false, every method in this class does nothing. Set it to true to
   * forward calls to android.util.Log with the same tag and text.
   */
  static final boolean LOG = false;

  public static void i(String tag, String string) {
    //noinspection PointlessBooleanExpression
    if (LOG)
      android.util.Log.i(tag, string);
  }

  public static void e(String tag, String string) {
    //noinspection PointlessBooleanExpression
    if (LOG)
      android.util.Log.e(tag, string);
  }

  public static void d(String tag, String string) {
    //noinspection PointlessBooleanExpression
    if (LOG)
      android.util.Log.d(tag, string);
  }

  public static void v(String tag, String string) {
    //noinspection PointlessBooleanExpression
    if (LOG)
      android.util.Log.v(tag, string);
  }

  public static void w(String tag, String string) {
    //noinspection PointlessBooleanExpression
    if (LOG)
      android.util.Log.w(tag, string);
  }
}
