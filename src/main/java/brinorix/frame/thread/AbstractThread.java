/*
 * A thread that calls handler, sleeps for sleep ms (30 s by default) and repeats until close
 * clears the run flag and interrupts the sleep. Exceptions from handler are dropped silently.
 */
package brinorix.frame.thread;

import brinorix.frame.thread.inter.Running;

public abstract class AbstractThread extends Thread implements Running
{
	private boolean run = true;
	private long sleep = 30 * 1000;

	public AbstractThread()
	{
	}

	public void init()
	{
		this.start();
	}

	public void close()
	{
		try
		{
			run = false;
			this.interrupt();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setSleep(long sleep)
	{
		// Zero or negative values are ignored, so the current interval is kept.
		if (sleep <= 0)
		{
			return;
		}
		this.sleep = sleep;
	}

	public long getSleep()
	{
		return sleep;
	}

	public void handler()
	{
	}

	public void run()
	{
		while (run)
		{
			try
			{
				this.handler();
			}
			catch (Exception e)
			{
			}
			try
			{
				Thread.sleep(sleep);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
