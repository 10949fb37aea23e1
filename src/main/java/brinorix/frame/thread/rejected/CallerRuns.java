/*
 * Adds nothing to the JDK policy; a rejected task runs on the thread that submitted it.
 */
package brinorix.frame.thread.rejected;

import java.util.concurrent.ThreadPoolExecutor;

public class CallerRuns extends ThreadPoolExecutor.CallerRunsPolicy
{
}
