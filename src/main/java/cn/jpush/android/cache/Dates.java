/*
 * Holds process-wide counters that any code can change, and a date string formatted once, when the
 * class is first loaded, from a pattern built in the static block.
 */
package cn.jpush.android.cache;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Dates
{
  public static String date;
  /**
   * Plain static fields with no synchronization, read and written directly by other classes.
   */
  public static int firstCounter = 0;
  public static int secondCounter = 0;
  public static int disconnectCount = 0;
  public static int restartCount = 0;
  private static final String dateFormat;

  static
  {
    // Decodes the obfuscated date pattern
    char[] chars = "".toCharArray();
    int length = chars.length;
    int pos = 0;
    do
    {
      char c = chars[pos];
      int key;
      switch (pos % 5)
      {
      case 0:
        key = 9;
        break;
      case 1:
        key = 111;
        break;
      case 2:
        key = 41;
        break;
      case 3:
        key = 75;
        break;
      default:
        key = 27;
        break;
      }
      chars[pos] = ((char)(c ^ key));
    }
    while (length > ++pos);
    dateFormat = new String(chars).intern();
    // Runs only at class initialization, so date keeps the load-time value for the life of the
    // process.
    date = new SimpleDateFormat(dateFormat).format(new Date());
  }
}
