/*
 * Creates a new, unloaded Dom4jLanguage on every call; the caller must load and later close it.
 */
package brinorix.frame.resource.factory;

import brinorix.frame.resource.dom4j.Dom4jLanguage;
import brinorix.frame.resource.inter.Language;

/**
 * 语言工厂
 */
public class LanguageFactory {
	/**
	 * 获取Dom4jLanguage语言资源
	 * 
	 * @return 语言资源
	 */
	public static Language getDom4jLanguage() {
		return new Dom4jLanguage();
	}
}
