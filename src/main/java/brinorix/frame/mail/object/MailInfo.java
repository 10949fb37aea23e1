/*
 * Carries one mail's addresses, subject, body, type and file lists as a plain bean with no logic
 * of its own; each field is read and written through its own getter and setter.
 */
package brinorix.frame.mail.object;

import java.util.List;

/**
 * One mail; addresses are joined with ";", type "html" sends content as HTML with its resources inline.
 */
public class MailInfo {
	private String fromAddress;
	/**
	 * One string even for several recipients; nothing in this class splits or checks it.
	 */
	private String toAddress;
	private String ccAddress;
	private String bccAddress;
	private String subject;
	/**
	 * Plain text; no time format is parsed or enforced here.
	 */
	private String sendTime;
	private String content;
	private String type;
	/**
	 * The getter returns this same list object and the setter keeps the caller's list, so changes
	 * made through either reference are seen by both.
	 */
	private List<String> attachList;
	/**
	 * Shares its list with the caller in the same way as attachList, and a null list stays null.
	 */
	private List<String> resourcesList;

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public String getBccAddress() {
		return bccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getAttachList() {
		return attachList;
	}

	public void setAttachList(List<String> attachList) {
		this.attachList = attachList;
	}

	public List<String> getResourcesList() {
		return resourcesList;
	}

	public void setResourcesList(List<String> resourcesList) {
		this.resourcesList = resourcesList;
	}
}
