/*
 * A bounded FIFO of Object[] records feeds a background thread: add appends at the tail under the
 * queue's lock, and extract removes up to queueBatch records from the head. After init creates the
 * queue and starts the thread, the loop calls handler, then sleeps for sleep ms, logs any
 * exception at level 2, and repeats until close.
 */
package brinorix.frame.sp.handler;

import brinorix.frame.sp.inter.Handler;
import brinorix.frame.thread.inter.Running;

import java.util.ArrayList;
import java.util.LinkedList;

public class QueueTimerHandler extends Thread implements Running, Handler
{
	protected int poolSize = 1;
	private boolean run = true;
	private long sleep = 3 * 1000;
	/**
	 * Stays null until init, so add silently drops data and extract returns null before then.
	 */
	private LinkedList<Object[]> queue = null;
	private int queueMax = 1000000;
	private int queueBatch = 100;

	public QueueTimerHandler()
	{
	}

	public int getQueueMax()
	{
		return queueMax;
	}

	public void setQueueMax(int queueMax)
	{
		this.queueMax = queueMax;
	}

	public int getQueueBatch()
	{
		return queueBatch;
	}

	public void setQueueBatch(int queueBatch)
	{
		this.queueBatch = queueBatch;
	}

	/**
	 * A null record is ignored. A full queue (size >= queueMax, default 1,000,000) rejects the
	 * record with an Exception; otherwise it is appended.
	 */
	public void add(Object[] data) throws Exception
	{
		if (data != null && queue != null)
		{
			boolean flag = false;

			synchronized (queue)
			{
				int size = queue.size();

				if (size < queueMax)
				{
					queue.add(data);
				}
				else
				{
					flag = true;
				}
			}
			// The exception is thrown only after the lock is released.
			if (flag)
			{
				throw new Exception("Data Queue is full");
			}
		}
	}

	/**
	 * For example, with queueBatch 100 and 250 queued records, three calls return 100, 100 and 50
	 * records in insertion order; an empty queue gives an empty list.
	 */
	public ArrayList<Object[]> extract()
	{
		if (queue == null)
		{
			return null;
		}

		ArrayList<Object[]> data = new ArrayList<Object[]>();

		synchronized (queue)
		{
			for (int i = 0; i < queueBatch; i++)
			{
				if (queue.size() > 0)
				{
					data.add(queue.removeFirst());
				}
				else
				{
					break;
				}
			}
		}
		return data;
	}

	public void log(int level, Object log)
	{
	}

	/* Handler */
	public Object getService()
	{
		return null;
	}

	public void setService(Object service)
	{
	}

	public void setPoolSize(int poolSize)
	{
		this.poolSize = poolSize;
	}

	public int getPoolSize()
	{
		return poolSize;
	}

	/* Running */
	public void setSleep(long sleep)
	{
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

	public void init()
	{
		if (queue == null)
		{
			queue = new LinkedList<Object[]>();
		}
		this.start();
	}

	public void close()
	{
		try
		{
			run = false;
			// The interrupt cuts the sleep short, so the loop sees run false without waiting out
			// the interval.
			this.interrupt();
		}
		catch (Exception e)
		{
		}
		try
		{
			if (queue != null)
			{
				synchronized (queue)
				{
					// Records still queued are discarded, not handled.
					queue.clear();
				}
			}
		}
		catch (Exception e)
		{
			this.log(2, e);
		}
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
				this.log(2, e);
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

	/**
	 * Does nothing here; it is the per-cycle work that run calls.
	 */
	public void handler()
	{
	}
}
