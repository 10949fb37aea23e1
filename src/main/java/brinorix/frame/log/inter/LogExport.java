package brinorix.frame.log.inter;

/**
 * @Title:LogExport.java
 * @description 日志输出接口
 */
public interface LogExport {
	
	/**
	 * <b>function:</b>关闭
	 */
	public static final int CLOSE = 0;
	
	/**
	 * <b>function:</b>检测
	 */
	public static final int INFO = 1;
	
	/**
	 * <b>function:</b>调试
	 */
	public static final int DEBUG = 2;
	
	/**
	 * <b>function:</b>警告
	 */
	public static final int WARN = 3;
	
	/**
	 * <b>function:</b>错误
	 */
	public static final int ERROR = 4;
	
	/**
	 * <b>function:</b>最高
	 */
	public static final int FATAL = 5;
	
	
	/**
	 * <b>function:</b>输出信息
	 * @param level 输出级别
	 * @param object 输出信息
	 */
	public void input(int level,Object object);
	
	/**
	 * <b>function:</b>输出检测信息
	 * @param object 输出信息
	 */
	public void Info(Object object);
	
	/**
	 * <b>function:</b>输出调试信息
	 * @param object 输出信息
	 */
	public void Debug(Object object);
	
	/**
	 * <b>function:</b>输出警告信息
	 * @param object 输出信息
	 */
	public void Warn(Object object);
	
	/**
	 * <b>function:</b>输出错误信息
	 * @param object 输出信息
	 */
	public void Error(Object object);
	
	/**
	 * <b>function:</b>输出最高信息
	 * @param object 输出信息
	 */
	public void Fatal(Object object);
}
