/*
 * Adds nothing to the JDK policy; it drops the oldest queued task and submits the new one again.
 */
package brinorix.frame.thread.rejected;

import java.util.concurrent.ThreadPoolExecutor;

public class DiscardOldest extends ThreadPoolExecutor.DiscardOldestPolicy
{
}
