/*
 * Reads mail from a store server through JavaMail and turns each message into a MailInfo. connect
 * builds a session from prefixed properties, optionally decrypts the password, opens INBOX
 * read-only and keeps the messages in an array, optionally only those sent on or after a
 * configured date. next walks that array with a cursor, and setCursor repositions it. Converting a
 * message parses its MIME tree recursively, saves attachments and inline images as files under the
 * configured path, and points cid: references in the body at those saved files. connect must
 * succeed before next or setCursor, since only connect fills the message array.
 */
package brinorix.frame.mail.javamail;

import brinorix.frame.exception.MailException;
import brinorix.frame.mail.inter.MailAccept;
import brinorix.frame.mail.object.MailInfo;
import brinorix.frame.security.SecurityUtil;

import java.io.File;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;

/**
 * javamail 实现邮件接收 可以设置接收开始的日期
 * 
 *
 */
public class JavamailAccept implements MailAccept {

	private Store store;

	/**
	 * Set only by connect, to either all INBOX messages or the date-filtered search result, in the
	 * order the folder returns them.
	 */
	private Message[] messages;

	// 当前读取位置
	private int cursor = 0;

	/**
	 * Used as a raw string prefix for every saved file name, so a directory value needs its own
	 * trailing separator.
	 */
	private String storeFile; // 临时文件存储的路径

	/**
	 * 连接服务器
	 */
	public void connect(String name, Properties props) throws MailException {

		// 解析参数
		try {
			String protocol = props.getProperty(name + ".pop3.protocol");
			String host = props.getProperty(name + ".pop3.host");
			String port = props.getProperty(name + ".pop3.port");
			String username = props.getProperty(name + ".pop3.username");

			// 解密
			String password = props.getProperty(name + ".pop3.password");
			String algorithm = props.getProperty(name + ".pop3.algorithm");
			// The password is decrypted only when it, the algorithm and the key are all non-empty;
			// otherwise the stored value is used as is. The png property is passed to
			// SecurityUtil.getKey unchanged.
			if (password != null && !password.equals("")) {
				if (algorithm != null && !algorithm.equals("")) {
					String key = props.getProperty(name + ".pop3.key");
					String png = props.getProperty(name + ".pop3.png");
					if (algorithm != null
							&& !algorithm.equals("")
							&& key != null
							&& !key.equals("")) {
						Key securityKey = SecurityUtil.getKey(png, algorithm,
								key);
						password = SecurityUtil.decrypt(securityKey, password,
								algorithm);
					}

				}
			}

			// 安全
			String smtp_tls = props.getProperty(name + ".smtp.tls");

			// 超时
			String timeout = props.getProperty(name + ".smtp.timeout");

			String date = props.getProperty(name + ".pop3.date"); // 接收的基准日期

			storeFile = props.getProperty(name + ".pop3.file"); // 临时文件的路径

			Properties p = new Properties();
			
			p.setProperty("mail.store.protocol",
					protocol);
			// The store reads its host and port under its own protocol, e.g. "mail.pop3.host".
			p.setProperty("mail." + protocol + ".host", host);
			p.setProperty("mail." + protocol + ".port", port);

			// Each connect takes its own session, so its properties are the ones used.
			Session session = Session.getInstance(p);

			// 链接存储的服务端
			store = session.getStore();

			// 链接
			store.connect(username, password);

			// The folder is opened read-only, so this class cannot change or delete messages
			// through it.
			Folder folder = store.getFolder("INBOX");
			folder.open(Folder.READ_ONLY);

			messages = folder.getMessages();
			// An empty or missing date keeps every message; otherwise the text must match
			// yyyy-MM-dd HH:mm:ss, and the search keeps messages whose sent date is on or after
			// it. Text that does not parse makes connect fail with a MailException.
			if (date == null || date.equals("")) { // 接收全部
				messages = folder.getMessages();
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				SearchTerm comparisonTerm = new SentDateTerm(ComparisonTerm.GE,
						dateFormat.parse(date));

				// 过滤邮件
				messages = folder.search(comparisonTerm);
			}
		} catch (Exception e) {
			// Every failure, including a bad date or a failed decryption, reaches the caller
			// wrapped in MailException.
			throw new MailException(e);
		}

	}

	// 关闭链接
	public void close() throws MailException {
		// Calling close before a successful connect does nothing.
		if (store == null) {
			return;
		}

		try {
			store.close();
		} catch (Exception e) {
			throw new MailException(e);
		}

	}

	/**
	 * 返回下一封邮件,如果没有也要返回null
	 */
	public MailInfo next() throws MailException {

		MailInfo mailInfo = null;

		// Once the cursor has passed the last message, the method returns null rather than
		// throwing, and this null marks the end of the mail.
		if (cursor < messages.length) {
			MimeMessage mimeMsg = (MimeMessage) messages[cursor];
			// The cursor moves before conversion, so a message that fails to convert is skipped on
			// the following call instead of failing again.
			cursor++;

			try {
				mailInfo = toMail(mimeMsg);
			} catch (Exception e) {
				throw new MailException(e);
			}
		}

		return mailInfo;
	}

	public boolean setCursor(int index) {
		// Only an index inside the current array is accepted; with 5 messages, 0 to 4 succeed,
		// while 5 returns false and leaves the cursor unchanged.
		if (index >= 0 && index < messages.length) {
			cursor = index;
			return true;
		} else {
			return false;
		}
	}

	private MailInfo toMail(MimeMessage mimeMsg) throws Exception {

		MailInfo mailInfo = new MailInfo();
		// 获取发件人地址
		mailInfo.setFromAddress(getFrom(mimeMsg));

		// 获取收件人地址
		mailInfo.setToAddress(getMailAddress(MimeMessage.RecipientType.TO,
				mimeMsg));

		// 获取抄送地址
		mailInfo.setCcAddress(getMailAddress(MimeMessage.RecipientType.CC,
				mimeMsg));
		// 获取密送地址
		mailInfo.setBccAddress(getMailAddress(MimeMessage.RecipientType.BCC,
				mimeMsg));

		// 获取邮件主题
		mailInfo.setSubject(getSubject(mimeMsg));

		// 获取邮件发送时间
		mailInfo.setSendTime(getSentDate(mimeMsg));

		// parse fills these four collectors; resourceList and idList grow together, one entry each
		// per inline image, so equal indexes belong to the same image.
		StringBuffer content = new StringBuffer(); // 邮件正文
		List<String> fileList = new ArrayList<String>(); // 附件本地存储的路径
		List<String> resourceList = new ArrayList<String>(); // 内嵌资源本地存储的路径
		List<String> idList = new ArrayList<String>(); // 内嵌资源ID

		parse(mimeMsg, content, fileList, resourceList, idList);

		String str = content.toString();

		mailInfo.setAttachList(fileList);
		mailInfo.setResourcesList(resourceList);

		// Each cid reference in the body is pointed at its saved file: with id img1 saved at
		// /tmp/x.png, src="cid:img1" becomes src="/tmp/x.png".
		for (int i = 0; i < idList.size(); i++) {
			str = str.replace("cid:" + idList.get(i), resourceList.get(i));
		}

		mailInfo.setContent(str);

		return mailInfo;
	}

	/**
	 * 获得发件人的地址
	 */
	private String getFrom(MimeMessage mimeMessage) throws Exception {
		String from = "";
		InternetAddress[] address = (InternetAddress[]) mimeMessage.getFrom();
		// Only the first From address is used; a message with no From header gives "".
		if (address == null || address.length == 0)
			return from;
		from = address[0].getAddress();
		if (from == null)
			from = "";

		return from;
	}

	/**
	 * 根据类型，得到邮件地址
	 */
	private String getMailAddress(Message.RecipientType type, MimeMessage mimeMessage)
			throws Exception {
		String mailaddr = "";
		InternetAddress[] address = (InternetAddress[]) mimeMessage
				.getRecipients(type);

		if(address != null){
			for (int i = 0; i < address.length; i++) {
				InternetAddress ia = address[i];
				String email = ia.getAddress();
				if (email == null)
					continue;
				// Each address is added with a leading ';' and the first ';' is cut afterwards, so
				// a@x and b@y give "a@x;b@y", the separator JavamailSend turns back into commas;
				// no recipients of that type gives "".
				mailaddr += ";" + MimeUtility.decodeText(email);
			}

			if (mailaddr.length() > 0) {
				mailaddr = mailaddr.substring(1);
			}

		}
		return mailaddr;

	}

	/**
	 * 邮件主题
	 */
	private String getSubject(MimeMessage mimeMessage) throws Exception {
		String subject = "";

		// Subject text is decoded from MIME encoded-word form; a message without a Subject header
		// gives "".
		if(mimeMessage.getSubject() == null){ // 空主题
			return subject;
		}
		subject = MimeUtility.decodeText(mimeMessage.getSubject());
		if (subject == null) {
			subject = "";
		}

		return subject;
	}

	/**
	 * 发送时间
	 */
	private String getSentDate(MimeMessage mimeMessage) throws Exception {

		mimeMessage.getContent();

		Date sentdate = mimeMessage.getSentDate();
		
		// Uses the same pattern as the receive-date filter in connect; no Date header gives "".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sentdate == null ? "" : format.format(sentdate);
	}

	/**
	 * 解析邮件
	 * 
	 * @param mimeMessage
	 */
	private void parse(MimeMessage mimeMessage, StringBuffer content,
			List<String> filelist, List<String> resourceList, List<String> idList)
			throws Exception {

		// Only the top level is handled here: text is copied straight into content, while
		// multipart and embedded-message bodies go to parsePart, which recurses. Other top-level
		// types add nothing.
		if (mimeMessage.isMimeType("text/plain")
				|| mimeMessage.isMimeType("text/html")) {
			content.append((String) mimeMessage.getContent());

		} else if (mimeMessage.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) mimeMessage.getContent();
			int count = mp.getCount();
			// multipart/alternative holds one body in several forms, the richest last; only that
			// one is read.
			for (int i = mimeMessage.isMimeType("multipart/alternative") ? Math.max(count - 1, 0) : 0; i < count; i++) {
				parsePart(mp.getBodyPart(i), content, filelist, resourceList, idList);
			}
		} else if (mimeMessage.isMimeType("message/rfc822")) {
			parsePart((Part) mimeMessage.getContent(), content, filelist, resourceList, idList);
		}

	}

	/**
	 * 解析邮件正文
	 * 
	 * @param p
	 */
	private void parsePart(Part p, StringBuffer content, List<String> filelist,
			List<String> resourceList, List<String> idList) throws Exception {
		// A null part adds nothing.
		if (p == null) {
			return;

		}

		// Plain text and HTML parts are appended in document order, so a message with both kinds
		// concatenates them.
		if (p.isMimeType("text/plain")) {
			// 一般内容
			content.append((String) p.getContent());

		} else if (p.isMimeType("text/html")) {
			// html 内容
			content.append((String) p.getContent());

		} else if (p.isMimeType("multipart/*")) {

			Multipart mp = (Multipart) p.getContent();
			int count = mp.getCount();
			// Same alternative rule as parse: with 2 parts only part 1 is read; with 0 parts the
			// start is 0 and the loop does not run.
			for (int i = p.isMimeType("multipart/alternative") ? Math.max(count - 1, 0) : 0; i < count; i++) {
				parsePart(mp.getBodyPart(i), content, filelist, resourceList, idList);
			}
		} else if (p.isMimeType("message/rfc822")) {

			// 邮件的正文
			String filename = p.getFileName();
			// An attached message is saved only when it carries a file name; the UUID keeps saved
			// names from colliding, giving storeFile + uuid + "-" + the base name.
			if (filename != null) {
				filename = storeFile + UUID.randomUUID() + "-" + baseName(filename);
				File f = new File(filename);
				((MimeBodyPart) p).saveFile(f);
				filelist.add(filename);
			}

		} else {
			String disp = p.getDisposition();
			// Parts marked as attachments are saved whatever their type, so an image with
			// attachment disposition is handled here and not by the inline-image branch.
			if (disp != null && disp.equalsIgnoreCase(Part.ATTACHMENT)) {
				String filename = p.getFileName();
				if (filename != null) {
					filename = storeFile + UUID.randomUUID() + "-" + baseName(filename);
					File f = new File(filename);
					((MimeBodyPart) p).saveFile(f);
					filelist.add(filename);
				}
			} else if (p.isMimeType("image/*")) {

				MimeBodyPart body = (MimeBodyPart) p;
				String cid = body.getContentID();
				// An inline image without a Content-ID cannot be referenced from the body, so it
				// is not saved.
				if (cid == null) {
					return;
				}

				// The angle brackets of the header form are stripped so the id matches the text
				// after cid: in the body.
				cid = cid.replaceAll("<", "");
				cid = cid.replaceAll(">", "");

				String type = body.getContentType();

				String name = body.getFileName();

				// Without a file name, the extension comes from the content type: "image/png;
				// name=x" gives ".png" through the ';' branch, "image/gif" gives ".gif", and a
				// type without '/' gives none; a given name such as "dir/a.jpg" becomes "_a.jpg".
				if (name == null || name.equals("")) { // 未知名称

					int index = type.indexOf(";");
					if (index > 0) {
						name = "."
								+ type
										.substring(type.indexOf("/") + 1, index);
					} else {
						index = type.indexOf("/");
						if (index > 0) {
							name = "." + type.substring(index + 1);
						} else {
							name = "";
						}
					}

				} else {
					name = "_" + baseName(name);
				}

				name = storeFile + UUID.randomUUID() + name;

				File f = new File(name);
				((MimeBodyPart) p).saveFile(f);
				// The path is stored with forward slashes, and the body's cid references are
				// rewritten to this form.
				name = name.replaceAll("\\\\", "/");

				resourceList.add(name);
				idList.add(cid);
			}

		}
	}

	/**
	 * 去掉文件名中的目录部分
	 */
	private static String baseName(String filename) {
		// The later of the last '/' and the last '\' marks where the directory ends, so both
		// separator styles are cut: "C:\in\a.txt" gives "a.txt"; with neither, the index is -1 and
		// the whole name is kept.
		int index = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
		return filename.substring(index + 1);
	}

}
