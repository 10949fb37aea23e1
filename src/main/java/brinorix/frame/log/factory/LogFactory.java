package brinorix.frame.log.factory;

import brinorix.frame.log.inter.Log;
import brinorix.frame.log.log4j.Log4jLog;

/**
 * @Title:LogFactory.java
 * @description 日志工厂类
 */
public class LogFactory {
	
	/**
	 * <b>function:</b>获取log4j日志
	 * @return Log 日志对象
	 */
	public static Log getLog4jLog(){
		// Every call returns a new, uninitialised instance that holds no logger until init.
		return new Log4jLog();
	}
}
