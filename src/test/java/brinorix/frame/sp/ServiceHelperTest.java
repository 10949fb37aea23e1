/*
 * Exercises two handler bases: a bounded queue worker that hands out stored rows in batches while
 * its timer thread keeps calling handler(), and a socket handler that splits a byte stream into
 * length-prefixed frames. The socket handler parks an incomplete tail on the session until more
 * bytes arrive.
 */
package brinorix.frame.sp;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.scoket.SocketTest;
import brinorix.frame.scoket.inter.Session;
import brinorix.frame.scoket.mina.TCPSession;
import brinorix.frame.sp.handler.QueueTimerHandler;
import brinorix.frame.sp.handler.ScoketHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

public class ServiceHelperTest {

	@Test
	void queueTakesBatchesAndRefusesPastItsMaximum() throws Exception {
		AtomicInteger passes = new AtomicInteger();
		// The subclass only counts how often handler() is called, so the test can see the timer
		// pass repeating.
		QueueTimerHandler queue = new QueueTimerHandler() {
			public void handler() {
				passes.incrementAndGet();
			}
		};
		// With a maximum of 3 and a batch of 2, the three adds fill the queue and the fourth is
		// refused. Extract then returns 2 rows, then 1, then none.
		queue.setQueueMax(3);
		queue.setQueueBatch(2);
		queue.setSleep(50);
		queue.init();
		for (int i = 0; i < 3; i++) {
			queue.add(new Object[] { i });
		}
		Exception full = assertThrows(Exception.class, () -> queue.add(new Object[] { 3 }));
		assertEquals("Data Queue is full", full.getMessage());
		List<Object[]> first = queue.extract();
		assertEquals(2, first.size());
		assertEquals(0, first.get(0)[0]);
		assertEquals(1, queue.extract().size());
		assertTrue(queue.extract().isEmpty());
		Thread.sleep(300);
		queue.close();
		// The join is bounded so that a thread which ignores close fails the isAlive check instead
		// of hanging the test.
		queue.join(2000);
		assertFalse(queue.isAlive());
		assertTrue(passes.get() >= 3);
	}

	@Test
	void scoketHandlerSplitsFrames() throws Exception {
		List<String> frames = new ArrayList<String>();
		ScoketHandler handler = new ScoketHandler() {
			public void process(byte[] data, Session session) {
				frames.add(new String(data, 2, data.length - 2, StandardCharsets.UTF_8));
			}
		};
		handler.setProtocol(new SocketTest.LengthProtocol());
		Session session = new TCPSession();
		// Lengths 1 and 2 give 'a' and 'bc'. The last header announces 3 bytes but only 'd'
		// follows, so those three bytes stay on the session as half data.
		byte[] two = new byte[] { 0, 1, 'a', 0, 2, 'b', 'c', 0, 3, 'd' };
		handler.parse(two, session);
		assertEquals(Arrays.asList("a", "bc"), frames);
		assertArrayEquals(new byte[] { 0, 3, 'd' }, session.getHalfData());
		// 'e' and 'f' complete the pending frame 0,3,'d','e','f', which yields 'def' and clears
		// the half data.
		handler.parse(new byte[] { 'e', 'f' }, session);
		assertEquals(Arrays.asList("a", "bc", "def"), frames);
		assertNull(session.getHalfData());
	}
}
