/*
 * Each method returns a new instance of a thin subclass of a JDK rejection policy. Abort throws
 * RejectedExecutionException, CallerRuns runs the task on the submitting thread, Discard drops it,
 * and DiscardOldest drops the oldest queued task and tries again.
 */
package brinorix.frame.thread.factory;

import brinorix.frame.thread.rejected.Abort;
import brinorix.frame.thread.rejected.CallerRuns;
import brinorix.frame.thread.rejected.Discard;
import brinorix.frame.thread.rejected.DiscardOldest;

import java.util.concurrent.RejectedExecutionHandler;

public class RejectedFactory
{
	public static RejectedExecutionHandler getCallerRuns()
	{
		return new CallerRuns();
	}

	public static RejectedExecutionHandler getAbort()
	{
		return new Abort();
	}

	public static RejectedExecutionHandler getDiscard()
	{
		return new Discard();
	}

	public static RejectedExecutionHandler getDiscardOldest()
	{
		return new DiscardOldest();
	}
}
