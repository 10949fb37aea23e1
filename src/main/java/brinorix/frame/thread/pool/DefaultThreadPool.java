/*
 * A fixed pool of poolSize named threads, with core and maximum both equal to poolSize, over an
 * unbounded queue. A poolSize below 1 makes ThreadPoolExecutor throw IllegalArgumentException.
 */
package brinorix.frame.thread.pool;

import brinorix.frame.thread.factory.ObjectFactory;
import brinorix.frame.thread.factory.RejectedFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultThreadPool extends ThreadPoolExecutor
{
	public DefaultThreadPool(String poolName, int poolSize)
	{
		// Because the queue has no bound, the abort policy rejects tasks mainly after shutdown.
		super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), ObjectFactory.getDefaultThreadFactory(poolName), RejectedFactory.getAbort());
	}
}
