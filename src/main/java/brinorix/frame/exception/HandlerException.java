package brinorix.frame.exception;

/**
 * Checked exception for handler errors; wrapping an Exception copies its message and stack trace
 * but sets no cause.
 */
public class HandlerException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * For any Exception argument this overload wins and leaves getCause() null. The two-argument
	 * form keeps the cause.
	 */
	public HandlerException(Exception e) 
	{
		super(e.getMessage());
		this.setStackTrace(e.getStackTrace());
	}

	public HandlerException(String message) 
	{
		super(message);
	}

	public HandlerException(String message, Throwable cause) {
		super(message, cause);
	}

	public HandlerException(Throwable cause) {
		super(cause);
	}
}
