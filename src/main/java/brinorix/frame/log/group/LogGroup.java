/*
 * Keeps Log instances in a map keyed by name so callers can create, look up and close loggers by
 * name. create closes and drops any log already under the name before initialising the new one.
 * Every close path goes through the private close(Log), which ignores null and wraps other
 * failures in LogException.
 */
package brinorix.frame.log.group;

import brinorix.frame.exception.LogException;
import brinorix.frame.log.factory.LogFactory;
import brinorix.frame.log.inter.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * @Title:LogGroup.java
 * @description 日志总类，提供获取日志方法
 */
public class LogGroup {
	
	private Map<String,Log> group = null;
	
	public LogGroup(){
		group = new HashMap<String,Log>();
	}
		
	/**
	 * <b>function:</b>关闭
	 * @param log 日志系统接口
	 * @throws LogException 
	 */
	private void close(Log log) throws LogException{
		if(log == null){
			return;
		}
		try {
			log.close();
		} catch (LogException e) {
			throw e;
		}catch (Exception e) {
			throw new LogException(e);
		}
	}
	
	/**
	 * <b>function:</b>创建日志
	 * @param name 日志名称
	 * @param properties 日志配置属性
	 * @throws LogException 
	 */
	public void create(String name,Properties properties) throws LogException{
		if(group == null){
			return;
		}
		Log log = null;
		try {
			//log4j日志系统
			log = LogFactory.getLog4jLog();
			//同名的旧日志先关闭，否则同一个logger会有两个appender
			close(group.remove(name));
			//初始化
			log.init(name, properties);
			//添加到日志组中
			group.put(name, log);
		}catch (LogException e) {
			throw e;
		} catch (Exception e) {
			// For any failure but LogException, the half-built log is closed before rethrowing; a
			// LogException from init is rethrown without closing it, and in both cases the old log
			// under the name is already gone.
			close(log);
			throw new LogException(e);
		}
	}
	
	/**
	 * <b>function:</b>关闭日志
	 * @param name 日志名称
	 * @throws LogException 
	 */
	public void close(String name) throws LogException{
		if(group == null){
			return;
		}
		try {
			Log log = group.remove(name);
			close(log);
		} catch (LogException e) {
			throw e;
		}catch (Exception e) {
			throw new LogException(e);
		}
	}
	
	/**
	 * <b>function:</b>关闭全部日志
	 */
	public void close(){
		if(group == null){
			return;
		}
		Set<Map.Entry<String, Log>> set = group.entrySet();
		Iterator<Map.Entry<String, Log>> iter = set.iterator();
		// Errors are printed per entry so one failing log does not stop the rest from being
		// closed.
		while(iter.hasNext()){
			try {
				Map.Entry<String, Log> entry = iter.next();
				Log log = entry.getValue();
				if(log == null){
					continue;
				}
				close(log);
			} catch (LogException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * <b>function:</b>获取指定日志
	 * @param name 日志名称
	 * @return Log 日志对象
	 */
	public Log get(String name){
		if(group == null){
			return null;
		}
		return group.get(name);
	}
}
