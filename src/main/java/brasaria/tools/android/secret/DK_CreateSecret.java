/*
 * Both directions build a new DES cipher from the key's UTF-8 bytes. DESKeySpec uses only the
 * first eight bytes and throws on a shorter key, which ends in the catch as null. Encryption
 * writes each cipher byte as two upper-case hex digits. Decryption reads those pairs back, so a
 * trailing odd character is ignored and a pair that is not hex gives null.
 */
package brasaria.tools.android.secret;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a string key; the cipher text travels as upper-case hex.
 * Returns null when the data or key cannot be used.
 */
public class DK_CreateSecret {

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return c;
	}

	public static String EncryptByDESFromStringKey(String data, String key) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : out)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String DecryptByDESFromStringKey(String data, String key) {
		try {
			byte[] in = new byte[data.length() / 2];
			for (int i = 0; i < in.length; i++)
				in[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
