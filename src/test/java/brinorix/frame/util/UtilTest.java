/*
 * Covers the static helpers of the util, zip, file and score packages. These are gzip, driving
 * scores, map geometry and grid codes, time zones, byte and address conversion, ids and HTML
 * escaping, time formatting, properties files and a cross-process file lock, web request checks
 * and host facts. Most checks compare a single call with an expected value. The lock test starts a
 * second JVM. The web checks drive WebUtil through proxy servlet objects backed by maps.
 */
package brinorix.frame.util;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.file.FileManager;
import brinorix.frame.file.FileProcessLock;
import brinorix.frame.score.CWScoreUtil;
import brinorix.frame.zip.GZipUtil;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UtilTest {

	@Test
	void gzipFilesAndBytes(@TempDir File dir) throws Exception {
		byte[] data = "gzip gzip gzip 数据".getBytes(StandardCharsets.UTF_8);
		byte[] zipped = GZipUtil.zip(data);
		// 0x1F is the first byte of every gzip stream, so zip writes gzip format rather than raw
		// deflate.
		assertEquals(0x1F, zipped[0] & 0xFF);
		assertArrayEquals(data, GZipUtil.unzip(zipped));
		File source = new File(dir, "a.txt");
		Files.write(source.toPath(), data);
		GZipUtil.zip(source.getPath(), dir.getPath() + "/a.gz");
		GZipUtil.unzip(dir.getPath() + "/a.gz", dir.getPath() + "/b.txt");
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "b.txt").toPath()));
		// Called with only a path, zip returns the compressed bytes in memory instead of writing a
		// file.
		assertArrayEquals(data, GZipUtil.unzip(GZipUtil.zip(source.getPath())));
	}

	@Test
	void drivingScore() {
		// Either the first argument at 500 or the second at 60 is enough for valid; 499 and 59
		// together are refused.
		assertTrue(CWScoreUtil.valid(500, 0));
		assertTrue(CWScoreUtil.valid(0, 60));
		assertFalse(CWScoreUtil.valid(499, 59));
		// No events scores 100. One event of the first kind costs 3, and the array adds another 2.
		// Two events of the first kind give 95.68 rather than 94, so the penalties do not simply
		// add. Eight of the fourth kind bring the score down to 1.
		assertEquals(100, CWScoreUtil.score(0, 0, 0, 0, null, 600, 100), 0);
		assertEquals(97 - 2, CWScoreUtil.score(1, 0, 0, 0, new int[] { 1, 0, 0 }, 600, 100), 0);
		assertEquals(95.68, CWScoreUtil.score(2, 0, 0, 0, null, 600, 100), 0);
		assertEquals(1, CWScoreUtil.score(0, 0, 0, 8, null, 600, 100), 0);
	}

	@Test
	void geometryAndPositionCodes() {
		// vector projects the third point onto the segment from the first to the second. For (1,1)
		// on (0,0)-(2,0), index 0 is the ratio 0.5 and index 1 is about 111195, one degree in
		// metres. Index 2 is 1 here but 0 for the point (-1,0), which lies beyond the start.
		double[] projection = MathUtil.vector(new double[] { 0, 0 }, new double[] { 2, 0 }, new double[] { 1, 1 });
		assertEquals(0.5, projection[0], 1e-9);
		assertEquals(1, projection[2], 1e-9);
		assertEquals(111195, projection[1], 10);
		assertEquals(0, MathUtil.vector(new double[] { 0, 0 }, new double[] { 2, 0 }, new double[] { -1, 0 })[2], 0);
		// a point square beside an end, and a segment of no length, measure to that end
		assertEquals(111195, MathUtil.vector(new double[] { 0, 0 }, new double[] { 2, 0 }, new double[] { 0, 1 })[1], 10);
		assertEquals(111195, MathUtil.vector(new double[] { 0, 0 }, new double[] { 0, 0 }, new double[] { 0, 1 })[1], 10);
		// With true the distance is plane Euclidean: the 3-4-5 triangle gives 5.
		assertEquals(5, MathUtil.distance(new double[] { 0, 0 }, new double[] { 3, 4 }, true), 1e-9);
		// angle is a bearing in degrees clockwise from north: due east gives 90 and south-west
		// gives 225.
		assertEquals(90, MathUtil.angle(new double[] { 116, 39 }, new double[] { 117, 39 }), 1e-6);
		assertEquals(225, MathUtil.angle(new double[] { 0, 0 }, new double[] { -1, -1 }), 0.01);

		// A precision of 12 gives a 12-character key. The decoded point must come back within
		// 360/4096 degrees of longitude and 180/4096 of latitude.
		String key = PositionUtil.encode(116.39, 39.91, 12);
		assertEquals(12, key.length());
		double[] back = PositionUtil.decode(key, 12);
		assertEquals(116.39, back[0], 360.0 / 4096);
		assertEquals(39.91, back[1], 180.0 / 4096);
		// Radius 1 returns the cell itself and its eight neighbours. For '000' only four are
		// returned, so cells past the grid edge are left out.
		List<String> around = PositionUtil.traversal(key, 1);
		assertEquals(9, around.size());
		assertTrue(around.contains(key));
		assertEquals(4, PositionUtil.traversal("000", 1).size());
	}

	@Test
	void zoneRulesAndDefault() {
		// The digits after 'utc+' give the offset: 0100000 is one hour and 0800000 is eight. The
		// one-hour zone gains an hour in summer, while the eight-hour zone stays fixed.
		TimeZone zone = ZoneUtil.getTimeZone("utc+0100000");
		assertEquals(3600000, zone.getRawOffset());
		assertEquals(7200000, zone.getOffset(1783000000000L)); // July 2026
		assertEquals(3600000, zone.getOffset(1767500000000L)); // January 2026
		assertEquals(8 * 3600000, ZoneUtil.getTimeZone("utc+0800000").getOffset(1783000000000L));
		assertNull(ZoneUtil.getTimeZone("no-such-zone"));
		// The JVM default zone is shared by every test, so it is restored in finally.
		TimeZone old = TimeZone.getDefault();
		try {
			assertTrue(ZoneUtil.setDefault("utc+0800000"));
			assertEquals(8 * 3600000, TimeZone.getDefault().getRawOffset());
			assertFalse(ZoneUtil.setDefault("no-such-zone"));
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	void bytesAddressesIdsAndStrings() throws Exception {
		// 258 in two bytes is 0x01 0x02, high byte first. The flag selects signed reading, so
		// 0xFFFF is -1 when signed and 65535 when unsigned.
		assertArrayEquals(new byte[] { 1, 2 }, ByteUtil.integerToByte(258, 2));
		assertEquals(-1, ByteUtil.byteToInteger(true, new byte[] { (byte) 0xFF, (byte) 0xFF }));
		assertEquals(65535, ByteUtil.byteToInteger(false, new byte[] { (byte) 0xFF, (byte) 0xFF }));
		assertEquals("01FF", ByteUtil.byteToHex(new byte[] { 1, (byte) 0xFF }));
		assertArrayEquals(new byte[] { 1, (byte) 0xFF }, ByteUtil.hexToByte("01ff"));
		// BCD packs two digits per byte, so the odd-length '123' gets a leading zero nibble: 0x01
		// 0x23.
		assertArrayEquals(new byte[] { 1, 0x23 }, ByteUtil.stringToBcd("123"));
		assertEquals("123", ByteUtil.bcdToString(new byte[] { 1, 0x23 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, ByteUtil.mergeByte(new byte[] { 1 }, new byte[] { 2, 3 }));

		// getString writes the address as a 16-byte IPv4-mapped IPv6 value in hex, followed by the
		// port; 8080 is 1F90.
		assertEquals("00000000000000000000FFFF7F000001" + "1F90", IPUtil.getString("127.0.0.1", 8080));
		// getIp and getPort each convert both ways, so nesting them gives back the input. IPv6
		// returns in full, uncompressed form.
		assertEquals("127.0.0.1", IPUtil.getIp(IPUtil.getIp("127.0.0.1")));
		assertEquals("0:0:0:0:0:0:0:1", IPUtil.getIp(IPUtil.getIp("::1")));
		assertEquals(8080, IPUtil.getPort(IPUtil.getPort(8080)));
		assertTrue(IPUtil.isIPV6("::1") && IPUtil.isIPV4("10.0.0.1") && !IPUtil.isIPV4("::1"));

		// The string argument appears at the start of get32's result and at the end of get36's.
		// With true, get32 gives upper-case hex.
		assertEquals(22, UUIDUtil.get22(null, true).length());
		assertTrue(UUIDUtil.get32("x-", true).matches("x-[0-9A-F]{32}"));
		assertTrue(UUIDUtil.get36("-y", false).endsWith("-y"));
		// ruleIn trims the text, turns <, >, the double quote and & into entities, and doubles a
		// single quote. ruleOut reverses this. Already escaped text survives a round trip because
		// its ampersands are escaped again.
		assertEquals("a&lt;b&gt; &quot;c&quot; &amp; ''", StringUtil.ruleIn(" a<b> \"c\" & ' "));
		assertEquals("a<b> \"c\" & '", StringUtil.ruleOut("a&lt;b&gt; &quot;c&quot; &amp; ''"));
		assertEquals("a &lt; b x&quot;", StringUtil.ruleOut(StringUtil.ruleIn("a &lt; b x&quot;")));
		int value = RandomUtil.next(10);
		assertTrue(value >= 0 && value < 10);
		assertTrue(ClassUtil.getObjectClass("java.util.ArrayList") instanceof java.util.ArrayList);
		// getObjectClass instantiates a class by its name; an empty name yields null.
		assertNull(ClassUtil.getObjectClass(""));
	}

	@Test
	void timeFormatting() throws Exception {
		TimeZone utc = TimeZone.getTimeZone("UTC");
		// 86400000 ms is exactly one day after the epoch. In GMT+8 that instant reads as 08:00,
		// and parsing that text back gives the same millis.
		assertEquals("1970-01-02 00:00:00", TimeUtil.changeTimeInMillis(86400000L, "yyyy-MM-dd HH:mm:ss", utc));
		assertEquals(86400000L, TimeUtil.changeTimeInMillis("1970-01-02 08:00:00", "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8")));
		assertTrue(TimeUtil.getLocalTime("yyyy").matches("\\d{4}"));
	}

	@Test
	void filesAndProcessLock(@TempDir File dir) throws Exception {
		File props = new File(dir, "a.properties");
		Files.write(props.toPath(), "k=v\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("v", FileManager.getProperties(props.getPath()).getProperty("k"));
		assertTrue(FileManager.mkdir(dir.getPath() + "/sub"));
		assertTrue(FileManager.isExist(dir.getPath() + "/sub") && !FileManager.isFile(dir.getPath() + "/sub"));
		assertTrue(FileManager.delete(dir.getPath() + "/sub"));
		assertTrue(FileManager.getAddress(UtilTest.class).endsWith("/target/"));

		// The run folder does not exist yet in the fresh temp directory, so init succeeds only if
		// it creates the parent.
		String lock = dir.getPath() + "/run/app.lock";
		FileProcessLock first = new FileProcessLock(lock);
		assertTrue(first.init());
		// the file is read only in the other process: closing any channel on it here would drop our lock
		Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				LockMain.class.getName(), lock).start();
		BufferedReader answer = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8));
		// The child cannot take the lock, so it prints false and the file text. The file holds a
		// TIME entry and this process's PID on separate lines, joined here with '|'.
		String refused = answer.readLine();
		assertTrue(refused.startsWith("false TIME:") && refused.endsWith("|PID:" + SystemUtil.getProcessId()), refused);
		first.close();
		// The newline ends the child's wait on System.in. It is sent only after this process
		// closes its lock, so the child's second init succeeds.
		other.getOutputStream().write('\n');
		other.getOutputStream().flush();
		assertEquals("true", answer.readLine());
		assertEquals(0, other.waitFor());
		// once closed, the old lock is gone: a second init is refused while another holder has the file
		FileProcessLock second = new FileProcessLock(lock);
		assertTrue(second.init());
		assertFalse(first.init());
		second.close();
		first.close();
	}

	/** Another process: tries the lock, shows the file, and tries again once told the lock is free. */
	public static class LockMain {
		public static void main(String[] args) throws Exception {
			FileProcessLock lock = new FileProcessLock(args[0]);
			boolean got = lock.init();
			System.out.println(got + " " + new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8).replace("\r\n", "|"));
			// Blocks until the parent writes a line, which it does only after closing its own
			// lock.
			System.in.read();
			System.out.println(lock.init());
			lock.close();
		}
	}

	/** A request or response answering from a map, as a servlet container would. */
	@SuppressWarnings("unchecked")
	static <T> T servlet(Class<T> type, Map<String, Object> values) {
		// Calls are routed by method name. add and set calls store their last argument under the
		// name, or under 'name:first argument' when there are two arguments, and return null.
		// Every other call looks up the name, with ':header' appended for getHeader, so unset keys
		// answer null.
		return (T) Proxy.newProxyInstance(UtilTest.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			String key = method.getName() + (args != null && args.length > 0 && method.getName().equals("getHeader") ? ":" + args[0] : "");
			if (method.getName().startsWith("add") || method.getName().startsWith("set")) {
				if (args.length == 2) {
					values.put(method.getName() + ":" + args[0], args[1]);
				} else {
					values.put(method.getName(), args[0]);
				}
				return null;
			}
			return values.get(key);
		});
	}

	@Test
	void webChecks() {
		// isCss is false for markup, whether raw or percent-encoded, and true for plain text even
		// with a lone '<'. setCss returns the given fallback for a value that fails.
		assertFalse(WebUtil.isCss("a<script>b"));
		assertFalse(WebUtil.isCss("%3Cimg%3E"));
		assertTrue(WebUtil.isCss("a < b"));
		assertEquals("safe", WebUtil.setCss("<b>", "safe"));

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("getRequestURL", new StringBuffer("https://site.example:8443/app/page"));
		values.put("getRequestURI", "/app/page");
		values.put("getRemoteAddr", "10.1.2.3");
		values.put("getHeader:Referer", "https://site.example:8443/app/form");
		HttpServletRequest request = servlet(HttpServletRequest.class, values);
		assertTrue(WebUtil.isRequestHttps(request));
		// isRequestForgery is true when the Referer has the request URL's host. Below it is false
		// for another host, including one that only begins with the request's host name.
		assertTrue(WebUtil.isRequestForgery(request));
		assertEquals("10.1.2.3", WebUtil.getRequestAddress(request));
		// 'unknown' in x-forwarded-for is passed over for x-real-ip. A header value that is not an
		// address, such as markup, falls back to getRemoteAddr.
		values.put("getHeader:x-forwarded-for", "unknown");
		values.put("getHeader:x-real-ip", "192.168.0.9");
		assertEquals("192.168.0.9", WebUtil.getRequestAddress(request));
		values.put("getHeader:x-real-ip", "<script>");
		assertEquals("10.1.2.3", WebUtil.getRequestAddress(request));
		values.put("getHeader:Referer", "https://other.example/x");
		assertFalse(WebUtil.isRequestForgery(request));
		values.put("getHeader:Referer", "http://evil.test/");
		values.put("getRequestURL", new StringBuffer("http://app.example/"));
		values.put("getRequestURI", "/");
		assertFalse(WebUtil.isRequestForgery(request));
		values.put("getHeader:Referer", "http://app.example.evil.test/");
		assertFalse(WebUtil.isRequestForgery(request));
		values.put("getHeader:Referer", "http://evil.test/");

		Map<String, Object> headers = new HashMap<String, Object>();
		// With the three nulls, setCross echoes the Referer's origin without its path and allows
		// GET,POST. 60 becomes Max-Age, and true allows credentials.
		WebUtil.setCross(request, servlet(HttpServletResponse.class, headers), null, null, null, 60, true);
		assertEquals("http://evil.test", headers.get("addHeader:Access-Control-Allow-Origin"));
		assertEquals("GET,POST", headers.get("addHeader:Access-Control-Allow-Methods"));
		assertEquals("true", headers.get("addHeader:Access-Control-Allow-Credentials"));
		assertEquals("60", headers.get("addHeader:Access-Control-Max-Age"));

		Map<String, Object> session = new HashMap<String, Object>();
		// Minutes become seconds: 30 is stored as 1800. A null session gives false.
		assertTrue(WebUtil.setSessionTimeout(servlet(HttpSession.class, session), 30));
		assertEquals(1800, session.get("setMaxInactiveInterval"));
		assertFalse(WebUtil.setSessionTimeout(null, 30));
	}

	@Test
	void systemFacts() {
		// These checks depend on the host: they expect Linux, a loopback address and a thread
		// named main.
		assertEquals(String.valueOf(ProcessHandle.current().pid()), SystemUtil.getProcessId());
		assertTrue(SystemUtil.getOS().toLowerCase().contains("linux"));
		assertTrue(SystemUtil.getNetworkAddress().contains("127.0.0.1"));
		assertTrue(Arrays.stream(SystemUtil.getThreadName()).anyMatch(name -> name != null && name.startsWith("main")));
		// Each MAC must be twelve upper-case hex digits with no separators; an empty list passes.
		for (String mac : MacUtil.getMacSerial()) {
			assertTrue(mac.matches("[0-9A-F]{12}"), mac);
		}
		assertNotNull(CpuUtil.getCpuSerial());
	}
}
