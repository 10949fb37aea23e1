package brinorix.frame.thread.pool;

import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;

public class OrderedThreadPool extends OrderedThreadPoolExecutor
{
	public OrderedThreadPool(String poolName, int poolSize)
	{
		// poolName is not used here, so threads do not take the given name.
		super(poolSize / 2, poolSize);
	}
}
