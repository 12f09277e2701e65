/*
 * Checks a file against an expected hex digest. verify rejects a missing or empty file, while
 * computeDigest streams the file in 1 KB chunks into a MessageDigest whose algorithm name is
 * strings[4]. digestHex converts the result to lowercase hex for a case-sensitive comparison. A
 * null or empty expected value makes verify return true without reading the file, and any read or
 * digest failure becomes an empty hash, which never matches.
 */
package cn.jpush.android.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileChecksum
{
  private static final String[] strings;

  static
  {
    // Decodes the obfuscated string constants
    String[] encoded = { "", "", "", "", "" };
    String[] decoded = new String[5];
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
          key = 58;
          break;
        case 1:
          key = 65;
          break;
        case 2:
          key = 9;
          break;
        case 3:
          key = 111;
          break;
        default:
          key = 122;
          break;
        }
        chars[pos] = ((char)(c ^ key));
      }
      while (length > ++pos);
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }

  public static boolean verify(String expectedHash, File file)
  {
    new StringBuilder(strings[3]).append(expectedHash).toString();
    Logger.debug();
    if ((expectedHash != null) && (!"".equals(expectedHash)))
    {
      // A missing file or a zero-length file fails even before hashing.
      if ((file.exists()) && (file.length() != 0L))
      {
        String calculatedHash = digestHex(file);
        new StringBuilder(strings[0]).append(calculatedHash).toString();
        Logger.debug();
        // The comparison is case-sensitive, and the computed hex is lowercase, so an uppercase
        // expected value never matches.
        if ((calculatedHash != null) && (!"".equals(calculatedHash)) && (calculatedHash.equals(expectedHash)))
        {
          Logger.debug();
          return true;
        }
        Logger.debug();
        return false;
      }
      return false;
    }
    // Nothing to compare against, so the file is accepted
    new StringBuilder(strings[1]).append(expectedHash).append(strings[2]).toString();
    Logger.debug();
    return true;
  }

  private static byte[] computeDigest(File file)
  {
    InputStream stream = null;
    MessageDigest messageDigest;
    try
    {
      stream = new FileInputStream(file);
      byte[] buffer = new byte[1024];
      messageDigest = MessageDigest.getInstance(strings[4]);
      int read;
      // Reads until the end-of-stream value -1; a zero-byte read adds nothing and the loop
      // continues.
      do
      {
        if ((read = stream.read(buffer)) > 0)
          messageDigest.update(buffer, 0, read);
      }
      while (read != -1);
    }
    catch (Exception e)
    {
      // Any failure, including an unknown algorithm name, returns null, which digestHex turns into
      // an empty string.
      Logger.error();
      return null;
    }
    finally
    {
      // A close failure also returns null and discards the digest already computed.
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          Logger.error();
          return null;
        }
      }
    }
    return messageDigest.digest();
  }

  private static String digestHex(File file)
  {
    byte[] digest = computeDigest(file);
    String hex = "";
    if ((digest != null) && (digest.length > 0))
    {
      for (int i = 0; i < digest.length; i++)
        hex = hex + Integer.toString((digest[i] & 0xFF) + 256, 16).substring(1);
    }
    return hex;
  }
}
