/*
 * Reads a validation rule file into memory and answers lookups and checks against it. load parses
 * the XML with dom4j and fills two tables in one pass: a nested form, field, attribute map and a
 * flat map keyed "form-field-attribute". The getForm overloads read those tables, getField turns
 * one field's attributes into a ValidateField, and testField runs that field's test on some
 * content. Every lookup returns null until load has filled the tables and again after close; names
 * are trimmed and lower-cased on load but lookups use the strings as given, so callers must pass
 * lower-case names.
 */
package brinorix.frame.validate.dom4j;

import brinorix.frame.exception.ValidateException;
import brinorix.frame.validate.inter.Field;
import brinorix.frame.validate.inter.Validate;
import brinorix.frame.validate.object.ValidateField;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 通过Dom4j读取XML格式的校验规则：form -> field -> 规则属性。
 */
public class Dom4jValidate implements Validate {

	/**
	 * 表单查询表（表单 -> 字段 -> 属性）。
	 */
	private Map<String, Map<String, Map<String, String>>> formTable = null;

	/**
	 * 字段属性查询表，键为"表单-字段-属性"。
	 */
	private Map<String, String> formFieldTable = null;

	public Map<String, Map<String, String>> getForm(String form) {
		if (formTable == null) {
			return null;
		}
		return formTable.get(form);
	}

	public Map<String, String> getForm(String form, String field) {
		Map<String, Map<String, String>> formMap = getForm(form);
		if (formMap == null) {
			return null;
		}
		return formMap.get(field);
	}

	/**
	 * One hash lookup in the flat table instead of two nested ones; form "login", field "user" and
	 * attribute "regex" give the key "login-user-regex".
	 */
	public String getForm(String form, String field, String name) {
		if (formFieldTable == null) {
			return null;
		}
		return formFieldTable.get(form + "-" + field + "-" + name);
	}

	/**
	 * Missing attributes arrive as null, or as 0 for the three numbers; required is true only for
	 * "true" in any letter case, so "yes" or "1" counts as not required.
	 */
	public Field getField(String form, String name) {
		Map<String, String> map = getForm(form, name);
		if (map == null) {
			return null;
		}
		Field field = new ValidateField();
		field.setName(name);
		field.setFormat(map.get("format"));
		field.setRegex(map.get("regex"));
		field.setRequired("true".equalsIgnoreCase(map.get("required")));
		field.setMinRange(map.get("minrange"));
		field.setMaxRange(map.get("maxrange"));
		field.setMinLength(toInt(map.get("minlength")));
		field.setMaxLength(toInt(map.get("maxlength")));
		field.setCharMode(toInt(map.get("charmode")));
		return field;
	}

	/**
	 * Returns null both for an unknown form or field and for content that passes, so a null result
	 * alone does not tell these apart.
	 */
	public String testField(String form, String name, String content) {
		Field field = getField(form, name);
		if (field == null) {
			return null;
		}
		return field.test(content);
	}

	public synchronized void load(String fileName) throws ValidateException {
		FileInputStream inputStream = null;
		try {
			// Fresh tables are made before the file is opened, so each load drops the rules of the
			// previous one, even when this load then fails.
			formTable = new HashMap<String, Map<String, Map<String, String>>>();
			formFieldTable = new HashMap<String, String>();
			inputStream = new FileInputStream(fileName);
			SAXReader saxReader = new SAXReader();
			// 不解析外部实体。
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = saxReader.read(inputStream);
			Element root = document.getRootElement();
			for (Iterator<?> i = root.elementIterator("form"); i.hasNext();) {
				Element node = (Element) i.next();
				// A form or field with no name attribute makes trim throw NullPointerException,
				// which the catch below turns into a ValidateException.
				String form = node.attributeValue("name").trim().toLowerCase();
				Map<String, Map<String, String>> formData = new HashMap<String, Map<String, String>>();
				for (Iterator<?> ii = node.elementIterator("field"); ii.hasNext();) {
					Element element = (Element) ii.next();
					String field = element.attributeValue("name").trim().toLowerCase();
					Map<String, String> fieldData = new HashMap<String, String>();
					// Every attribute is kept, name included; values are trimmed but, unlike
					// names, keep their letter case, so a regex is stored as written.
					for (Iterator<?> iii = element.attributeIterator(); iii.hasNext();) {
						Attribute attr = (Attribute) iii.next();
						String name = attr.getName().trim().toLowerCase();
						String value = attr.getValue().trim();
						fieldData.put(name, value);
						formFieldTable.put(form + "-" + field + "-" + name, value);
					}
					formData.put(field, fieldData);
				}
				formTable.put(form, formData);
			}
		} catch (Exception e) {
			throw new ValidateException(e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void close() throws ValidateException {
		formTable = null;
		formFieldTable = null;
	}

	/**
	 * Empty or absent gives 0, which for the two lengths means no limit; text that is not an
	 * integer throws NumberFormatException out of getField.
	 */
	private static int toInt(String value) {
		if (value == null || value.equals("")) {
			return 0;
		}
		return Integer.parseInt(value);
	}
}
