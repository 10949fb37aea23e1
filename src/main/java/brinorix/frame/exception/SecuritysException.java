/*
 * Checked exception for security operations; wrapping an Exception copies its message and stack
 * trace without setting the cause, whereas the Throwable constructors record it.
 */
package brinorix.frame.exception;

public class SecuritysException extends Exception
{
	private static final long serialVersionUID = -6991666812537080457L;

	
	public SecuritysException(Exception e) 
	{
		super(e.getMessage());
		this.setStackTrace(e.getStackTrace());
	}

	public SecuritysException(String message) 
	{
		super(message);
	}

	public SecuritysException(String message, Throwable cause) {
		super(message, cause);
	}

	public SecuritysException(Throwable cause) {
		super(cause);
	}
}
