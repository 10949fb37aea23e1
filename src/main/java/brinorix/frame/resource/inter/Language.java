package brinorix.frame.resource.inter;

import brinorix.frame.exception.LanguageException;

/**
 * 语言资源
 * 
 */
public interface Language extends LanguageExport {
	/**
	 * 载入配置
	 * 
	 * @param path
	 *            配置路径
	 * @throws LanguageException
	 *             语言异常
	 */
	public abstract void load(String path) throws LanguageException;

	/**
	 * 关闭
	 * 
	 * @throws LanguageException
	 *             语言异常
	 */
	public abstract void close() throws LanguageException;
}
