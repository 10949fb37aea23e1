/*
 * Each cycle of the inherited loop calls the given TimeOut's timeout method; with a null TimeOut
 * the cycles do nothing.
 */
package brinorix.frame.thread;

import brinorix.frame.thread.inter.TimeOut;

public class TimeOutThread extends AbstractThread
{
	private TimeOut timeOut = null;

	public TimeOutThread(TimeOut timeOut)
	{
		this.timeOut = timeOut;
	}

	public void handler()
	{
		if (timeOut != null)
		{
			timeOut.timeout();
		}
	}
}
