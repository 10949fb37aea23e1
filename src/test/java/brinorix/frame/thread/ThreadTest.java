/*
 * Checks the thread package. Factory pools name their workers with the given prefix. The ordered
 * pool runs the events of one MINA session in submission order even with four threads. A
 * TimeOutThread keeps calling its callback until closed. Each RejectedFactory policy is tested on
 * a saturated executor: abort throws, discard drops the new task, discard-oldest drops the queued
 * one, and caller-runs runs the task on the submitting thread.
 */
package brinorix.frame.thread;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.thread.factory.RejectedFactory;
import brinorix.frame.thread.factory.ThreadPoolFactory;
import brinorix.frame.thread.inter.TimeOut;
import brinorix.frame.thread.pool.DefaultThreadPool;
import brinorix.frame.thread.pool.OrderedThreadPool;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoEvent;
import org.apache.mina.core.session.IoEventType;
import org.junit.jupiter.api.Test;

public class ThreadTest {

	@Test
	void poolsNameTheirThreadsAndKeepASessionsOrder() throws Exception {
		DefaultThreadPool pool = ThreadPoolFactory.getDefaultThreadPool("worker", 2);
		assertTrue(pool.submit(() -> Thread.currentThread().getName()).get().startsWith("worker-"));
		pool.shutdown();

		// There are four threads but only one DummySession, so the pool must still run the 200
		// events one after another for seen to equal sent.
		OrderedThreadPool ordered = ThreadPoolFactory.getOrderedThreadPool("ordered", 4);
		DummySession session = new DummySession();
		// The lists are synchronized because fire() runs on pool threads; sent is filled only by
		// this thread.
		List<Integer> seen = Collections.synchronizedList(new ArrayList<Integer>());
		List<Integer> sent = new ArrayList<Integer>();
		List<String> names = Collections.synchronizedList(new ArrayList<String>());
		for (int i = 0; i < 200; i++) {
			final int value = i;
			sent.add(i);
			ordered.execute(new IoEvent(IoEventType.MESSAGE_RECEIVED, session, value) {
				public void fire() {
					seen.add(value);
					names.add(Thread.currentThread().getName());
				}
			});
		}
		// Calling shutdown and then awaitTermination makes sure every queued event has run before
		// the lists are compared.
		ordered.shutdown();
		assertTrue(ordered.awaitTermination(5, TimeUnit.SECONDS));
		assertEquals(sent, seen);
		// The first recorded name is the failure message, so a wrong prefix shows what the pool
		// actually used.
		assertTrue(names.stream().allMatch(name -> name.startsWith("ordered-")), names.get(0));
	}

	@Test
	void timeOutThreadCallsBackUntilClosed() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		// Only timeout() is counted; the time getter and setter are left inert.
		TimeOutThread thread = new TimeOutThread(new TimeOut() {
			public void timeout() {
				calls.incrementAndGet();
			}
			public void setTimeOut(int time) {
			}
			public int getTimeOut() {
				return 0;
			}
		});
		thread.setSleep(50);
		thread.init();
		// With a 50 ms sleep, 400 ms leaves room for several callbacks. Only three are required,
		// to allow for slow scheduling.
		Thread.sleep(400);
		thread.close();
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertTrue(calls.get() >= 3, "calls " + calls.get());
	}

	/** One busy thread and a queue of one, so the third task is rejected. */
	private static List<String> reject(RejectedExecutionHandler policy) throws Exception {
		List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		// hold keeps the single worker blocked in the first task. The second task then fills the
		// one-slot queue, and the third must go through the policy.
		CountDownLatch hold = new CountDownLatch(1);
		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1), policy);
		pool.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		pool.execute(() -> ran.add("queued"));
		try {
			// Under caller-runs the third task executes on the test thread, named main, and
			// records 'caller'. Run by the worker, it records 'third'.
			pool.execute(() -> ran.add(Thread.currentThread().getName().equals("main") ? "caller" : "third"));
		} finally {
			// Released in finally so the worker is freed even when the abort policy throws.
			// awaitTermination lets the queued tasks finish before ran is returned.
			hold.countDown();
			pool.shutdown();
			pool.awaitTermination(5, TimeUnit.SECONDS);
		}
		return ran;
	}

	@Test
	void rejectionPoliciesActAsNamed() throws Exception {
		// Abort throws out of execute. Discard leaves only the queued task. Discard-oldest drops
		// the queued task in favour of the third. Caller-runs runs the third on main.
		assertThrows(RejectedExecutionException.class, () -> reject(RejectedFactory.getAbort()));
		assertEquals(Collections.singletonList("queued"), reject(RejectedFactory.getDiscard()));
		assertEquals(Collections.singletonList("third"), reject(RejectedFactory.getDiscardOldest()));
		assertTrue(reject(RejectedFactory.getCallerRuns()).contains("caller"));
	}
}
