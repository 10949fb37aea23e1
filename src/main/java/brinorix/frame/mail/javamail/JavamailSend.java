/*
 * Sends MailInfo objects through JavaMail over an authenticated transport. connect reads prefixed
 * smtp properties, optionally decrypts the password, builds a session with an authenticator and
 * opens the transport. send builds one MIME message per call and sends it on that open transport,
 * and close shuts it. HTML mail becomes a mixed multipart that holds a related part, with the
 * listed image files and the HTML body, followed by attachment parts; any other type is sent as
 * plain text. connect must run before send, since send uses the session and transport it sets.
 */
package brinorix.frame.mail.javamail;

import brinorix.frame.exception.MailException;
import brinorix.frame.mail.inter.MailSend;
import brinorix.frame.mail.object.MailInfo;
import brinorix.frame.security.SecurityUtil;

import java.security.Key;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * javamail 实现邮件发送
 * 
 *
 */
public class JavamailSend implements MailSend {
	
	/**
	 * Both fields are set by connect and reused for every send until close.
	 */
	private Session session = null;
	
	private Transport transport = null;
	
	
	/**
	 * 连接到smtp服务器,配置属性将邮件服务的连接参数传入
	 */
	public void connect(String name,Properties props) throws MailException{
		
		try{
			String protocol = props.getProperty(name+".smtp.protocol");
			String host = props.getProperty(name+".smtp.host");
			String port = props.getProperty(name+".smtp.port");
			String username = props.getProperty(name+".smtp.username");
			
			//解密
			String password = props.getProperty(name+".smtp.password");
			// An empty password is treated as absent, so no decryption is tried and the
			// authenticator gets null.
			if(password != null && password.equals("")){
				password = null;
			}
			String algorithm=props.getProperty(name+".smtp.algorithm");
			if(password != null && !password.equals("")){
				if(algorithm != null && !algorithm.equals("")){
					String key = props.getProperty(name+".smtp.key");
					String png = props.getProperty(name+".smtp.png");				
					if( algorithm!= null && !algorithm.equals("") && key!= null && !key.equals("")){
						Key securityKey = SecurityUtil.getKey(png, algorithm, key);
						password = SecurityUtil.decrypt(securityKey, password,
								algorithm);
					}
					
				}
			}
			
			String smtp_tls = props.getProperty(name+".smtp.tls");
			String timeout = props.getProperty(name+".smtp.timeout");
			
			Properties p = new Properties();
			p.setProperty("mail.transport.protocol", protocol);
			p.setProperty("mail.smtp.host", host);
			p.setProperty("mail.smtp.port", port);
			//gmail protocol
			if(host.indexOf("gmail.com")>=0){
				// A host containing gmail.com gets an SSL socket on the configured port, with no
				// fallback to a plain socket.
				p.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				p.setProperty("mail.smtp.socketFactory.fallback", "false");
				p.setProperty("mail.smtp.socketFactory.port", port);
			}
			
			// TLS is turned on only for the text true, ignoring case and surrounding spaces; the
			// timeout is passed on trimmed, in the milliseconds that JavaMail reads for
			// mail.smtp.timeout.
			if(smtp_tls != null && smtp_tls.trim().toLowerCase().equals("true")){
				p.setProperty("mail.smtp.starttls.enable", "true");//服务器是否需要安全连接
			}
			if(timeout != null && !timeout.trim().equals("")){
				p.setProperty("mail.smtp.timeout", timeout.trim());			
			}					
			// Authentication is always requested, and the session asks EmailAuthenticator for the
			// credentials when the transport connects.
			p.setProperty("mail.smtp.auth", "true");
			
			// 校验信息
			EmailAuthenticator authenticator = new EmailAuthenticator(username, password);
			
			// 建立会话
			session = Session.getInstance(p, authenticator);
			
			// 建立连接
			transport = session.getTransport();
			
			// connect without arguments takes host and port from the session properties and the
			// user and password from the authenticator.
			transport.connect();
			
		}catch(Exception e){
			throw new MailException(e);
		}	
	}
	
	/**
	 * 关闭
	 * 
	 * @throws MailException
	 */
	public void close() throws MailException{
		if(transport == null){
			return;
		}
		
		try{
			transport.close();
		}catch(Exception e){
			throw new MailException(e);
		}
	}
	
	/**
	 * 发送邮件
	 * @param mailInfo 邮件
	 * @throws MailException 发送错误
	 */
	public void send(MailInfo mailInfo) throws MailException{

		try {
			
			// 创建邮件
			MimeMessage mimeMessage = new MimeMessage(session);

			// 设置发件人
			mimeMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));

			// 设置收件人、抄送和密送，多个地址以";"分隔
			mimeMessage.setRecipients(Message.RecipientType.TO, mailInfo.getToAddress().replace(";", ","));
			// The To address must be present, while CC and BCC are optional; ';' becomes ','
			// because the setter parses a comma-separated list.
			if(mailInfo.getCcAddress() != null){
				mimeMessage.setRecipients(Message.RecipientType.CC, mailInfo.getCcAddress().replace(";", ","));
			}
			if(mailInfo.getBccAddress() != null){
				mimeMessage.setRecipients(Message.RecipientType.BCC, mailInfo.getBccAddress().replace(";", ","));
			}

			// 设置邮件中的主题
			mimeMessage.setSubject(mailInfo.getSubject());
			
			// 多部件组装
			if(mailInfo.getType() != null && mailInfo.getType().toLowerCase().equals("html")){ // html
				// Backslashes become '/' so Windows-style paths in the HTML match the
				// slash-normalized paths that replace searches for.
				String content = mailInfo.getContent().replaceAll("\\\\", "/");
				
				MimeMultipart mixed = new MimeMultipart("mixed");
				
				createRelated(mixed, mailInfo.getResourcesList(), content);
				
				createAttach(mixed, mailInfo.getAttachList());

				mimeMessage.setContent(mixed);
				
				// 更新邮件头
				mimeMessage.saveChanges();
				
			}else{
				// Any type other than html, including none, sends the content as plain text;
				// resources and attachments are not added in that case.
				mimeMessage.setText(mailInfo.getContent());
				
				// 更新邮件头
				mimeMessage.saveChanges();
			}
			
			// 发送邮件
			transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
		} catch (Exception e) {
			throw new MailException(e);
		}
	}
	
	/**
	 * 照片替换
	 * 
	 * @param content
	 * @param file
	 * @return 替换后的内容
	 */
	private String replace(String content, String file) {
		// Every occurrence of the slash-normalized path in the body gets a cid: prefix, so for
		// C:\img\a.png the text src="C:/img/a.png" becomes src="cid:C:/img/a.png".
		file = file.replaceAll("\\\\", "/");
		return content.replace(file, "cid:" + file);
	}
	
	/**
	 * 多部件
	 * 
	 * @param mixed
	 * @param list
	 * @param content
	 * @throws MessagingException
	 */
	private void createRelated(MimeMultipart mixed, List<String> list, String content)
			throws MessagingException {
		
		MimeMultipart related = new MimeMultipart("related");
		
		String contentInfo = content;
		
		if(list != null){
			
			// Each resource file becomes an inline part whose Content-ID is its path, and the body
			// is rewritten once per file; with no list, the related part holds only the HTML.
			for (String path : list) {
				MimeBodyPart bodyPart = new MimeBodyPart();
				FileDataSource fds = new FileDataSource(path);
				bodyPart.setDataHandler(new DataHandler(fds));
				// Inside the angle brackets, this must equal the text that replace writes after
				// "cid:", or the image will not link to the HTML.
				bodyPart.setContentID("<" + path + ">");
				related.addBodyPart(bodyPart);
				contentInfo = replace(contentInfo, path);
			}
		}			
		
		MimeBodyPart contentPart = new MimeBodyPart();
		contentPart.setContent(contentInfo, "text/html;charset=utf-8");		
		// The HTML part is added after the image parts and is sent as UTF-8.
		related.addBodyPart(contentPart);		
		
		MimeBodyPart bodyPart = new MimeBodyPart();
		// The related multipart is wrapped in a body part, because one multipart can only be
		// nested inside another through a part.
		bodyPart.setContent(related);
		
		mixed.addBodyPart(bodyPart);
		
	}

	/**
	 * 添加到邮件的附件列表中
	 * 
	 * @param mixed
	 * @param list
	 * @throws MessagingException
	 */
	private void createAttach(MimeMultipart mixed, List<String> list)
			throws MessagingException {
		
		if(list == null){
			return;
		}
		
		for (String path : list) {
			MimeBodyPart bodyPart = new MimeBodyPart();
			FileDataSource fds = new FileDataSource(path);
			bodyPart.setDataHandler(new DataHandler(fds));
			// The attachment is named by the file's own name, without its directories.
			bodyPart.setFileName(fds.getName());
			mixed.addBodyPart(bodyPart);
		}
	}
	
	/**
	 * Supplies the configured user and password whenever the session needs authentication.
	 */
	class EmailAuthenticator extends Authenticator {
		private String userName;

		private String password;

		public EmailAuthenticator(String userName, String password) {
		
			this.userName = userName;
			this.password = password;
 		}

		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(userName, password);
		}
	}

}
