package brinorix.frame.exception;

/**
 * Checked exception for cache errors; wrapping an Exception copies its message and stack trace
 * but sets no cause.
 */
public class CacheException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Java picks this over the Throwable constructor for any Exception, so getCause() on the
	 * result is null.
	 */
	public CacheException(Exception e) 
	{
		super(e.getMessage());
		this.setStackTrace(e.getStackTrace());
	}

	public CacheException(String message) 
	{
		super(message);
	}

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}

	public CacheException(Throwable cause) {
		super(cause);
	}
}
