/*
 * Wraps an optional Log so callers can write leveled messages either as raw objects or as text
 * looked up from an optional LanguageExport resource. The form/key/replace overloads first resolve
 * and fill in the text through getLanguage, then pass it to the matching Log method, while the
 * object overloads pass straight through. Both collaborators are injected with setLog and
 * setLanguage, and every write is dropped while no Log is set.
 */
package brinorix.frame.share;

import brinorix.frame.log.inter.Log;
import brinorix.frame.log.inter.LogExport;
import brinorix.frame.resource.inter.LanguageExport;

// 日志
public class LanguageLog implements LogExport
{
    private Log log = null;                        // 日志

    private LanguageExport language = null;        // 资源包
    /*
     * 信息日志
     */
    public void Info(String form, String key, String[][] replace)
    {
        // The text lookup happens only after the null check, so no resource access is done when
        // nothing would be written.
        if(this.log != null)
            this.log.Info(this.getLanguage(form, key, replace));
    }
    
    /*
     * 按级别写日志
     */
    public void input(int level, Object object)
    {
        if(this.log != null) 
            this.log.input(level, object);
    }
    /*
     * 信息日志, 需要转换日志内容为字符格式
     */
    public void Info(Object object)
    {
        if(this.log != null) 
            this.log.Info(object);
    }
    
    /*
     * 调试日志, 需要转换日志内容为字符格式
     */
    public void Debug(String form, String key, String[][] replace)
    {
        if(this.log != null)
            this.log.Debug(this.getLanguage(form, key, replace));
    }

    /*
     * 调试日志, 需要转换日志内容为字符格式
     */
    public void Debug(Object object)
    {
        if(this.log != null) 
            this.log.Debug(object);
    }

    /*
     * 警告日志, 需要转换日志内容为字符格式
     */
    public void Warn(String form, String key, String[][] replace)
    {
        if(this.log != null)
            this.log.Warn(this.getLanguage(form, key, replace));
    }
    
    /*
     * 警告日志, 需要转换日志内容为字符格式
     */
    public void Warn(Object object)
    {
        if(this.log != null) 
            this.log.Warn(object);
    }

    /*
     * 错误日志, 需要转换日志内容为字符格式
     */
    public void Error(String form, String key, String[][] replace)
    {
        if(this.log != null)
            this.log.Error(this.getLanguage(form, key, replace));
    }
    
    /*
     * 错误日志, 需要转换日志内容为字符格式
     */
    public void Error(Object object)
    {
        if(this.log != null) 
            this.log.Error(object);
    }

    /*
     * 严重日志, 需要转换日志内容为字符格式
     */
    public void Fatal(String form, String key, String[][] replace)
    {
        if(this.log != null)
            this.log.Fatal(this.getLanguage(form, key, replace));
    }
    
    /*
     * 严重日志, 需要转换日志内容为字符格式
     */
    public void Fatal(Object object)
    {
        if(this.log != null) 
            this.log.Fatal(object);
    }

    /**
     * Reads the "value" attribute of the entry named by key in the given form, then, if a replace
     * table is given, passes that text through replaceLanguage. With no resource set it returns
     * null, so the five text overloads then hand a null message to the log.
     */
    public String getLanguage(String form, String key, String[][] replace)
    {
        String language = null;
        if(this.language != null)
        {
            language = this.language.getForm(form, key, "value");
            if(replace != null)
                language = this.language.replaceLanguage(language, replace);
        }
        return language;
    }
    
    public Log getLog()
    {
        return this.log;
    }
    
    public void setLog(Log log)
    {
        this.log = log;
    }
    
    public LanguageExport getLanguage()
    {
        return this.language;
    }
    
    public void setLanguage(LanguageExport language)
    {
        this.language = language;
    }
}
