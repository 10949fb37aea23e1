/*
 * Checks the shared resources: log groups writing by level and by charset, the XML language pack
 * with its placeholder replacement, licence reading, and ShareResource building every part from
 * one Properties object. Logs go to dated files in a temporary directory in a "level|message"
 * format. logLines reads those files back and drops any line without a '|'. putLog writes the log
 * keys under a name prefix. The language, validate, database and cache settings use the same
 * name-prefix style, some of them filled in by helpers from other test classes.
 */
package brinorix.frame.share;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.database.DBPoolTest;
import brinorix.frame.exception.LanguageException;
import brinorix.frame.licence.Licence;
import brinorix.frame.licence.LicenceVerify;
import brinorix.frame.log.group.LogGroup;
import brinorix.frame.log.inter.Log;
import brinorix.frame.resource.factory.LanguageFactory;
import brinorix.frame.resource.group.LanguageGroup;
import brinorix.frame.resource.inter.Language;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ShareResourceTest {
	/**
	 * Holds a form of two set entries and a list of two options. The names are capitalised so
	 * lookups can be checked as case-insensitive, and the body text carries spaces that are
	 * expected to be trimmed.
	 */
	static final String PACK = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<language>\n"
			+ " <form name=\"Server\">\n"
			+ "  <set name=\"Open\" value=\"open {0} on {1}\" tip=\"t\"/>\n"
			+ "  <set name=\"body\">  text body  </set>\n"
			+ " </form>\n"
			+ " <list name=\"color\">\n"
			+ "  <option name=\"red\" value=\"1\"/>\n"
			+ "  <option name=\"blue\" value=\"2\"/>\n"
			+ " </list>\n</language>\n";

	static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static List<String> logLines(File dir, String name) throws Exception {
		return logLines(dir, name, StandardCharsets.UTF_8);
	}

	static List<String> logLines(File dir, String name, java.nio.charset.Charset code) throws Exception {
		// A log file is named by its prefix, then today's date, then .log, so it must be read on
		// the same day it was written.
		File file = new File(dir, name + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		List<String> lines = Files.readAllLines(file.toPath(), code);
		// stack trace lines have no level mark
		lines.removeIf(line -> line.indexOf('|') < 0);
		return lines;
	}

	static void putLog(Properties props, String name, File dir, String level) {
		props.setProperty(name + ".log.file", dir.getPath() + "/");
		props.setProperty(name + ".log.level", level);
		props.setProperty(name + ".log.maxSzie", "1048576");
		props.setProperty(name + ".log.maxFile", "2");
		// The log4j pattern %p|%m%n writes the level, a bar and the message on each line, which is
		// the shape logLines and the assertions depend on.
		props.setProperty(name + ".log.format", "%p|%m%n");
	}

	@Test
	void logsWriteByTheirLevel(@TempDir File dir) throws Exception {
		Properties props = new Properties();
		// As the assertions below show, level 1 writes everything, level 3 writes warnings and
		// above, and level 0 writes nothing.
		putLog(props, "all", dir, "1");
		putLog(props, "warn", dir, "3");
		putLog(props, "off", dir, "0");
		LogGroup group = new LogGroup();
		for (String name : new String[] { "all", "warn", "off" }) {
			group.create(name, props);
			Log log = group.get(name);
			log.Info("i");
			log.Debug("d");
			log.Warn("w");
			log.Error(new IllegalStateException("e"));
			// input with Log.FATAL writes at that level directly.
			log.input(Log.FATAL, "f");
		}
		putLog(props, "gbk", dir, "1");
		// This log writes in GBK, so its file is read back with that charset.
		props.setProperty("gbk.log.code", "GBK");
		group.create("gbk", props);
		group.get("gbk").Warn("中文日志");
		group.close();
		// a closed log leaves no appender on its logger
		org.apache.log4j.Logger.getLogger("all").warn("after close");
		assertEquals(java.util.Arrays.asList("WARN|中文日志"), logLines(dir, "gbk", java.nio.charset.Charset.forName("GBK")));
		assertEquals(java.util.Arrays.asList("INFO|i", "DEBUG|d", "WARN|w", "ERROR|e", "FATAL|f"), logLines(dir, "all"));
		assertEquals(java.util.Arrays.asList("WARN|w", "ERROR|e", "FATAL|f"), logLines(dir, "warn"));
		assertTrue(logLines(dir, "off").isEmpty());
	}

	@Test
	void languagePackLookupsAndReplacements(@TempDir File dir) throws Exception {
		Language language = LanguageFactory.getDom4jLanguage();
		language.load(write(dir, "pack.xml", PACK).getPath());
		// Lookups ignore case: "server" and "open" find "Server" and "Open".
		assertEquals("open {0} on {1}", language.getForm("server", "open", "value"));
		assertEquals("t", language.getForm("server", "open").get("tip"));
		assertEquals(2, language.getForm("server").size());
		assertEquals("text body", language.getForm("server", "body", "value"));
		assertEquals(2, language.getList("color").size());
		assertEquals("2", language.getList("color", "blue").get("value"));
		assertEquals("1", language.getList("color", "red", "value"));
		// Each pair replaces its placeholder with a value. The single-pair form replaces only {0}
		// and leaves {1} as it is.
		assertEquals("open a on b", language.replaceLanguage("open {0} on {1}", new String[][] { { "{0}", "a" }, { "{1}", "b" } }));
		assertEquals("open x on {1}", language.replaceLanguage("open {0} on {1}", "{0}", "x"));
		// An empty template yields key:value.
		assertEquals("k:v", language.replaceLanguage("", "k", "v"));

		Properties props = new Properties();
		props.setProperty("zh.language.file", dir.getPath() + "/pack.xml");
		putLog(props, "lang", dir, "1");
		LanguageGroup group = new LanguageGroup();
		group.create("zh", props);
		LogGroup logs = new LogGroup();
		logs.create("lang", props);
		LanguageLog log = new LanguageLog();
		log.setLog(logs.get("lang"));
		log.setLanguage(group.get("zh"));
		// LanguageLog looks up server/open in the pack, fills in both placeholders and logs the
		// result at WARN.
		log.Warn("server", "open", new String[][] { { "{0}", "tcp" }, { "{1}", "9000" } });
		logs.close();
		assertEquals("WARN|open tcp on 9000", logLines(dir, "lang").get(0));

		// A file not in the pack's shape fails to load with LanguageException, and so does a file
		// that does not exist.
		props.setProperty("bad.language.file", write(dir, "bad.xml", "<l><form><set name=\"a\"/></form></l>").getPath());
		assertThrows(LanguageException.class, () -> group.create("bad", props));
		props.setProperty("none.language.file", dir.getPath() + "/none.xml");
		assertThrows(LanguageException.class, () -> group.create("none", props));
	}

	@Test
	void licenceStaysInForce(@TempDir File dir) throws Exception {
		// A missing file gives state 1. For the file below, the state is 6 when read without a
		// project and 7 when project "p" is given.
		assertEquals(1, LicenceVerify.read(null, dir.getPath() + "/missing.xml").getState());
		File file = write(dir, "licence.xml", "<licence><count value=\"2\"/><date value=\"2999-01-01\"/>"
				+ "<project value=\"p\"/><sign value=\"00\"/></licence>");
		Licence plain = LicenceVerify.read(null, file.getPath());
		assertEquals(6, plain.getState());
		assertEquals(2, plain.getCount());
		assertEquals(7, LicenceVerify.read("p", file.getPath()).getState());
	}

	@Test
	void shareResourceHandsOutEachPart(@TempDir File dir) throws Exception {
		write(dir, "pack.xml", PACK);
		Properties props = new Properties();
		props.setProperty("licence", write(dir, "licence.xml", "<licence><sign value=\"00\"/></licence>").getPath());
		props.setProperty("log", "main");
		props.setProperty("log.group", "main,audit");
		putLog(props, "main", dir, "2");
		putLog(props, "audit", dir, "1");
		props.setProperty("language", "zh");
		props.setProperty("zh.language.file", dir.getPath() + "/pack.xml");
		props.setProperty("validate.group", "v");
		// Writes rules.xml into dir using the validate test's helper.
		brinorix.frame.validate.ValidateTest.load(dir);
		props.setProperty("v.validate.file", dir.getPath() + "/rules.xml");
		// Two pools pointing at two databases, each identified by database name in the checks
		// below.
		props.setProperty("db.group", "a,b");
		DBPoolTest.put(props, "a", DBPoolTest.DB1);
		DBPoolTest.put(props, "b", DBPoolTest.DB2);
		props.setProperty("cache.group", "r");
		props.setProperty("r.cache.driver", "redis");
		props.setProperty("r.cache.host", brinorix.frame.cache.CacheTest.REDIS_HOST);
		props.setProperty("r.cache.port", brinorix.frame.cache.CacheTest.REDIS_PORT);

		ShareResource share = new ShareResource();
		java.io.PrintStream console = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		// Standard output is captured so the licence load message can be checked, and it is
		// restored in finally so later tests keep the console.
		System.setOut(new java.io.PrintStream(printed, true));
		try {
			share.init(props);
		} finally {
			System.setOut(console);
		}
		assertTrue(printed.toString().contains("Load license error:" + props.getProperty("licence") + ",sign is 00"), printed.toString());
		// Calling init a second time on the same object is allowed, and the "once" line below
		// still appears only once in main's log.
		share.init(props);
		assertFalse(share.isRegister());
		assertTrue(share.isConfig());
		share.initValidate(props);
		share.initDBPool(props);
		share.initCachePool(props);

		// Level 3 is written as WARN, matching the line checked at the end.
		share.log("main", 3, "once");
		share.getLog("audit").Info("audit line");
		assertEquals("text body", share.getLanguage("zh").getForm("server", "body", "value"));
		// An empty name fails the "required" rule for user/name.
		assertEquals("required", share.getValidate("v").testField("user", "name", ""));
		assertEquals(DBPoolTest.DB1, DBPoolTest.database(share.getDBPool("a")));
		assertEquals(DBPoolTest.DB2, DBPoolTest.database(share.getDBPool("b")));
		share.getCachePool("r").getCache().setString("share", "k", "v");
		assertEquals("v", share.getCachePool("r").getCache().getString("share", "k"));

		// Each pool kind is closed before the shared close, and the log files are read only after
		// everything is closed.
		share.closeValidate();
		share.closeDBPool();
		share.closeCachePool();
		share.close();
		assertEquals(1, logLines(dir, "main").stream().filter("WARN|once"::equals).count());
		assertEquals(1, logLines(dir, "audit").stream().filter("INFO|audit line"::equals).count());
		assertTrue(share.getLogFile().endsWith("/log/"));
	}
}
