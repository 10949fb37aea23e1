package brinorix.frame.exception;

/**
 * Checked exception for map errors; wrapping an Exception copies its message and stack trace
 * but sets no cause.
 */
public class MapException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Any Exception argument selects this constructor. getCause() then returns null, unlike with
	 * the Throwable one.
	 */
	public MapException(Exception e) 
	{
		super(e.getMessage());
		this.setStackTrace(e.getStackTrace());
	}

	public MapException(String message) 
	{
		super(message);
	}

	public MapException(String message, Throwable cause) {
		super(message, cause);
	}

	public MapException(Throwable cause) {
		super(cause);
	}
}
