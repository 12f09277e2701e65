/*
 * Feeds a string to BaseTextReader through a StringReader, optionally with a second string.
 */
package app.download;

import java.io.StringReader;

public class StringTextReader extends BaseTextReader {
	public StringTextReader(String str) {
		super(new StringReader(str));
	}
        public StringTextReader(String str,String str2) {
		super(new StringReader(str), str2);
	}
}
