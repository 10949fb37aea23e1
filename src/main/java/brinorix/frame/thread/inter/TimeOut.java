/*
 * A timeout callback and its time setting; TimeOutThread calls timeout on each cycle.
 */
package brinorix.frame.thread.inter;

public interface TimeOut
{
	public void timeout();

	public void setTimeOut(int time);

	public int getTimeOut();
}
