/*
 * Sends mail through the library's JavaMail sender to a GreenMail server, then reads it back with
 * the JavaMail receiver. It checks that addresses, subject, body, inline resources and attachments
 * survive the round trip. Before each test a new server and two accounts are set up, and the
 * server is stopped after the test. Settings go in as properties under a prefix: "s" keys
 * configure SMTP sending and "r" keys configure POP3 receiving, and received files are saved into
 * the test's temporary directory. A second test covers the receive date filter, a multipart
 * alternative message and a failed login.
 */
package brinorix.frame.mail;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.exception.MailException;
import brinorix.frame.mail.factory.MailFactory;
import brinorix.frame.mail.inter.MailAccept;
import brinorix.frame.mail.inter.MailSend;
import brinorix.frame.mail.object.MailInfo;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;
import javax.mail.Message;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GreenMail SMTP and POP3 on free loopback ports. */
public class MailTest {
	private GreenMail mail;
	@TempDir
	File dir;

	@BeforeEach
	void start() {
		// Dynamic ports plus a new server per test mean no test sees another test's mailbox.
		mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
		mail.start();
		// Each user is an address, a login and a password. The sender logs in as "from" and the
		// receiver as "to".
		mail.setUser("to@localhost", "to", "secret");
		mail.setUser("from@localhost", "from", "fromsecret");
	}

	@AfterEach
	void stop() {
		mail.stop();
	}

	/**
	 * password lets a test try a bad login. date is set as the receiver's filter only when it is
	 * non-null, and is left unset otherwise.
	 */
	private Properties props(String password, String date) {
		Properties props = new Properties();
		props.setProperty("s.smtp.protocol", "smtp");
		props.setProperty("s.smtp.host", "127.0.0.1");
		props.setProperty("s.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		props.setProperty("s.smtp.username", "from");
		props.setProperty("s.smtp.password", "fromsecret");
		props.setProperty("s.smtp.timeout", "5000");
		props.setProperty("r.pop3.protocol", "pop3");
		props.setProperty("r.pop3.host", "127.0.0.1");
		props.setProperty("r.pop3.port", String.valueOf(mail.getPop3().getPort()));
		props.setProperty("r.pop3.username", "to");
		props.setProperty("r.pop3.password", password);
		// The path ends with a separator because received attachments and resources are saved
		// under this folder.
		props.setProperty("r.pop3.file", dir.getPath() + "/");
		if (date != null) {
			props.setProperty("r.pop3.date", date);
		}
		return props;
	}

	private static MailInfo mail(String subject, String content) {
		MailInfo info = new MailInfo();
		info.setFromAddress("from@localhost");
		info.setToAddress("to@localhost");
		info.setSubject(subject);
		info.setContent(content);
		return info;
	}

	@Test
	void textAndHtmlMailGoThereAndBack() throws Exception {
		File image = new File(dir, "logo.png");
		// The image bytes only need to come back as an exact copy, which is checked later.
		Files.write(image.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		File attach = new File(dir, "data.bin");
		byte[] bytes = new byte[300];
		// (byte) i wraps at 256, so the 300 bytes run 0 to 255 and then 0 to 43. The attachment
		// therefore holds every byte value, which tests binary handling.
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		Files.write(attach.toPath(), bytes);

		MailSend send = MailFactory.getJavamailSend();
		send.connect("s", props("secret", null));
		MailInfo plain = mail("plain 主题", "hello text");
		// Several recipients are joined with semicolons, and the receiver reports them in the same
		// form.
		plain.setToAddress("to@localhost;other@localhost");
		plain.setCcAddress("cc@localhost");
		plain.setBccAddress("bcc@localhost");
		send.send(plain);
		// The img src is a local file path. After the round trip it is expected to point at the
		// saved copy instead.
		MailInfo html = mail("html", "<p><img src=\"" + image.getPath() + "\"/></p>");
		html.setType("HTML");
		html.setResourcesList(Collections.singletonList(image.getPath()));
		html.setAttachList(Arrays.asList(attach.getPath()));
		send.send(html);
		send.close();
		// Taken after sending so the send time checked below falls on this date; only the
		// yyyy-MM-dd part, now.substring(0, 10), is compared.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());

		MailAccept accept = MailFactory.getJavamailAccept();
		// The "to" mailbox returns the plain mail first and the html mail second.
		accept.connect("r", props("secret", null));
		MailInfo text = accept.next();
		assertEquals("from@localhost", text.getFromAddress());
		assertEquals("to@localhost;other@localhost", text.getToAddress());
		assertEquals("cc@localhost", text.getCcAddress());
		// two to, one cc and one bcc copy of the plain mail, and the html mail
		assertEquals(5, mail.getReceivedMessages().length);
		assertEquals("plain 主题", text.getSubject());
		assertTrue(text.getSendTime().startsWith(now.substring(0, 10)));
		assertEquals("hello text", text.getContent().trim());

		MailInfo back = accept.next();
		assertEquals("html", back.getSubject());
		assertEquals(1, back.getAttachList().size());
		// A saved attachment's name ends in a dash followed by the original file name, and the
		// part before that may vary.
		assertTrue(back.getAttachList().get(0).endsWith("-data.bin"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(back.getAttachList().get(0)).toPath()));
		assertEquals(1, back.getResourcesList().size());
		String saved = back.getResourcesList().get(0);
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(saved).toPath()));
		// The body now names the saved resource's path where the original image path was.
		assertEquals("<p><img src=\"" + saved + "\"/></p>", back.getContent());
		// null marks the end of the mailbox.
		assertNull(accept.next());

		// setCursor(1) moves back to the second of the two messages and succeeds. setCursor(2) is
		// past the last message and returns false.
		assertTrue(accept.setCursor(1));
		assertEquals("html", accept.next().getSubject());
		assertFalse(accept.setCursor(2));
		accept.close();
	}

	@Test
	void dateFilterAndWrongPassword() throws Exception {
		MailSend send = MailFactory.getJavamailSend();
		send.connect("s", props("secret", null));
		send.send(mail("old", "old mail"));
		send.close();
		// a mail in two forms, plain and html, is read in its last, richest form
		MimeMessage alternative = new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup()));
		alternative.setFrom("from@localhost");
		alternative.setRecipients(Message.RecipientType.TO, "to@localhost");
		// The alternative multipart lists the plain form first and the html form second.
		MimeMultipart forms = new MimeMultipart("alternative");
		MimeBodyPart form = new MimeBodyPart();
		form.setText("plain form");
		forms.addBodyPart(form);
		form = new MimeBodyPart();
		form.setContent("<b>html form</b>", "text/html;charset=utf-8");
		forms.addBodyPart(form);
		alternative.setContent(forms);
		GreenMailUtil.sendMimeMessage(alternative);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		MailAccept later = MailFactory.getJavamailAccept();
		// A filter date one minute in the future excludes both mails, so the first next() is
		// already null.
		later.connect("r", props("secret", format.format(new Date(System.currentTimeMillis() + 60000))));
		assertNull(later.next());
		later.close();
		MailAccept earlier = MailFactory.getJavamailAccept();
		// A filter date one minute in the past admits both mails, read in the order they were
		// sent.
		earlier.connect("r", props("secret", format.format(new Date(System.currentTimeMillis() - 60000))));
		assertEquals("old", earlier.next().getSubject());
		assertEquals("<b>html form</b>", earlier.next().getContent());
		earlier.close();

		// A wrong password fails at connect with MailException, before any message is read.
		assertThrows(MailException.class, () -> MailFactory.getJavamailAccept().connect("r", props("wrong", null)));
	}
}
