/*
 * Builds the two pool types by name and size: a fixed-size pool, and a MINA pool that keeps each
 * session's events in order.
 */
package brinorix.frame.thread.factory;

import brinorix.frame.thread.pool.DefaultThreadPool;
import brinorix.frame.thread.pool.OrderedThreadPool;

public class ThreadPoolFactory
{
	public static DefaultThreadPool getDefaultThreadPool(String poolName, int poolSize)
	{
		return new DefaultThreadPool(poolName, poolSize);
	}

	public static OrderedThreadPool getOrderedThreadPool(String poolName, int poolSize)
	{
		return new OrderedThreadPool(poolName, poolSize);
	}
}
