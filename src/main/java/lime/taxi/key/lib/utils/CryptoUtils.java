package lime.taxi.key.lib.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hash and cipher of the address base. The base comes as AES/CBC/PKCS5Padding: the first 16 bytes
 * are the IV, the rest the cipher text; the AES-128 key is the MD5 of the key string (UTF-8).
 */
public class CryptoUtils
{
	/**
	 * @return MD5 of the data as lower-case hex
	 */
	public static String calculateHashMD5(byte[] data)
	{
		StringBuilder res = new StringBuilder();
		for (byte b : md5(data))
			res.append(String.format("%02x", b & 0xff));
		return res.toString();
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(key.getBytes("UTF-8")), "AES"),
				new IvParameterSpec(Arrays.copyOf(data, 16)));
		return cipher.doFinal(data, 16, data.length - 16);
	}

	private static byte[] md5(byte[] data)
	{
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
