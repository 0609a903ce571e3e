package app.analytics;

/**
 * Converts a boolean to 1 (true) or 0 (false). This can be statically imported
 * e.g.
 *      BoolToInt.toInt(someValue)
 */
public final class BoolToInt {
  /**
   * toInt(true) is 1, toInt(false) is 0.
   */
  public static final int toInt(boolean b) {
    return b ? 1 : 0;
  }
}
