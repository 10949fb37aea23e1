package brinorix.frame.exception;

/**
 * Checked exception for database errors; wrapping an Exception copies its message and stack trace
 * but sets no cause.
 */
public class DataBaseException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * This is chosen over the Throwable overload for every Exception argument, and the wrapped one
	 * is not kept as cause.
	 */
	public DataBaseException(Exception e) 
	{
		super(e.getMessage());
		this.setStackTrace(e.getStackTrace());
	}

	public DataBaseException(String message) 
	{
		super(message);
	}

	public DataBaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataBaseException(Throwable cause) {
		super(cause);
	}
}
