/*
 * Wraps a log4j Logger named after the log. init builds a rolling file appender, and optionally a
 * console appender, from properties keyed by that name. The Info to Fatal methods filter messages
 * by an integer level before passing them on. The log4j logger is set to accept everything, so
 * this class's level field alone decides what is written.
 */
package brinorix.frame.log.log4j;

import brinorix.frame.exception.LogException;
import brinorix.frame.log.inter.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * @Title:Log4jLog.java
 * @description log4j日志
 */
public class Log4jLog implements Log{

	//日志级别
	private int level = INFO;
	private Logger log = null;
	
	@Override
	public synchronized void init(String name, Properties pro)
			throws LogException {
		//日志路径
		String file = pro.getProperty(name + ".log.file");
		//移除路径末尾的/
		if(file.endsWith("/")){
			// Stripping one trailing slash then adding one makes both logs and logs/ yield logs/;
			// a missing file property throws NullPointerException here.
			file = file.substring(0,file.length() - 1);
		}
		//添加/
		file = file + "/";
		
		//检测级别
		String level = pro.getProperty(name + ".log.level");
		// level, maxSzie and maxFile must be present and numeric, or parsing throws
		// NumberFormatException rather than LogException.
		this.level = Integer.parseInt(level);
		
		//日志code
		String code = pro.getProperty(name + ".log.code");
		//检测code
		if(code == null || code.equals("")){
			code = "UTF-8";
		}
		
		//日志是否输出控制台
		String screen = pro.getProperty(name + ".log.screen");
		
		//日志格式
		String format = pro.getProperty(name + ".log.format");
		String pattern = null;
		if(format == null || format.equals("")){
			//默认格式
			pattern = "%d{yyyy-MM-dd HH:mm:ss}#%p|%m%n";
		}else{
			pattern = format;
		}
		
		//日志文件大小
		String maxSzie = pro.getProperty(name + ".log.maxSzie");
		long maxFileSzie = Long.parseLong(maxSzie);
		
		//日志备份文件数
		String maxFile = pro.getProperty(name + ".log.maxFile");
		int maxBackups = Integer.parseInt(maxFile);
		
		/**
		 * 默认配置信息
		 */
		Layout layout = new PatternLayout(pattern);
		RollingFileAppender appender = null;
		try {
			// The path is directory, log name and today's date, then .log, e.g. logs/ and app give
			// logs/app, the date, then .log; the date is fixed when init runs.
			appender = new RollingFileAppender(layout,file + name + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log", true);
		} catch (Exception e) {
			throw new LogException(e);
		}
		//设置code
		appender.setEncoding(code);
		//设置文件大小
		appender.setMaximumFileSize(maxFileSzie);
		//设置日志备份文件数
		appender.setMaxBackupIndex(maxBackups);
		appender.activateOptions();
		//获取log4j日志
		log = Logger.getLogger(name);
		//添加日志文件
		log.setLevel(Level.ALL);
		// log4j returns one shared logger per name, so a second init on the same name without
		// close adds another appender to it.
		log.addAppender(appender);
		
		//控制台输出
		if(screen != null && screen.toLowerCase().equals("true")){
			log.addAppender(new ConsoleAppender(layout));
		}
	}

	@Override
	public void close(){
		if(log != null){
			//关闭并移除日志文件
			log.removeAllAppenders();
			log = null;
		}
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void input(int level, Object object) {
		// CLOSE and any unknown level are dropped.
		switch(level){
		case INFO:
			Info(object);
			break;
		case DEBUG:
			Debug(object);
			break;
		case WARN:
			Warn(object);
			break;
		case ERROR:
			Error(object);
			break;
		case FATAL:
			Fatal(object);
			break;
		default:break;
		}
	}

	@Override
	public void Info(Object object) {
		if(log == null){
			return;
		}
		// INFO, value 1, is the lowest threshold: Info writes only at level 1, Debug at 1 to 2,
		// Warn at 1 to 3, Error at 1 to 4, Fatal at 1 to 5, and level 0 silences all; e.g. at
		// level 3 only Warn, Error and Fatal pass.
		if(this.level == INFO){
			// A Throwable is logged as its message plus its stack trace.
			if(object instanceof Throwable){
				Throwable t = (Throwable)object;
				log.info(t.getMessage(),t);
			}else{
				log.info(object);
			}
		}
	}

	@Override
	public void Debug(Object object){
		if(log == null){
			return;
		}
		if(this.level <= DEBUG && this.level > CLOSE){
			if(object instanceof Throwable){
				Throwable t = (Throwable)object;
				log.debug(t.getMessage(),t);
			}else{
				log.debug(object);
			}
		}
	}

	@Override
	public void Warn(Object object){
		if(log == null){
			return;
		}
		if(this.level <= WARN && this.level > CLOSE){
			if(object instanceof Throwable){
				Throwable t = (Throwable)object;
				log.warn(t.getMessage(),t);
			}else{
				log.warn(object);
			}
		}
	}

	@Override
	public void Error(Object object) {
		if(log == null){
			return;
		}
		if(this.level <= ERROR && this.level > CLOSE){
			if(object instanceof Throwable){
				Throwable t = (Throwable)object;
				log.error(t.getMessage(),t);
			}else{
				log.error(object);
			}
		}
	}

	@Override
	public void Fatal(Object object) {
		if(log == null){
			return;
		}
		if(this.level <= FATAL && this.level > CLOSE){
			if(object instanceof Throwable){
				Throwable t = (Throwable)object;
				log.fatal(t.getMessage(),t);
			}else{
				log.fatal(object);
			}
		}
	}	
}
