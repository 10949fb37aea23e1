/*
 * Holds the framework's shared components: log, language, validator, database, cache and HBase
 * groups, each created lazily and looked up by key. init sets up only logs and languages. It
 * closes the existing language and log groups, reads the default log and language names, checks
 * the licence, then builds logs before languages so that language loading can already write debug
 * events. The other four groups are built by their own initX(Properties) methods, which read a
 * comma-separated key list and create one entry per key. All event output goes through log(),
 * which falls back to the console when the named log is missing.
 */
package brinorix.frame.share;

import brinorix.frame.cache.group.CacheGroup;
import brinorix.frame.cache.inter.CachePool;
import brinorix.frame.database.group.DBGroup;
import brinorix.frame.database.inter.DBPool;
import brinorix.frame.file.FileManager;
import brinorix.frame.hbase.group.HBaseGroup;
import brinorix.frame.hbase.inter.HBasePool;
import brinorix.frame.licence.Licence;
import brinorix.frame.licence.LicenceVerify;
import brinorix.frame.log.group.LogGroup;
import brinorix.frame.log.inter.Log;
import brinorix.frame.log.inter.LogExport;
import brinorix.frame.resource.group.LanguageGroup;
import brinorix.frame.resource.inter.Language;
import brinorix.frame.validate.group.ValidateGroup;
import brinorix.frame.validate.inter.Validate;

import java.util.Properties;

// 框架共享资源
public class ShareResource
{
    private LogGroup log = null;                                                  // 日志组件群
    
    private LanguageGroup language = null;                                      // 语言包组件群

    private ValidateGroup validate = null;                                  // 校验器组件群

    private DBGroup dbPool = null;                                                // 数据库连接池

    private CacheGroup cachePool = null;                                        // 缓存服务对象池

    private HBaseGroup hbasePool = null;                                          // HBase连接池
    
    /**
     * Becomes null when the property is absent, since getProperty returns null; initLog and
     * initLanguage treat null and "" alike as no default.
     */
    private String defaultLanguage = "";                                          // 默认语言包
    
    private String defaultLog = "";                                               // 默认日志
    
    /**
     * Set by initRegister and true only when the licence check returns state 0.
     */
    private boolean register = false;                                             // 授权码验证 

    /**
     * Set by initConfig; close does not reset it.
     */
    private boolean config = false;                                               // 配置文件是否已经读取
    
    public synchronized void load(boolean gz){};

    /**
     * initConfig must come before initLog and initLanguage because both read defaultLog and
     * defaultLanguage, and initLog comes before initLanguage so language debug events can reach
     * the log group instead of the console. The leading close shuts down the log and language
     * entries of an earlier init before new ones are created.
     */
    public void init(Properties property)
    {
        // 关闭所有资源
        this.close();
        // Prints only the config folder path; the properties themselves come from the caller.
        System.out.println("Load config:" + this.getConfigFile());
        // 加载配置文件
        this.initConfig(property);
        // 用户认证
        this.initRegister(property);
        // 加载日志组件
        this.initLog(property);
        // 加载语言包组件
        this.initLanguage(property);
    }
    
    /**
     * Languages are closed before logs so that closeLanguage's debug event can still be written
     * through the default log. The validate, database, cache and HBase groups are not closed here
     * and have their own close methods.
     */
    public synchronized void close()
    {
        // 关闭所有语言包组件
        this.closeLanguage();
        // 关闭所有日志组件
        this.closeLog();
    }
    
    // 授权码认证
    public void initRegister(Properties config)
    {
        String message = "";
        // 读取授权码
        String licence = config.getProperty("licence");
        // 工程名
        String project = config.getProperty("project");
        Licence register = LicenceVerify.read(project, licence);
        // State 0 means accepted; any other state clears register and builds an error message
        // instead.
        if(register.getState() == 0)
        {
            this.register = true;
            // On success the message shows the project when one was configured, otherwise the
            // licence date.
            if(project != null)
                message = "Load license success:" + licence + ",project is " 
                          + register.getProject();
            else
                message = "Load license success:" + licence + ",expired date is " 
                          + register.getDate();
        }
        else
        {
            this.register = false;
            // Each of states 2 to 7 prints the licence field matching that state, for example
            // state 3 prints the MAC. Any other state, including 1, reports an invalid file.
            if(register.getState() == 2)
                message = "Load license error:" + licence + ",expired date is " 
                          + register.getDate();
            else if(register.getState() == 3)
                message = "Load license error:" + licence + ",mac is " 
                          + register.getMac();
            else if(register.getState() == 4)
                message = "Load license error:" + licence + ",cpu is " 
                          + register.getCpu();
            else if(register.getState() == 5)
                message = "Load license error:" + licence + ",ip is " 
                          + register.getIp();
            else if(register.getState() == 6)
                message = "Load license error:" + licence + ",sign is " 
                          + register.getSign();
            else if(register.getState() == 7)
                message = "Load license error:" + licence + ",project is " 
                          + register.getProject();
            else                
                message = "Load license error:" + licence + ",file is invalid";  
        }
        // In init this runs before initLog, so the message goes straight to the console.
        System.out.println(message);
    }

    // 配置文件
    public void initConfig(Properties property)
    {
        // 设置默认语言包
        this.defaultLanguage = property.getProperty("language");
        // 设置默认日志
        this.defaultLog = property.getProperty("log");
        // Only the "language" and "log" names are read here.
        this.config = true;
    }

    // 关闭所有日志组件
    public void closeLog()
    {
        // The debug event is written before the group is closed so that it can still reach the
        // default log; any exception is only printed to stderr.
        try
        {
            Object event = "Began to destroy all logs";
            // 写事件日志
            this.log(this.defaultLog, LogExport.DEBUG, event);  
            // 日志组件群不存在 
            if(this.log == null)
                return;
            
            // 关闭日志组件群
            this.log.close();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    // 初始化多个日志组件
    public void initLog(Properties config)
    {
        // 默认日志为空
        if(this.defaultLog == null || this.defaultLog.equals(""))
            return;
        // 初始化默认日志
        this.initLog(this.defaultLog, config);
        // 组件类型
        String group = config.getProperty("log.group");
        // 分析日志类型
        String[] content = null;
        // Entries are used exactly as split, with no trimming, so "main, audit" gives the key "
        // audit".
        if(group != null)
            content = group.split(",");
        // 初始化所有类型
        for(int index = 0; content != null && index < content.length; index ++)
        {
            // The default log was already created above, so it is skipped here. For example, with
            // "log=main" and "log.group=main,audit", main is created first and only audit is added
            // by the loop. If no default log is set, initLog returns earlier, no group is built,
            // and log() falls back to the console.
            if(this.defaultLog.equals(content[index]))
                continue;
            // 初始化当前日志
            this.initLog(content[index], config);
        }
    } 
    
	/**
	 * The group is created before the key check, so even a call with an empty key leaves a
	 * non-null group. When "<key>.log.file" is unset, the log folder from getLogFile is written
	 * back into config so that LogGroup.create sees a path. Unlike languages and validators, no
	 * key-based file name is appended to that folder. Failures are printed to stderr, not logged.
	 */
	@SuppressWarnings("static-access")
    public void initLog(String key, Properties config)
    {
        // 创建日志组件群
        if(this.log == null)
            this.log = new LogGroup();
        // 类型为空
        if(key == null || key.equals(""))
            return;
        
        try
        { 
            // 日志文件
        	String file = config.getProperty(key + ".log.file");
        	// 日志文件为空
        	if(file == null || file.equals("")) 
        	{
        		// 获取路径
        		file = this.getLogFile();
        		config.setProperty(key + ".log.file", file);
        	}
            Object event = "Load log " + key + ":" + file;
            System.out.println(event);
            // 创建日志
            this.log.create(key, config);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
     }
     
    /**
     * Returns null until a log group exists; otherwise it returns whatever LogGroup.get gives for
     * the key.
     */
    public Log getLog(String key)
    {
        // 日志组件群不存在
        if(this.log == null)
            return null;
        // 获取日志组件
        return this.log.get(key);
    }
    
    // 关闭所有语言包组件
    public void closeLanguage()
    {
        try
        {
            // The event goes to the default log, which close keeps open until after this method
            // returns.
            Object event = "Began to destroy all language resources";
            // 写事件日志
            this.log(this.defaultLog, LogExport.DEBUG, event);  
            // 语言包组件群不存在 
            if(this.language == null)
                return;
            // 关闭语言包组件群
            this.language.close();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    // 初始化多个语言包组件
    public void initLanguage(Properties config)
    {
        // 事件日志
        Object event = "Start creating all language resources";
        // 写事件日志
        this.log(this.defaultLog, LogExport.DEBUG, event);
        // 默认语言包为空
        if(this.defaultLanguage == null || this.defaultLanguage.equals(""))
            return;

        // 初始化默认语言包
        this.initLanguage(this.defaultLanguage, config);
        // 组件类型
        String group = config.getProperty("language.group");
        // 分析语言包类型
        String[] content = null;
        if(group != null)
            content = group.split(",");
        // 初始化所有类型
        for(int index = 0; content != null && index < content.length; index ++)
        {
            // Uses the same default-first, skip-duplicate pattern as initLog. For example,
            // "language=zh" with "language.group=zh,en" creates zh, then en.
            if(this.defaultLanguage.equals(content[index]))
                continue;
            // 初始化当前语言包
            this.initLanguage(content[index], config);
        }
    } 
    
    /**
     * A missing "<key>.language.file" defaults to getLanguageFile() + key + ".xml", so key "en"
     * gives the language folder followed by "en.xml". That path is written back into config for
     * LanguageGroup.create. Errors go to the default log at ERROR level, and log() prints the
     * stack trace if that log is absent.
     */
    @SuppressWarnings("static-access")
    public void initLanguage(String key, Properties config)
    {
        // 创建语言包组件群
        if(this.language == null)
            this.language = new LanguageGroup();
        // 类型为空
        if(key == null || key.equals(""))
            return;
        
        try
        { 
            // 语言包文件
            String file = config.getProperty(key + ".language.file");
            // 语言包文件为空
            if(file == null || file.equals("")) 
            {
                // 获取路径
                file = this.getLanguageFile() + key + ".xml";
                config.setProperty(key + ".language.file", file);
            }
            // 事件日志
            Object event = "Load language " + key + ":" + file;
            // 写事件日志
            this.log(this.defaultLog, LogExport.DEBUG, event);

            // 创建语言包资源
            this.language.create(key, config);
        }
        catch(Exception e)
        {
            // 写错误异常日志
            this.log(this.defaultLog, LogExport.ERROR, e);
        }
     }
    
    /**
     * Returns null until a language group exists.
     */
    public Language getLanguage(String key)
    {
        // 语言包组件群不存在
        if(this.language == null)
            return null;
        // 获取语言包组件
        return this.language.get(key);
    }
    
    // 关闭所有校验器组件
    public void closeValidate()
    {
        try
        {
            Object event = "Began to destroy all validate resources";
            // 写事件日志
            this.log(this.defaultLog, LogExport.DEBUG, event);  
            // 校验器组件群不存在 
            if(this.validate == null)
                return;
            // 关闭校验器组件群
            this.validate.close();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    // 初始化多个校验器组件
    public void initValidate(Properties config)
    {
        // 事件日志
        Object event = "Start creating all validate resources";
        // 写事件日志
        this.log(this.defaultLog, LogExport.DEBUG, event);
        // 组件类型
        String group = config.getProperty("validate.group");
        // 分析校验器类型
        String[] content = null;
        // There is no default entry here: every key in "validate.group" is created, and a key
        // listed twice is passed to create twice. init does not call this method.
        if(group != null)
            content = group.split(",");
        // 初始化所有类型
        for(int index = 0; content != null && index < content.length; index ++)
        {
            // 初始化当前校验器
            this.initValidate(content[index], config);
        }
    } 
    
    /**
     * Uses the same lazy group and path fallback as initLanguage, with the file "<validate
     * folder><key>.xml" stored under "<key>.validate.file".
     */
    @SuppressWarnings("static-access")
        public void initValidate(String key, Properties config)
        {
            // 创建校验器组件群
            if(this.validate == null)
                this.validate = new ValidateGroup();
            // 类型为空
            if(key == null || key.equals(""))
                return;
            
            try
            { 
                // 校验器文件
                String file = config.getProperty(key + ".validate.file");
                // 校验器文件为空
                if(file == null || file.equals("")) 
                {
                    // 获取路径
                    file = this.getValidateFile() + key + ".xml";
                    config.setProperty(key + ".validate.file", file);
                }
                // 事件日志
                Object event = "Load validate " + key + ":" + file;
                // 写事件日志
                this.log(this.defaultLog, LogExport.DEBUG, event);

                // 创建校验器资源
                this.validate.create(key, config);
            }
            catch(Exception e)
            {
                // 写错误异常日志
                this.log(this.defaultLog, LogExport.ERROR, e);
            }
         }
        
    public Validate getValidate(String key)
    {
        // 校验器组件群不存在
        if(this.validate == null)
            return null;
        // 获取校验器组件
        return this.validate.get(key);
    }

    // 关闭所有数据库连接池
    public void closeDBPool()
    {
        try
        {
            Object event = "Began to destroy all database resources";
            // 写事件日志
            this.log(this.defaultLog, LogExport.DEBUG, event);  
            // 数据库组件群不存在
            if(this.dbPool == null)
                return;
            this.dbPool.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // 初始化多个数据库连接池
    public void initDBPool(Properties config)
    {
        // 事件日志
        Object event = "Start creating all database resources";
        // 写事件日志
        this.log(this.defaultLog, LogExport.DEBUG, event);
        // 数据库类型组
        String group = config.getProperty("db.group");
        // 分析数据库类型
        String[] content = null;
        // Every key in "db.group" is passed on; without the property no pools are created and only
        // the start event is written.
        if(group != null)
            content = group.split(",");
        // 初始化所有数据库类型
        for(int index = 0; content != null && index < content.length; index ++)
        {
            // 初始化当前数据库
            this.initDBPool(content[index], config);
        }
    } 
    
    /**
     * Only driver, url and user are read here, for the event text. DBGroup.create receives the
     * whole config, so the pool itself is configured there.
     */
    @SuppressWarnings("static-access")
    public void initDBPool(String key, Properties config)
    {
        // 创建数据库组件群
        if(this.dbPool == null)
            this.dbPool = new DBGroup();
        // 类型为空
        if(key == null || key.equals(""))
            return;
        try
        { 
            // 驱动名称
            String driver = config.getProperty(key + ".db.driver");
            // 数据库地址
            String url = config.getProperty(key + ".db.url");
            // 数据库用户名
            String user = config.getProperty(key + ".db.user");
            Object event = "Load Database " + key + ",driver:" + driver 
                           + ",url:" + url+ ",user:" + user;
            // 写事件日志
            this.log(this.defaultLog, LogExport.DEBUG, event);

            // 创建数据库连接池
            this.dbPool.create(key, config);
        }
        catch(Exception e)
        {
            // 写错误异常日志
            this.log(this.defaultLog, LogExport.ERROR, e);
        }
    }
    
    public DBPool getDBPool(String key)
    {
        // 数据库连接池对象池不存在
        if(this.dbPool == null)
            return null;
        // 从数据库连接池对象池中获取数据库连接池
        return this.dbPool.get(key);
    }
    
    // 关闭所有缓存服务对象池
    public void closeCachePool()
    {
        try
        {
            Object event = "Began to destroy all cache resources";
            // 写事件日志
            this.log(this.defaultLog, LogExport.DEBUG, event);  
            // 缓存服务对象池不存在
            if(this.cachePool == null)
                return;
            this.cachePool.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // 初始化多个缓存服务对象池
    public void initCachePool(Properties config)
    {
        // 事件日志
        Object event = "Start creating all cache resources";
        // 写事件日志
        this.log(this.defaultLog, LogExport.DEBUG, event);
        // 缓存类型组
        String group = config.getProperty("cache.group");
        // 分析缓存类型
        String[] content = null;
        if(group != null)
            content = group.split(",");
        // 初始化所有缓存类型
        for(int index = 0; content != null && index < content.length; index ++)
        {
            // 初始化当前缓存
            this.initCachePool(content[index], config);
        }
    } 
    
    @SuppressWarnings("static-access")
    public void initCachePool(String key, Properties config)
    {
        // When "<key>.cache.group" is non-empty, the event shows the group and database 0 instead
        // of host, port and database. For example, key "c1" then logs "Load Cache
        // c1,driver:<driver>,group:<group>,database:0". These values are read only for the
        // message; CacheGroup.create takes the whole config.
        if(this.cachePool == null)
            this.cachePool = new CacheGroup();
        // 类型为空
        if(key == null || key.equals(""))
            return;
        
        try
        {
            // 缓存服务地址
            String host = config.getProperty(key + ".cache.host");
            // 缓存服务端口
            String port = config.getProperty(key + ".cache.port");
            // 缓存服务数据库
            String database = config.getProperty(key + ".cache.database");
            // 缓存服务驱动
            String driver = config.getProperty(key + ".cache.driver");
            // 缓存服务器组
            String group = config.getProperty(key + ".cache.group");
            Object event = "Load Cache " + key + ",driver:" + driver 
                           + ",host:" + host + ",port:" + port + ",database:" + database;
            if(group != null && !group.equals(""))
                event = "Load Cache " + key + ",driver:" + driver 
                        + ",group:" + group + ",database:0";
            
            // 写事件日志
            this.log(this.defaultLog, LogExport.DEBUG, event);
            // 创建缓存服务对象池
            this.cachePool.create(key, config);
        }
        catch(Exception e)
        {
            // 写错误异常日志
            this.log(this.defaultLog, LogExport.ERROR, e);
        }
    }
    public CachePool getCachePool(String key)
    {
        // 缓存连接池对象池不存在
        if(this.cachePool == null)
            return null;
        // 从缓存连接池对象池中获取缓存连接池
        return this.cachePool.get(key);
    }
    
    // 关闭所有HBase连接池
    public void closeHBasePool()
    {
        try
        {
            Object event = "Began to destroy all hbase resources";
            // 写事件日志
            this.log(this.defaultLog, LogExport.DEBUG, event);  
            // HBase组件群不存在
            if(this.hbasePool == null)
                return;
            this.hbasePool.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // 初始化多个HBase连接池
    public void initHBasePool(Properties config)
    {
        // 事件日志
        Object event = "Start creating all hbase resources";
        // 写事件日志
        this.log(this.defaultLog, LogExport.DEBUG, event);
        // 数据库类型组
        String group = config.getProperty("hbase.group");
        // 分析数据库类型
        String[] content = null;
        if(group != null)
            content = group.split(",");
        // 初始化所有数据库类型
        for(int index = 0; content != null && index < content.length; index ++)
        {
            // 初始化当前数据库
            this.initHBasePool(content[index], config);
        }
    } 
    
    @SuppressWarnings("static-access")
    public void initHBasePool(String key, Properties config)
    {
        // 创建HBase组件群
        if(this.hbasePool == null)
            this.hbasePool = new HBaseGroup();
        // 类型为空
        if(key == null || key.equals(""))
            return;
        
        // Host and port are read only for the event text, which uses the same "Load Database"
        // label as the database pools.
        try
        { 
            // 数据库地址
            String host = config.getProperty(key + ".hbase.host");
            // 数据库端口
            String port = config.getProperty(key + ".hbase.port");
            Object event = "Load Database " + key + ",host:" + host 
                           + ",port:" + port;
            // 写事件日志
            this.log(this.defaultLog, LogExport.DEBUG, event);

            // 创建HBase连接池
            this.hbasePool.create(key, config);
        }
        catch(Exception e)
        {
            // 写错误异常日志
            this.log(this.defaultLog, LogExport.ERROR, e);
        }
    }
    
    /**
     * Returns null until an HBase group exists.
     */
    public HBasePool getHBasePool(String key)
    {
        // 数据库连接池对象池不存在
        if(this.hbasePool == null)
            return null;
        // 从数据库连接池对象池中获取数据库连接池
        return this.hbasePool.get(key);
    }
    
    /*
     * 事件日志
     * log                    日志名称, 找不到对应日志时输出到控制台显示
     * type                   日志类型: 1信息, 2调试, 3警告, 4错误, 5严重
     * event                  事件
     */
    public void log(String log, int type, Object event)
    {
        // A null event is ignored. When the group exists and the named log is found, type selects
        // the method, and a type matching none of the five constants writes nothing. When the
        // group or the named log is absent, a Throwable has its stack trace printed and any other
        // event is printed with println, so start-up messages still appear before logs exist.
        if(event == null) 
            return;
        // 日志组件群存在
        if(this.log != null)
        {
            // 获取日志
            Log object = this.log.get(log);
            // 日志存在
            if(object != null) 
            {
                if(type == LogExport.INFO)
                    object.Info(event);
                else if(type == LogExport.DEBUG)
                    object.Debug(event);
                else if(type == LogExport.WARN)
                    object.Warn(event);
                else if(type == LogExport.ERROR)
                    object.Error(event);
                else if(type == LogExport.FATAL)
                    object.Fatal(event);
            }
            // 异常日志
            else if(event instanceof Throwable)
            {
                // 写出错误
                Throwable exc = (Throwable)event;
                exc.printStackTrace();
            }
            // 字符串日志
            else
                System.out.println(event);
        }
        // 异常日志
        else if(event instanceof Throwable)
        {
            // 写出错误
            Throwable exc = (Throwable)event;
            exc.printStackTrace();
        }
        // 字符串日志
        else
            System.out.println(event);
    }

    public boolean isRegister()
    {
        return this.register;
    }

    public boolean isConfig()
    {
        return this.config;
    }

    public String getDefaultLog()
    {
        return this.defaultLog;
    }

    public String getDefaultLanguage()
    {
        return this.defaultLanguage;
    }
    
    // 配置文件
    public String getConfigFile()
    {
        // The config, log, language and validate folders are all built the same way: a fixed
        // subfolder name appended to the address FileManager returns for this class.
        String folder = FileManager.getAddress(this.getClass()) 
                        + "config/";
        return folder;
    }
    
    // 日志文件
    public String getLogFile()
    {
        // Returns the folder itself with no file name; initLog uses it as is when no log file is
        // configured.
        String folder = FileManager.getAddress(this.getClass()) 
                        + "log/";
        return folder;
    }
    
    // 语言包文件
    public String getLanguageFile()
    {
        String folder = FileManager.getAddress(this.getClass()) 
                        + "language/";
        
        return folder;
    }
    
    // 校验器文件
    public String getValidateFile()
    {
        String folder = FileManager.getAddress(this.getClass()) 
                        + "validate/";
        
        return folder;
    }
}
