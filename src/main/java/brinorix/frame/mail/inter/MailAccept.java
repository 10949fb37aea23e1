package brinorix.frame.mail.inter;

import brinorix.frame.exception.MailException;
import brinorix.frame.mail.object.MailInfo;

import java.util.Properties;

/**
 * 邮件接收的接口
 * 
 *
 */
public interface MailAccept {
	
	/**
	 * 连接收件邮箱
	 * 
	 * @param name 配置属性的前缀
	 * @param props 邮件配置属性
	 * @throws MailException  连接错误
	 */
	public void connect(String name,Properties props) throws MailException;
	
	/**
	 * 关闭收件邮箱
	 * @throws MailException  关闭错误
	 */
	public void close() throws MailException;
	
	/**
	 * 返回下一封邮件,如果没有邮件返回null,注意临时文件问题
	 * 
	 * @return 邮件
	 * @throws MailException  下一封错误
	 */
	public MailInfo next() throws MailException;
	
	/**
	 * 从指定的位置,开始接收邮件
	 * @param index 接收邮件位置
	 * @return 设置接收邮件位置成功返回true,越界为false
	 */
	public boolean setCursor(int index);

}
