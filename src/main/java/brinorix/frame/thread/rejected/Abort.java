/*
 * Adds nothing to the JDK abort policy; rejected tasks raise RejectedExecutionException.
 */
package brinorix.frame.thread.rejected;

import java.util.concurrent.ThreadPoolExecutor;

public class Abort extends ThreadPoolExecutor.AbortPolicy
{
}
