/*
 * Checked exception for socket errors; its Exception constructor copies message and stack trace
 * but sets no cause, unlike the Throwable ones.
 */
package brinorix.frame.exception;

public class ScoketException extends Exception
{
	private static final long serialVersionUID = -8466251599667664642L;

	
	public ScoketException(Exception e) 
	{
		super(e.getMessage());
		this.setStackTrace(e.getStackTrace());
	}

	public ScoketException(String message) 
	{
		super(message);
	}

	public ScoketException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScoketException(Throwable cause) {
		super(cause);
	}
}
