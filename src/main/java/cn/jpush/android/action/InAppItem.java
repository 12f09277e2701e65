/*
 * Holds a title and content pair copied from a PushMessage's appKey and tag, plus a reference to a
 * second PushMessage, and compares items by that pair. A static block fills a two-entry string
 * table, and toString places those entries before the title and before the content.
 */
package cn.jpush.android.action;

import cn.jpush.android.cache.StringUtils;

public final class InAppItem
{
  /**
   * Two decoded labels: entry 0 goes before the title in toString, entry 1 before the content.
   */
  private static final String[] strings;
  final PushMessage message;
  /**
   * Copied from source.appKey, not from message, so the two PushMessage arguments may differ.
   */
  public String title;
  public String content;

  // Decodes the string table when the class is loaded.
  static
  {
    String[] decoded = new String[2];
    int index = 0;
    String encoded = "";
    int state = -1;
    while (true)
    {
      char[] chars;
      int length = (chars = encoded.toCharArray()).length;
      int pos = 0;
      do
      {
        char ch = chars[pos];
        int key;
        // The XOR key cycles with a period of five characters, so character 5 uses the same key as
        // character 0.
        switch (pos % 5)
        {
        case 0:
          key = 42;
          break;
        case 1:
          key = 77;
          break;
        case 2:
          key = 34;
          break;
        case 3:
          key = 33;
          break;
        default:
          key = 23;
          break;
        }
        chars[pos] = (char)(ch ^ key);
      } while (length > ++pos);
      String plain = new String(chars).intern();
      // State -1 stores the first entry in slot 0 and moves to slot 1; state 0 stores the last
      // entry and publishes the table.
      switch (state)
      {
      case 0:
        decoded[index] = plain;
        strings = decoded;
        break;
      default:
        decoded[index] = plain;
        index = 1;
        encoded = "";
        state = 0;
        continue;
      }
      break;
    }
  }

  public InAppItem(PushMessage message, PushMessage source)
  {
    this.message = message;
    this.title = source.appKey;
    this.content = source.tag;
  }

  @Override
  public final boolean equals(Object anObject)
  {
    boolean result = false;
    if (!(anObject instanceof InAppItem))
      return result;

    InAppItem ia = (InAppItem)anObject;

    // An empty title makes the item unequal to everything, even to itself.
    if (StringUtils.isEmpty(this.title) || StringUtils.isEmpty(ia.title)) {
      return false;
    }

    if (!StringUtils.equalsSafe(this.title, ia.title)) {
      return false;
    }

    // Two empty contents count as a match; one empty and one not leaves result false.
    if ((StringUtils.isEmpty(this.content)) && (StringUtils.isEmpty(ia.content))) {
      return true;
    }

    if ((!StringUtils.isEmpty(this.content)) && (!StringUtils.isEmpty(ia.content))) {
      if (StringUtils.equalsSafe(this.content, ia.content)) {
        result = true;
      } else {
        result = false;
      }
    }

    return result;
  }

  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder(strings[0]);
    builder.append(this.title);
    builder.append(strings[1]).append(this.content);
    return builder.toString();
  }
}
