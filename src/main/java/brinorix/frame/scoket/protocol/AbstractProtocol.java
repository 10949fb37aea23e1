/*
 * Holds a Protocol's message settings (code, type, minimum and maximum) in protected fields with
 * defaults, so subclasses inherit plain getters and setters and can read the fields directly;
 * setters store values as given.
 */
package brinorix.frame.scoket.protocol;

import brinorix.frame.scoket.inter.Protocol;

public abstract class AbstractProtocol implements Protocol {

	protected String messageCode = "UTF-8";
	protected int messageType = 0;
	protected int messageMin = 0;
	/**
	 * The default accepted range runs from 0 to 65536.
	 */
	protected int messageMax = 65536;

	@Override
	public int getMessageMin() {
		return messageMin;
	}

	@Override
	public void setMessageMin(int messageMin) {
		this.messageMin = messageMin;
	}

	@Override
	public int getMessageMax() {
		return messageMax;
	}

	@Override
	public void setMessageMax(int messageMax) {
		this.messageMax = messageMax;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	@Override
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	@Override
	public String getMessageCode() {
		return messageCode;
	}
	
	@Override
	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

}
