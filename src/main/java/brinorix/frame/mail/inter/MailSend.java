package brinorix.frame.mail.inter;

import brinorix.frame.exception.MailException;
import brinorix.frame.mail.object.MailInfo;

import java.util.Properties;

/**
 * 邮件发送的接口
 * 
 *
 */
public interface MailSend {
	
	/**
	 * 连接发件邮箱
	 * @param name 配置属性的前缀
	 * @param props 邮件配置属性
	 * @throws MailException  连接错误
	 */
	public void connect(String name,Properties props) throws MailException;
	
	/**
	 * 关闭发件邮箱
	 * @throws MailException  关闭错误
	 */
	public void close() throws MailException;
	
	/**
	 * 发送邮件
	 * @param mail 邮件
	 * @throws MailException 发送错误
	 */
	public void send(MailInfo mail) throws MailException;

}
