/*
 * A MINA OrderedThreadPoolExecutor, which runs events of one session in order, with threads named
 * from poolName.
 */
package brinorix.frame.thread.pool;

import brinorix.frame.thread.factory.ObjectFactory;

import java.util.concurrent.TimeUnit;

import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;

public class OrderedThreadPool extends OrderedThreadPoolExecutor
{
	public OrderedThreadPool(String poolName, int poolSize)
	{
		// 30 s keep-alive, as MINA's own default
		super(poolSize / 2, poolSize, 30, TimeUnit.SECONDS, ObjectFactory.getDefaultThreadFactory(poolName));
	}
}
