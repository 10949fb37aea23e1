package brinorix.frame.log.inter;

import brinorix.frame.exception.LogException;

import java.util.Properties;

/**
 * @Title:Log.java
 * @description 内部使用日志
 */
public interface Log extends LogExport{
	
	/**
	 * <b>function:</b>日志初始化
	 * @param name 日志名称
	 * @param properties 配置
	 * @throws LogException
	 */
	public void init(String name,Properties properties) throws LogException;
	
	/**
	 * <b>function:</b>日志关闭
	 * @throws LogException
	 */
	public void close() throws LogException;
	
	/**
	 * <b>function:</b>设置日志级别
	 * @param level 日志级别
	 */
	public void setLevel(int level);
	
	/**
	 * <b>function:</b>返回日志级别
	 * @return 日志级别
	 */
	public int getLevel();
}
