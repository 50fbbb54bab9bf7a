/*
 * Formats colour ints as text; %08X prints all 32 bits, negative ints included.
 */
package colorutil;

public final class ColorNames {

  private ColorNames() {
  }

  /**
   * Writes an ARGB colour as "#AARRGGBB", for example 0xFF00FF00 as "#FF00FF00".
   */
  public static String toColorString(int color) {
    return String.format("#%08X", color);
  }
}
