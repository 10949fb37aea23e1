/*
 * Wraps JCA message digests and symmetric ciphers behind static helpers that report failures as
 * SecuritysException. Digests hash UTF-8 text and return hex. For the cipher path, getKey first
 * builds a Key, then encryption and decrypt run a Cipher named by the transformation string, with
 * the string overloads converting UTF-8 text to and from hex. For an AES/CBC transformation,
 * encryption prefixes the ciphertext with a length byte and the IV, and decrypt expects that same
 * layout; the DES and AES wrappers pass bare algorithm names and so never take that path.
 */
package brinorix.frame.security;

import brinorix.frame.exception.SecuritysException;
import brinorix.frame.util.ByteUtil;
import brinorix.frame.util.RandomUtil;

import java.security.Key;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 此类包含各种加密方法的数字摘要算法和加密算法及其秘钥。
 * 
 *
 */
public class SecurityUtil {

	public static final String AES = "AES";
	public static final String DES = "DES";
	public static final String DESede = "DESede";
	public static final String MD5 = "MD5";
	public static final String SHA1 = "SHA";
	public static final String SHA2_256 = "SHA-256";
	public static final String SHA2_384 = "SHA-384";
	public static final String SHA2_512 = "SHA-512";

	public static final String SHA1PRNG = "SHA1PRNG";

	public static Provider[] getProvider() {
		return Security.getProviders();
	}

	public static byte[] encryption(byte[] data, String algorithm) throws SecuritysException {
		byte[] bytes = null;
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			bytes = md.digest(data);
		} catch (Exception e) {
			throw new SecuritysException(e);
		}
		return bytes;
	}

	/**
	 * Text is hashed as UTF-8 and the digest is rendered as hex by ByteUtil; a null data string
	 * ends in SecuritysException.
	 */
	public static String encryption(String data, String algorithm) throws SecuritysException {
		String hex = null;
		try {
			byte[] bytes = encryption(data.getBytes("utf-8"), algorithm);
			if (bytes != null) {
				hex = ByteUtil.byteToHex(bytes);
			}
		} catch (Exception e) {
			throw new SecuritysException(e);
		}
		return hex;
	}

	/**
	 * AES/CBC 模式下生成 16 字节 IV，结果格式为 : IV长度(1字节) + IV + 密文
	 */
	public static byte[] encryption(Key key, byte[] data, String dataAlgorithm) throws SecuritysException {

		byte[] bytes = null;
		Cipher cipher = null;
		try {

			byte[] ivData = null;
			AlgorithmParameterSpec params = null;
			// Only a transformation whose first two parts are AES and CBC gets an IV; otherwise
			// params stays null when the Cipher is initialised.
			String[] split = dataAlgorithm.split("/");
			if (split.length >= 2) {
				if (split[0].equals(AES) && split[1].equals("CBC")) {
					ivData = new byte[16];
					// The IV is filled from the ASCII digit characters of two concatenated
					// RandomUtil values.
					byte[] randomDigits = (String.valueOf(RandomUtil.next(999999999)) + String.valueOf(RandomUtil.next(999999999))).getBytes();
					ByteUtil.copyByte(randomDigits, 0, ivData, 0, 16);
					params = new IvParameterSpec(ivData);
				}
			}
			cipher = Cipher.getInstance(dataAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, key, params);
			byte[] cipherData = cipher.doFinal(data);

			// Output layout example: a 16-byte IV and 32-byte ciphertext give 49 bytes, with byte
			// 0 holding 16, bytes 1 to 16 the IV and bytes 17 to 48 the ciphertext.
			if (ivData != null) {
				bytes = new byte[1 + ivData.length + cipherData.length];
				bytes[0] = (byte) (ivData.length & 0xFF);
				ByteUtil.copyByte(ivData, 0, bytes, 1, ivData.length);
				ByteUtil.copyByte(cipherData, 0, bytes, 1 + ivData.length, cipherData.length);
			} else {
				bytes = cipherData;
			}

		} catch (Exception e) {
			throw new SecuritysException(e);
		}
		return bytes;
	}

	public static byte[] decrypt(Key key, byte[] data, String dataAlgorithm) throws SecuritysException {
		byte[] bytes = null;
		Cipher cipher = null;
		try {

			byte[] cipherData = data;
			AlgorithmParameterSpec params = null;
			String[] split = dataAlgorithm.split("/");
			if (split.length >= 2) {
				if (split[0].equals(AES) && split[1].equals("CBC")) {
					// Reads the layout written by encryption: byte 0 gives the IV length, so for a
					// 49-byte input with 16 there, the IV is bytes 1 to 16 and the remaining 32
					// bytes are ciphertext.
					int length = (byte) (data[0] & 0xFF);
					byte[] ivData = new byte[length];
					ByteUtil.copyByte(data, 1, ivData, 0, ivData.length);
					cipherData = new byte[data.length - length - 1];
					ByteUtil.copyByte(data, 1 + length, cipherData, 0, cipherData.length);
					params = new IvParameterSpec(ivData);
				}
			}

			cipher = Cipher.getInstance(dataAlgorithm);
			cipher.init(Cipher.DECRYPT_MODE, key, params);
			bytes = cipher.doFinal(cipherData);

		} catch (Exception e) {
			// The stack trace prints here before the failure is wrapped, unlike in the other
			// methods.
			e.printStackTrace();
			throw new SecuritysException(e);
		}
		return bytes;
	}

	public static String encryption(Key key, String data, String dataAlgorithm) throws SecuritysException {
		String str = null;
		try {
			byte[] bytes = data.getBytes("utf-8");
			str = ByteUtil.byteToHex(encryption(key, bytes, dataAlgorithm));
		} catch (Exception e) {
			throw new SecuritysException(e);
		}
		return str;
	}

	/**
	 * Input must be the hex text produced by the string encryption overload; the decrypted bytes
	 * are decoded as UTF-8.
	 */
	public static String decrypt(Key key, String data, String dataAlgorithm) throws SecuritysException {
		String str = null;
		try {
			byte[] bytes = ByteUtil.hexToByte(data);
			str = new String(decrypt(key, bytes, dataAlgorithm), "utf-8");
		} catch (Exception e) {
			throw new SecuritysException(e);
		}
		return str;
	}

	/**
	 * @param keyPassword
	 *            使用 SHA1PRNG 时不定长；否则 DES 须 8 字节，AES 须 16 字节，DESede 须 24 字节
	 */
	public static Key getKey(String pngAlgorithm, String dataAlgorithm, String keyPassword) throws SecuritysException {

		// A null password or algorithm yields a null key rather than an exception.
		if (keyPassword == null || dataAlgorithm == null) {
			return null;
		}

		try {

			// With SHA1PRNG, the password bytes seed a SecureRandom that drives KeyGenerator, so
			// the password length is free and the key size is the generator's default.
			if (pngAlgorithm != null && pngAlgorithm.equals(SHA1PRNG)) {

				byte[] data = keyPassword.getBytes("ASCII");

				SecureRandom secureRandom = SecureRandom.getInstance(SHA1PRNG);
				secureRandom.setSeed(data);
				KeyGenerator kg = KeyGenerator.getInstance(dataAlgorithm);
				kg.init(secureRandom);
				return kg.generateKey();

			} else {

				// Otherwise the ASCII password bytes are the key itself; DES, AES and DESede
				// demand 8, 16 and 24 bytes and return null on any other length, while other
				// algorithms are not checked.
				byte[] data = keyPassword.getBytes("ASCII");
				String[] split = dataAlgorithm.split("/");
				if (split[0].equals(DES)) {
					if (data.length != 8) {
						return null;
					}
				} else if (split[0].equals(AES)) {
					if (data.length != 16) {
						return null;
					}
				} else if (split[0].equals(DESede)) {
					if (data.length != 24) {
						return null;
					}
				}

				// Only the part before the first slash names the key algorithm, so
				// AES/CBC/PKCS5Padding yields an AES key.
				return new SecretKeySpec(data, split[0]);
			}

		} catch (Exception e) {
			throw new SecuritysException(e);
		}

	}

	/**
	 * The DES and AES helpers below use the bare algorithm name, so their output carries no IV
	 * prefix.
	 */
	public static byte[] encryptionDES(Key key, byte[] data) throws SecuritysException {
		return encryption(key, data, DES);
	}

	public static byte[] decryptDES(Key key, byte[] data) throws SecuritysException {
		return decrypt(key, data, DES);
	}

	public static String encryptionDES(Key key, String data) throws SecuritysException {
		return encryption(key, data, DES);
	}

	public static String decryptDES(Key key, String data) throws SecuritysException {
		return decrypt(key, data, DES);
	}

	public static Key getDESKey(String keyPassword) throws SecuritysException {
		return getKey(null, DES, keyPassword);
	}

	public static byte[] encryptionAES(Key key, byte[] data) throws SecuritysException {
		return encryption(key, data, AES);
	}

	public static byte[] decryptAES(Key key, byte[] data) throws SecuritysException {
		return decrypt(key, data, AES);
	}

	public static String encryptionAES(Key key, String data) throws SecuritysException {
		return encryption(key, data, AES);
	}

	public static String decryptAES(Key key, String data) throws SecuritysException {
		return decrypt(key, data, AES);
	}

	public static Key getAESKey(String keyPassword) throws SecuritysException {
		return getKey(null, AES, keyPassword);
	}

	/**
	 * Hash helpers return the hex digest of the UTF-8 text; for example, encryptionSHA2_256
	 * renders 32 digest bytes as hex.
	 */
	public static String encryptionMD5(String data) throws SecuritysException {
		return encryption(data, MD5);
	}

	public static String encryptionSHA1(String data) throws SecuritysException {
		return encryption(data, SHA1);
	}

	public static String encryptionSHA2_256(String data) throws SecuritysException {
		return encryption(data, SHA2_256);
	}

	public static String encryptionSHA2_384(String data) throws SecuritysException {
		return encryption(data, SHA2_384);
	}

	public static String encryptionSHA2_512(String data) throws SecuritysException {
		return encryption(data, SHA2_512);
	}

}
