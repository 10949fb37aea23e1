/*
 * Checks the interactive encryption program by feeding it typed lines on standard input and
 * reading back what it prints. It also checks SecurityUtil's digest, key and cipher helpers
 * directly.
 */
package brinorix.frame.security;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.exception.SecuritysException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import org.junit.jupiter.api.Test;

public class SecurityTest {

	/** Runs the program with the typed lines and gives what it printed. */
	static String run(String typed) throws Exception {
		// The standard streams are swapped only for this run and restored in finally, so a failure
		// inside main still leaves the console in place.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(typed.getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			SecurityCommand.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	void programEncryptsAndDecryptsTypedText() throws Exception {
		// The typed lines are choice 2, the key, the text and choice 1. The ciphertext is then cut
		// from just after its printed label to the end of that line.
		String printed = run("2\n1234567890abcdef\n你好 text\n1\n");
		int at = printed.indexOf("密文：") + 3;
		String hex = printed.substring(at, printed.indexOf('\n', at)).trim();
		// "你好 text" is 6 + 1 + 4 = 11 UTF-8 bytes, which pad to one 16-byte block, printed as 32
		// upper-case hex digits.
		assertTrue(hex.matches("[0-9A-F]{32}"), printed);

		// A second run decrypts that hex, then tries an empty text and then a key that is too
		// short, and exits. Each expected message is checked below.
		printed = run("0\n3\n1234567890abcdef\n" + hex + "\n2\n1234567890abcdef\n\n2\nshort\nx\n1\n");
		assertTrue(printed.contains("明文：你好 text"), printed);
		assertTrue(printed.contains("明文不能为空"), printed);
		assertTrue(printed.contains("加密失败："), printed);
		assertTrue(printed.trim().endsWith("已退出"), printed);
	}

	@Test
	void digestsAndKeys() throws Exception {
		// Known digests of "abc", as upper-case hex.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", SecurityUtil.encryptionMD5("abc"));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", SecurityUtil.encryptionSHA1("abc"));
		assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", SecurityUtil.encryptionSHA2_256("abc"));
		// SHA-384 and SHA-512 produce 48 and 64 bytes, which print as 96 and 128 hex digits.
		assertEquals(96, SecurityUtil.encryptionSHA2_384("abc").length());
		assertEquals(128, SecurityUtil.encryptionSHA2_512("abc").length());

		Key des = SecurityUtil.getDESKey("12345678");
		assertEquals("plain", SecurityUtil.decryptDES(des, SecurityUtil.encryptionDES(des, "plain")));
		Key desede = SecurityUtil.getKey(null, SecurityUtil.DESede, "123456789012345678901234");
		assertEquals("plain", SecurityUtil.decrypt(desede, SecurityUtil.encryption(desede, "plain", "DESede"), "DESede"));
		// With SHA1PRNG the text only seeds a generator, so a text of any length yields a 16-byte
		// AES key.
		Key seeded = SecurityUtil.getKey(SecurityUtil.SHA1PRNG, SecurityUtil.AES, "any length at all");
		assertEquals(16, seeded.getEncoded().length);
		// A key text of the wrong length gives null instead of throwing. Encrypting with that null
		// key then throws SecuritysException.
		assertNull(SecurityUtil.getDESKey("1234567"));
		assertNull(SecurityUtil.getAESKey("short"));
		assertThrows(SecuritysException.class, () -> SecurityUtil.encryptionAES(SecurityUtil.getAESKey("short"), "x"));

		Key aes = SecurityUtil.getAESKey("1234567890abcdef");
		byte[] data = "cbc data".getBytes(StandardCharsets.UTF_8);
		byte[] sealed = SecurityUtil.encryption(aes, data, "AES/CBC/PKCS5Padding");
		// The output is 1 + 16 + 16 bytes: a leading byte equal to 16, then 16 more bytes, then
		// the 8 data bytes padded to one block.
		assertEquals(16, sealed[0]);
		assertEquals(1 + 16 + 16, sealed.length);
		assertArrayEquals(data, SecurityUtil.decrypt(aes, sealed, "AES/CBC/PKCS5Padding"));
		assertArrayEquals(data, SecurityUtil.decryptAES(aes, SecurityUtil.encryptionAES(aes, data)));
		// Decrypting with a different key is expected to fail with SecuritysException.
		assertThrows(SecuritysException.class, () -> SecurityUtil.decryptAES(SecurityUtil.getAESKey("fedcba0987654321"), SecurityUtil.encryptionAES(aes, data)));
	}
}
