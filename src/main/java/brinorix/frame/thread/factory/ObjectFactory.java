/*
 * Creates a new DefaultThreadFactory, given a pool name, on each call.
 */
package brinorix.frame.thread.factory;

import brinorix.frame.thread.object.DefaultThreadFactory;

public class ObjectFactory
{
	public static DefaultThreadFactory getDefaultThreadFactory(String name)
	{
		return new DefaultThreadFactory(name);
	}
}
