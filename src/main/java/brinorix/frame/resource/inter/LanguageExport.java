package brinorix.frame.resource.inter;

import java.util.List;
import java.util.Map;

/**
 * 输出接口
 * 
 */
public interface LanguageExport {
	/**
	 * 替换
	 * 
	 * @param value
	 *            值
	 * @param search
	 *            搜索
	 * @param destination
	 *            目的
	 * @return 结果
	 */
	public abstract String replaceLanguage(String value, String search, String destination);

	/**
	 * 替换
	 * 
	 * @param value
	 *            值
	 * @param template
	 *            模板
	 * @return 结果
	 */
	public abstract String replaceLanguage(String value, String[][] template);

	/**
	 * 获取FORM
	 * 
	 * @param key
	 *            表单键
	 * @return 表单
	 */
	public abstract Map<String, Map<String, String>> getForm(String key);

	/**
	 * 获取FORM
	 * 
	 * @param key
	 *            表单键
	 * @param tag
	 *            表单对象键
	 * @return 表单对象
	 */
	public abstract Map<String, String> getForm(String key, String tag);

	/**
	 * 获取FORM
	 * 
	 * @param key
	 *            表单键
	 * @param tag
	 *            表单对象键
	 * @param attr
	 *            表单对象属性键
	 * @return 表单对象属性值
	 */
	public abstract String getForm(String key, String tag, String attr);

	/**
	 * 获取LIST
	 * 
	 * @param key
	 *            列表键
	 * @return 列表
	 */
	public abstract List<Map<String, String>> getList(String key);

	/**
	 * 获取LIST
	 * 
	 * @param key
	 *            列表键
	 * @param tag
	 *            列表对象键
	 * @return 列表对象
	 */
	public abstract Map<String, String> getList(String key, String tag);

	/**
	 * 获取LIST
	 * 
	 * @param key
	 *            列表键
	 * @param tag
	 *            列表对象键
	 * @param attr
	 *            列表对象属性键
	 * @return 列表对象属性值
	 */
	public abstract String getList(String key, String tag, String attr);
}
