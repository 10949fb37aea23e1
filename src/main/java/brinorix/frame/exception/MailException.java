package brinorix.frame.exception;

/**
 * Checked exception for mail errors; wrapping an Exception copies its message and stack trace
 * but sets no cause.
 */
public class MailException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * An Exception argument lands here, not in the Throwable constructor, so no cause is recorded.
	 */
	public MailException(Exception e) 
	{
		super(e.getMessage());
		this.setStackTrace(e.getStackTrace());
	}

	public MailException(String message) 
	{
		super(message);
	}

	public MailException(String message, Throwable cause) {
		super(message, cause);
	}

	public MailException(Throwable cause) {
		super(cause);
	}
}
