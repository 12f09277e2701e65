package app.download;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * How a book's activation code is kept in the database (BOOK_STATE.activationCode): Base64 of
 * its UTF-8 text; null stays null.
 */
public class ActivationCodeCodec {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String code) {
		// NO_WRAP keeps the code on one line without breaks. "AB" is stored as "QUI=".
		return code == null ? null : Base64.encodeToString(code.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String decode(String stored) {
		// The flags must match encode's. Text that is not valid Base64 throws
		// IllegalArgumentException.
		return stored == null ? null : new String(Base64.decode(stored, Base64.NO_WRAP), UTF8);
	}
}
