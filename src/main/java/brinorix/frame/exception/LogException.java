package brinorix.frame.exception;

/**
 * Checked exception for log errors; wrapping an Exception copies its message and stack trace
 * but sets no cause.
 */
public class LogException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Overload resolution sends any Exception here, so the result's getCause() stays null.
	 */
	public LogException(Exception e) 
	{
		super(e.getMessage());
		this.setStackTrace(e.getStackTrace());
	}

	public LogException(String message) 
	{
		super(message);
	}

	public LogException(String message, Throwable cause) {
		super(message, cause);
	}

	public LogException(Throwable cause) {
		super(cause);
	}
}
