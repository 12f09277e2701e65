/*
 * Computes the exact length of a Base64 encoding, sizes the encoder's buffer to that length, runs
 * the encoder over the whole input in one final call, and turns the bytes into a String using the
 * charset name built once in the static block.
 */
package cn.jpush.android.cache;

import java.io.UnsupportedEncodingException;

public class Base64
{
  private static final String charsetName;

  static
  {
    // Decodes the obfuscated charset name
    char[] chars = "".toCharArray();
    int length = chars.length;
    int pos = 0;
    do
    {
      char c = chars[pos];
      int key;
      // Each character is XORed with one of five keys chosen by position modulo 5, so position 7
      // uses the same key as position 2.
      switch (pos % 5)
      {
      case 0:
        key = 3;
        break;
      case 1:
        key = 6;
        break;
      case 2:
        key = 45;
        break;
      case 3:
        key = 117;
        break;
      default:
        key = 17;
        break;
      }
      chars[pos] = ((char)(c ^ key));
    }
    while (length > ++pos);
    charsetName = new String(chars).intern();
  }

  private Base64()
  {
  }

  public static String encode(byte[] input, int flags)
  {
    try
    {
      int length = input.length;
      Base64Encoder encoder = new Base64Encoder(10, null);
      // Each full 3-byte group gives 4 characters; for example, 10 input bytes give 3 groups and
      // 12 characters before the remainder is counted.
      int outputSize = length / 3 * 4;
      if (encoder.doPadding)
      {
        // With padding, any remainder adds a whole 4-character block, so 10 bytes need 16
        // characters.
        if (length % 3 > 0)
          outputSize += 4;
      }
      else
      {
        // Without padding, 1 leftover byte gives 2 characters and 2 leftover bytes give 3.
        switch (length % 3)
        {
        case 1:
          outputSize += 2;
          break;
        case 2:
          outputSize += 3;
          break;
        default:
          break;
        }
      }
      // One line break (or CR/LF pair) per 57 input bytes
      if ((encoder.doNewline) && (length > 0))
        outputSize += (1 + (length - 1) / 57) * (encoder.doCr ? 2 : 1);
      // The buffer must be exactly this size, because the assertion below compares it with what
      // the encoder wrote; that check only runs when assertions are enabled.
      encoder.output = new byte[outputSize];
      encoder.process(input, 0, length, true);
      assert encoder.outputLength == outputSize;
      return new String(encoder.output, charsetName);
    }
    catch (UnsupportedEncodingException e)
    {
      // A missing charset is rethrown as an unchecked error, so callers never handle a checked
      // exception.
      throw new AssertionError(e);
    }
  }
}
