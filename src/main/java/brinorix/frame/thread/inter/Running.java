/*
 * Lifecycle of a looping worker: init starts it, handler is one cycle, the sleep value spaces the
 * cycles, and close stops it.
 */
package brinorix.frame.thread.inter;

public interface Running
{
	public void init();

	public void close();

	public void setSleep(long sleep);

	public long getSleep();

	public void handler();
}
