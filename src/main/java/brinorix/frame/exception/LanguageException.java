package brinorix.frame.exception;

/**
 * Checked exception for language pack errors; wrapping an Exception copies its message and stack trace
 * but sets no cause.
 */
public class LanguageException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Every Exception argument comes here ahead of the Throwable overload. Only message and trace
	 * carry over, not the cause.
	 */
	public LanguageException(Exception e) 
	{
		super(e.getMessage());
		this.setStackTrace(e.getStackTrace());
	}

	public LanguageException(String message) 
	{
		super(message);
	}

	public LanguageException(String message, Throwable cause) {
		super(message, cause);
	}

	public LanguageException(Throwable cause) {
		super(cause);
	}
}
