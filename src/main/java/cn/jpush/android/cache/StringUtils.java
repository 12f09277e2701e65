/*
 * Null-tolerant string checks, and a hex digest of a string's bytes that uses the algorithm named
 * by strings[0] and takes its digit characters from strings[1].
 */
package cn.jpush.android.cache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils
{
  private static final String[] strings;
  private static String hexDigits;

  static
  {
    // Decodes the obfuscated string constants
    String[] encoded = { "", "" };
    String[] decoded = new String[2];
    for (int index = 0; index < encoded.length; index++)
    {
      char[] chars = encoded[index].toCharArray();
      int length = chars.length;
      int pos = 0;
      do
      {
        char c = chars[pos];
        int key;
        switch (pos % 5)
        {
        case 0:
          key = 107;
          break;
        case 1:
          key = 50;
          break;
        case 2:
          key = 60;
          break;
        case 3:
          key = 8;
          break;
        default:
          key = 63;
          break;
        }
        chars[pos] = ((char)(c ^ key));
      }
      while (length > ++pos);
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
    hexDigits = strings[1];
  }

  /**
   * Returns false if either argument is null, including when both are null.
   */
  public static boolean equalsSafe(String first, String second)
  {
    return (first != null) && (second != null) && (first.equals(second));
  }

  public static boolean isEmpty(String value)
  {
    // Whitespace-only strings count as empty, because trim removes every character at or below
    // U+0020.
    return (value == null) || (value.length() == 0) || (value.trim().length() == 0);
  }

  public static String md5Hex(String value)
  {
    // Null or empty input returns null, not an empty string.
    if ((value != null) && (!"".equals(value)))
    {
      try
      {
        MessageDigest messageDigest = MessageDigest.getInstance(strings[0]);
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that setting.
        messageDigest.update(value.getBytes());
        byte[] digest = messageDigest.digest();
        if (digest == null)
          return "";
        StringBuffer buffer = new StringBuffer(2 * digest.length);
        for (int i = 0; i < digest.length; i++)
        {
          // The signed shift sign-extends, and the mask keeps 0 to 15; byte 0xAB (-85) shifts to
          // -6, which masks to 10, while its low nibble is 11, and each value indexes the digit
          // string.
          buffer.append(strings[1].charAt((0xF & digest[i] >> 4)));
          buffer.append(strings[1].charAt((0xF & digest[i])));
        }
        return buffer.toString();
      }
      catch (NoSuchAlgorithmException e)
      {
        return null;
      }
    }
    return null;
  }
}
