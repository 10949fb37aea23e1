/*
 * Loads a validation rule file through ValidateGroup and checks the resulting Validate. testField
 * returns null when a value passes, otherwise the name of a failing rule. getForm and getField
 * expose the parsed attributes. Form and field names match regardless of case and surrounding
 * spaces, as ' User ' and 'Name' show. A group whose rule file is missing throws and keeps no
 * entry under that name.
 */
package brinorix.frame.validate;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.exception.ValidateException;
import brinorix.frame.validate.group.ValidateGroup;
import brinorix.frame.validate.inter.Validate;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ValidateTest {
	/**
	 * Name must be 2 to 4 lower-case letters. age is a number between 18 and 60, born is a
	 * yyyy-MM-dd date within a range, and nick is limited to 4 under charMode 1.
	 */
	static final String RULES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<validate>\n"
			+ " <form name=\" User \">\n"
			+ "  <field name=\"Name\" required=\"true\" regex=\"^[a-z]+$\" minLength=\"2\" maxLength=\"4\"/>\n"
			+ "  <field name=\"age\" format=\"number\" minRange=\"18\" maxRange=\"60\"/>\n"
			+ "  <field name=\"born\" format=\"yyyy-MM-dd\" minRange=\"2000-01-01\" maxRange=\"2009-12-31\"/>\n"
			+ "  <field name=\"nick\" maxLength=\"4\" charMode=\"1\"/>\n"
			+ " </form>\n</validate>\n";

	/** Writes the rules and loads them through ValidateGroup under the name "v". */
	public static Validate load(File dir) throws Exception {
		File file = new File(dir, "rules.xml");
		Files.write(file.toPath(), RULES.getBytes(StandardCharsets.UTF_8));
		Properties props = new Properties();
		// ValidateGroup takes the rule path from the key '<name>.validate.file', here
		// 'v.validate.file'.
		props.setProperty("v.validate.file", file.getPath());
		ValidateGroup group = new ValidateGroup();
		group.create("v", props);
		return group.get("v");
	}

	@Test
	void fieldsAnswerEachRule(@TempDir File dir) throws Exception {
		Validate validate = load(dir);
		assertNull(validate.testField("user", "name", "abc"));
		// An empty value fails required, 'Abc' fails the lower-case regex, and five letters exceed
		// the maximum length of 4.
		assertEquals("required", validate.testField("user", "name", ""));
		assertEquals("regex", validate.testField("user", "name", "Abc"));
		assertEquals("length", validate.testField("user", "name", "abcde"));
		assertNull(validate.testField("user", "age", "30"));
		assertEquals("range", validate.testField("user", "age", "61"));
		// A non-number or a wrongly formatted date fails as range rather than as format. An empty
		// value for a field that is not required passes.
		assertEquals("range", validate.testField("user", "age", "old"));
		assertNull(validate.testField("user", "age", ""));
		assertNull(validate.testField("user", "born", "2005-06-01"));
		assertEquals("range", validate.testField("user", "born", "1999-12-31"));
		assertEquals("range", validate.testField("user", "born", "2005/06/01"));
		assertNull(validate.testField("user", "nick", "abcd"));
		// Two Chinese characters exceed 4 under charMode 1, so each counts as more than two units.
		// 'abcd', at exactly 4, passes.
		assertEquals("length", validate.testField("user", "nick", "中文"));
		// A field the form does not define passes any value.
		assertNull(validate.testField("user", "missing", "x"));

		// Attributes are looked up by lower-case name, so minRange is read as 'minrange'.
		assertEquals("18", validate.getForm("user", "age", "minrange"));
		assertEquals("number", validate.getForm("user", "age").get("format"));
		assertEquals(4, validate.getForm("user").size());
		assertEquals(4, validate.getField("user", "name").getMaxLength());
		// close drops the loaded rules, so later lookups return null.
		validate.close();
		assertNull(validate.getForm("user"));
	}

	@Test
	void missingFileIsRefused() {
		Properties props = new Properties();
		props.setProperty("v.validate.file", "/no/such/rules.xml");
		ValidateGroup group = new ValidateGroup();
		assertThrows(ValidateException.class, () -> group.create("v", props));
		assertNull(group.get("v"));
	}
}
