/*
 * Builds threads for a pool, naming each from the factory's name and a counter that only this
 * factory advances.
 */
package brinorix.frame.thread.object;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads after the pool, as "name-1", "name-2", ...
 */
public class DefaultThreadFactory implements ThreadFactory
{
	private final String name;
	/**
	 * Starts at 1, and getAndIncrement is atomic, so threads made at the same time from several
	 * callers still get distinct numbers.
	 */
	private final AtomicInteger number = new AtomicInteger(1);

	public DefaultThreadFactory(String name)
	{
		this.name = name;
	}

	public Thread newThread(Runnable runnable)
	{
		return new Thread(runnable, name + "-" + number.getAndIncrement());
	}
}
