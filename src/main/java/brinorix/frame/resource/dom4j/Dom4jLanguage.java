/*
 * Loads an XML language file into lookup tables and answers text lookups for forms and drop-down
 * lists, plus placeholder substitution in text. load parses the file through initData: each form
 * element becomes nested maps of its set children's attributes, each list element an ordered list
 * of its option children's attributes, and every attribute is also stored under a flat
 * hyphen-joined key. All getters return null until load has run and again after close. Key names
 * are trimmed and lowercased at load, so lookups must pass lowercase names.
 */
package brinorix.frame.resource.dom4j;

import brinorix.frame.exception.LanguageException;
import brinorix.frame.resource.inter.Language;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 通过Dom4j访问XML格式的语言包。 
 * Dom4jLanguage access the language package  using the Dom4j  with XML structure. 
 */
public class Dom4jLanguage implements Language {
	
	/**
	 * 表单查询表（表单 -> 设置项 -> 属性）。
	 *  Query table of the forms (form -> set -> attributes). 
	 */
	private Map<String, Map<String, Map<String, String>>> formTable = null;
	
	/**
	 * 表单属性查询表，键为"表单-设置项-属性"。
	 *  Query table of the form attributes, keyed by "form-set-field". 
	 */
	private Map<String, String> formFieldTable = null;
	
	/**
	 * 下拉框查询表。
	 *  Query table showing the  drop-down boxes.. 
	 */
	private Map<String, List<Map<String, String>>> listTable = null;
	
	/**
	 * 下拉框选项属性查询表，键为"下拉框-选项-属性"。
	 *  Query table of the option attributes in drop-down boxes, keyed by "list-option-field". 
	 */
	private Map<String, String> listFieldTable = null;

	/**
	 * Replaces every occurrence of sourceValue with newValue, writing the word null for a null
	 * newValue; e.g. ("Found {0} rows", "{0}", "5") gives "Found 5 rows". An empty or null value
	 * yields the pair itself, such as "{0}:5".
	 */
	public String replaceLanguage(String value, String sourceValue,
								  String newValue) {
		if (sourceValue == null) {
			return value;
		} else {
			String str = value;

			if (str == null || str.equals("")) {
				str = sourceValue + ":" + newValue;
			} else {
				if (newValue == null) {
					str = str.replace(sourceValue, "null");
				} else {
					str = str.replace(sourceValue, newValue);
				}
			}
			return str;
		}		
	}

	/**
	 * Applies each row as a placeholder and replacement pair in array order, so a later row also
	 * sees text produced by an earlier one; rows with a null placeholder are skipped. An empty or
	 * null value instead yields all pairs joined, e.g. {{"a","1"},{"b","2"}} gives "a:1,b:2".
	 */
	public String replaceLanguage(String value, String[][] replace) {
		if (replace == null) {
			return value;
		} else {
			String str = value;

			if (str == null || str.equals("")) {
				StringBuffer buffer = new StringBuffer();

				for (int i=0; i < replace.length; i++) {
					buffer.append(",").append(replace[i][0]).append(":").append(replace[i][1]);
				}
				// Drops the comma written before the first pair.
				str = buffer.substring(1);
			} else {
				for (int i=0; i < replace.length; i++) {
					if (replace[i][0] == null) {
						continue;
					} else {
						if (replace[i][1] == null) {
							str = str.replace(replace[i][0], "null");
						} else {
							str = str.replace(replace[i][0], replace[i][1]);
						}
					}
				}
			}
			return str;
		}		
	}

	public Map<String, Map<String, String>> getForm(String form) {
		if (formTable == null) {
			return null;
		} else {
			Map<String, Map<String, String>> formMap = formTable.get(form);

			return formMap;
		}
	}

	public Map<String, String> getForm(String form, String set) {
		Map<String, Map<String, String>> formMap = getForm(form);

		if (formMap == null) {
			return null;
		} else {
			Map<String, String> setMap = formMap.get(set);

			return setMap;
		}
	}

	public String getForm(String form, String set, String field) {
		if (formFieldTable == null) {
			return null;
		} else {
			// For unique names this matches getForm(form, set).get(field); e.g. form login, set
			// title, field value is stored under "login-title-value".
			return formFieldTable.get(form + "-" + set + "-" + field);
		}
	}

	public List<Map<String, String>> getList(String list) {
		if (listTable == null) {
			return null;
		} else {
			List<Map<String, String>> optionData = listTable.get(list);
			
			return optionData;
		}
	}

	public Map<String, String> getList(String list, String option) {
		List<Map<String, String>> optionData = getList(list);
		
		if (optionData == null) {
			return null;
		} else {
			Map<String, String> temp = null;
			Map<String, String> map = null;
			
			// The loop does not stop at a match, so when several options share a name the last one
			// is returned. The name value is stored trimmed but not lowercased, so the comparison
			// is exact.
			for (int i=0; i < optionData.size(); i++) {
				temp = optionData.get(i);
				
				if (temp == null) {
					continue;
				} else {
					if (temp.get("name").equals(option)) {
						map = optionData.get(i);
					} else {
						continue;
					}
				}
			}
			
			return map;
		}
	}

	public String getList(String list, String option, String field) {
		if (listFieldTable == null) {
			return null;
		} else {
			// Here the option part of the key is lowercased at load, unlike the name value
			// compared in getList(list, option).
			return listFieldTable.get(list + "-" + option + "-" + field);
		}
	}

	public synchronized void load(String fileName) throws LanguageException {
		initData(fileName);		
	}

	public void close() throws LanguageException {
		closeTable();		
	}

	/**
	 * Existing maps are reused and emptied, so a new load replaces all earlier content; as this
	 * runs before the file is opened, a failed load leaves the tables empty or partly filled.
	 */
	private void initTable() {
		if (formTable == null) {
			formTable = new HashMap<String, Map<String, Map<String, String>>>();
		}
		formTable.clear();
		if (formFieldTable == null) {
			formFieldTable = new HashMap<String, String>();
		}
		formFieldTable.clear();
		if (listTable == null) {
			listTable = new HashMap<String, List<Map<String, String>>>();
		}
		listTable.clear();
		if (listFieldTable == null) {
			listFieldTable = new HashMap<String, String>();
		}
		listFieldTable.clear();
	}

	
	/**
	 * Tables become null rather than empty, so every getter returns null until the next load.
	 */
	private void closeTable() {
		if (formTable != null) {
			formTable.clear();
		}
		formTable = null;
		if (formFieldTable != null) {
			formFieldTable.clear();
		}
		formFieldTable = null;
		if (listTable != null) {
			listTable.clear();
		}
		listTable = null;
		if (listFieldTable != null) {
			listFieldTable.clear();
		}
		listFieldTable = null;
	}
	
	private void initData(String fileName) throws LanguageException {
		FileInputStream inputStream = null;

		try {
			initTable();

			// 循环临时变量。
			String form = "";
			String set = "";
			String list = "";
			String option = "";
			String name = "";
			String value = "";

			inputStream = new FileInputStream(fileName);
			SAXReader saxReader = new SAXReader();
			// 不解析外部实体。
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = saxReader.read(inputStream);
			Element root = document.getRootElement();

			for (Iterator<?> i = root.elementIterator(); i.hasNext();) {
				Element node = (Element) i.next();

				// Only form and list children of the root are read; any other element is skipped.
				if ("form".equals(node.getName())) {
					// dom4j returns null for a missing attribute, so a form, set, list or option
					// without a name makes trim throw and the whole load ends as a
					// LanguageException.
					form = node.attributeValue("name").trim().toLowerCase();

					Map<String, Map<String, String>> formData = new HashMap<String, Map<String, String>>();

					for (Iterator<?> ii=node.elementIterator(); ii.hasNext();) {
						Element element = (Element) ii.next();

						if ("set".equals(element.getName())) {
							set = element.attributeValue("name").trim().toLowerCase();

							Map<String, String> setData = new HashMap<String, String>();

							// Every attribute of the set, name included, goes into the nested map
							// and the flat table; attribute names are lowercased, values only
							// trimmed.
							for (Iterator<?> iii=element.attributeIterator(); iii.hasNext();) {
								Attribute attr=(Attribute)iii.next();
								name = attr.getName().trim().toLowerCase();
								value = attr.getValue().trim();

								setData.put(name, value);

								formFieldTable.put(form + "-" + set + "-" + name, value);
							}

							// Without a value attribute the element's trimmed text becomes the
							// value; e.g. a set named Title with text "Sign in" in form Login
							// stores "login-title-value" as "Sign in" and "login-title-name" as
							// "Title".
							if (setData.get("value") == null) {
								name = "value";
								value = element.getText();

								if (value == null) {
									value = "";
								} else {
									value = value.trim();
								}
								
								setData.put(name, value);

								formFieldTable.put(form + "-" + set + "-" + name, value);
							}
							formData.put(set, setData);
						} else {
							continue;
						}
					}
					// A repeated form name replaces the earlier nested map, while flat keys from
					// both stay, later values overwriting equal keys.
					formTable.put(form, formData);
				} else if ("list".equals(node.getName())) {
					list = node.attributeValue("name").trim().toLowerCase();

					List<Map<String, String>> listData = new ArrayList<Map<String, String>>();

					for (Iterator<?> ii=node.elementIterator(); ii.hasNext();) {
						Element element = (Element)ii.next();

						// Options keep document order in the list and, unlike sets, take no value
						// from element text.
						if ("option".equals(element.getName())) {
							option = element.attributeValue("name").trim().toLowerCase();

							Map<String, String> optionData = new HashMap<String, String>();

							for (Iterator<?> iii=element.attributeIterator(); iii.hasNext();) {
								Attribute attr=(Attribute)iii.next();
								name = attr.getName().trim().toLowerCase();
								value = attr.getValue().trim();

								optionData.put(name, value);

								listFieldTable.put(list + "-" + option + "-" + name, value);
							}
							listData.add(optionData);
						} else {
							continue;
						}
					}
					listTable.put(list, listData);
				} else {
					continue;
				}
			}
		} catch (Exception e) {
			throw new LanguageException(e);
		} finally {
			// The stream is closed whether or not the parse succeeded.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				// A close failure is only printed, so it never turns a finished load into an
				// error.
				e.printStackTrace();
			}
		}
	}

}
