/*
 * Adds nothing to the JDK policy; a rejected task is dropped without notice.
 */
package brinorix.frame.thread.rejected;

import java.util.concurrent.ThreadPoolExecutor;

public class Discard extends ThreadPoolExecutor.DiscardPolicy
{
}
