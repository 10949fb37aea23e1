/*
 * Keeps named language resources in one map shared by all methods. create builds a resource
 * through LanguageFactory, loads the file named by the property "<name>.language.file" and stores
 * it under that name. get looks it up, close(key) removes and closes one, and close() closes every
 * stored one, printing failures. A name used twice replaces the earlier entry without closing it.
 */
package brinorix.frame.resource.group;

import brinorix.frame.exception.LanguageException;
import brinorix.frame.resource.factory.LanguageFactory;
import brinorix.frame.resource.inter.Language;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 语言资源组
 * 
 */
public class LanguageGroup {
	/**
	 * 资源组
	 */
	private Map<String, Language> group = null;

	/**
	 * 构造函数
	 */
	public LanguageGroup() {
		super();
		group = new HashMap<String, Language>();
	}

	/**
	 * 关闭资源
	 * 
	 * @param language
	 *            资源
	 * @throws LanguageException
	 *             资源异常
	 */
	private void close(Language language) throws LanguageException {
		// remove can return null for an unknown key, so a null resource is ignored here.
		if (language == null) {
			return;
		}

		try {
			language.close();
		} catch (LanguageException e) {
			throw e;
		} catch (Exception e) {
			throw new LanguageException(e);
		}
	}

	/**
	 * 创建资源
	 * 
	 * @param name
	 *            资源名称
	 * @param properties
	 *            配置属性
	 * @throws LanguageException
	 *             资源异常
	 */
	public void create(String name, Properties properties) throws LanguageException {
		if (group == null) {
			return;
		}

		Language language = null;
		try {
			language = LanguageFactory.getDom4jLanguage();
			// A missing property hands null to load; what happens then is up to the Language
			// implementation.
			language.load(properties.getProperty(name + ".language.file"));
			// put runs last, so a failed load leaves no entry under the name.
			group.put(name, language);
		} catch (LanguageException e) {
			throw e;
		} catch (Exception e) {
			// Only non-LanguageException failures close the half-built resource before wrapping.
			close(language);
			throw new LanguageException(e);
		}
	}

	/**
	 * 关闭资源
	 * 
	 * @param key
	 *            资源名称
	 * @throws LanguageException
	 *             资源异常
	 */
	public void close(String key) throws LanguageException {
		if (group == null) {
			return;
		}

		try {
			// An unknown key removes nothing and close(Language) ignores the null, so closing a
			// missing name does nothing.
			Language language = group.remove(key);
			close(language);
		} catch (LanguageException e) {
			throw e;
		} catch (Exception e) {
			throw new LanguageException(e);
		}
	}

	/**
	 * 关闭所有资源
	 */
	public void close() {
		if (group == null) {
			return;
		}

		Set<Map.Entry<String, Language>> set = group.entrySet();
		Iterator<Map.Entry<String, Language>> iter = set.iterator();
		// A failure on one entry is printed and the loop goes on, so one bad resource does not
		// stop the rest from closing; the entries stay in the map.
		while (iter.hasNext()) {
			try {
				Map.Entry<String, Language> entry = iter.next();
				Language language = entry.getValue();
				if (language == null) {
					continue;
				}
				close(language);
			} catch (LanguageException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取资源
	 * 
	 * @param key
	 *            资源名称
	 * @return 资源
	 */
	public Language get(String key) {
		if (group == null) {
			return null;
		}
		return group.get(key);
	}
}
