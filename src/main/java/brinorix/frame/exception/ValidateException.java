package brinorix.frame.exception;

/**
 * Checked exception for validate errors; wrapping an Exception copies its message and stack trace
 * but sets no cause.
 */
public class ValidateException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Dom4jValidate.load wraps its failures through this constructor, so their cause is null and
	 * only the trace remains.
	 */
	public ValidateException(Exception e) 
	{
		super(e.getMessage());
		this.setStackTrace(e.getStackTrace());
	}

	public ValidateException(String message) 
	{
		super(message);
	}

	public ValidateException(String message, Throwable cause) {
		super(message, cause);
	}

	public ValidateException(Throwable cause) {
		super(cause);
	}
}
