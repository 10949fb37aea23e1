/*
 * A single callback for components that need an explicit shutdown step.
 */
package brinorix.frame.thread.inter;

public interface ShutDown
{
	public void shutdown();
}
