/*
 * Hashes the UTF-8 bytes of the text and writes each of the 16 digest bytes as two hex digits, 32
 * characters in all; a null text ends in the catch and gives null.
 */
package brasaria.tools.android.secret;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 of a text as lower-case hex. */
public class DK_CreateMD5 {

	public static String Create_MD5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
