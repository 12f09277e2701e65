/*
 * A stopwatch that is active only when PushService.debugMode is on. The constructor records the
 * tag, message and start time, and logElapsed builds a message with the milliseconds elapsed and
 * then restarts the clock unless paused is set.
 */
package cn.jpush.android.cache;

import cn.jpush.android.service.PushService;

public final class ElapsedTimer
{
  private static final String[] strings;
  private boolean paused = false;
  private String tag;
  private String message;
  private long startTime;

  static
  {
    // Decodes the obfuscated string constants
    String[] encoded = { "", "", "" };
    String[] decoded = new String[3];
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
          key = 22;
          break;
        case 1:
          key = 2;
          break;
        case 2:
          key = 33;
          break;
        case 3:
          key = 31;
          break;
        default:
          key = 12;
          break;
        }
        chars[pos] = ((char)(c ^ key));
      }
      while (length > ++pos);
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }

  public ElapsedTimer(String tag, String message)
  {
    // If debugMode is off here but on later, startTime stays 0, and the elapsed value equals the
    // current epoch milliseconds.
    if (PushService.debugMode)
    {
      this.tag = tag;
      this.message = message;
      this.startTime = System.currentTimeMillis();
    }
  }

  public final void logElapsed()
  {
    if (PushService.debugMode)
    {
      String currentTag = this.tag;
      new StringBuilder(strings[0]).append(this.message).append(strings[1])
          .append(System.currentTimeMillis() - this.startTime).append(strings[2]).toString();
      Logger.debug();
      // Restarting makes each call measure the interval since the previous one: calls at 100 ms
      // and 250 ms after the start report 100, then 150.
      if (!this.paused)
        this.startTime = System.currentTimeMillis();
    }
  }
}
