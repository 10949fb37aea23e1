/*
 * Static factory methods that hand callers the JavaMail-backed send and receive implementations
 * behind the MailSend and MailAccept interfaces; each call returns a new, unconnected instance.
 */
package brinorix.frame.mail.factory;

import brinorix.frame.mail.inter.MailAccept;
import brinorix.frame.mail.inter.MailSend;
import brinorix.frame.mail.javamail.JavamailAccept;
import brinorix.frame.mail.javamail.JavamailSend;

/**
 * 邮件操作类工厂
 *
 */
public class MailFactory {
	/**
	 * 工厂方法,返回javamail的邮件发送对象。
	 * 
	 * @return javamail的邮件发送对象。
	 */
	public static MailSend getJavamailSend() {
		return new JavamailSend();
	}
	
	/**
	 * 工厂方法,返回javamail的邮件接收对象。
	 * 
	 * @return javamail的邮件接收对象。
	 */
	public static MailAccept getJavamailAccept() {
		return new JavamailAccept();
	}
}
