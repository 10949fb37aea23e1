/*
 * Drives the MINA-based TCP and UDP servers and clients over loopback with a length-prefixed text
 * protocol. It checks framing, replies, the client table and lifecycle. LengthProtocol tells the
 * framework where each frame ends. TextHandler queues each frame's text so the test thread can
 * wait for it; on the server side it also marks the session registered and answers ping frames.
 * The server and client helpers apply the shared settings and start the endpoint, and exchange
 * runs the conversation common to TCP and UDP. Each test then probes one feature: clientMax,
 * half-open closing, client listing under churn, connect tips, restart rebinding and UDP
 * heartbeats.
 */
package brinorix.frame.scoket;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.scoket.handler.AbstractHandler;
import brinorix.frame.scoket.inter.Client;
import brinorix.frame.scoket.inter.Server;
import brinorix.frame.scoket.inter.Session;
import brinorix.frame.scoket.mina.TCPClient;
import brinorix.frame.scoket.mina.TCPServer;
import brinorix.frame.scoket.mina.UDPClient;
import brinorix.frame.scoket.mina.UDPServer;
import brinorix.frame.scoket.protocol.AbstractProtocol;
import brinorix.frame.share.LanguageLog;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.mina.core.session.IoSession;
import org.junit.jupiter.api.Test;

/** Frames of a 2-byte length and a UTF-8 text, between real servers and clients on loopback. */
public class SocketTest {

	/** A frame is a 2-byte big-endian length and that many bytes. */
	public static class LengthProtocol extends AbstractProtocol {
		/**
		 * With fewer than two bytes past off, the result is just {off}, a frame not yet complete.
		 * Otherwise the result is {off, end}, where end is the inclusive index of the frame's last
		 * byte. For example, a 3-byte body at off 0 gives end = 0 + 1 + 3 = 4, that is bytes 0 to
		 * 4. If only 4 bytes have arrived, end is not below data.length, so the result is still
		 * {off}.
		 */
		public int[] completeHalf(byte[] data, int off) {
			if (data.length - off < 2) {
				return new int[] { off };
			}
			int end = off + 1 + (((data[off] & 0xFF) << 8) | (data[off + 1] & 0xFF));
			return end < data.length ? new int[] { off, end } : new int[] { off };
		}

		/**
		 * Parsing and coding pass the data through unchanged, because only framing is under test.
		 */
		public boolean parse(byte[] dat) { return true; }
		public byte[] create() { return null; }
		public boolean parseDecode(byte[] dat) { return true; }
		public byte[] createEncode() { return null; }
		public byte[] decode(byte[] dat) { return dat; }
		public byte[] encode(byte[] dat) { return dat; }
	}

	/** Keeps each whole frame's text; a server handler registers the session and answers "ping". */
	public static class TextHandler extends AbstractHandler {
		/**
		 * A blocking queue hands frames from the I/O thread to the test thread.
		 */
		final LinkedBlockingQueue<String> frames = new LinkedBlockingQueue<String>();
		final boolean answer;

		TextHandler(boolean answer) {
			this.answer = answer;
			setProtocol(new LengthProtocol());
		}

		public void process(byte[] data, Session session) {
			// Skips the two length bytes, which the frame handed in still carries.
			String text = new String(data, 2, data.length - 2, StandardCharsets.UTF_8);
			frames.add(text);
			if (answer) {
				// Only the answering handler registers sessions. The half-open test depends on a
				// session that never registers being closed.
				session.setRegister(true);
				try {
					if (text.startsWith("ping")) {
						session.send(frame("pong:" + text));
					}
				} catch (Exception e) {
					// process declares no checked exceptions, so the send failure is rethrown
					// unchecked.
					throw new IllegalStateException(e);
				}
			}
		}

		String take() throws InterruptedException {
			// Waits at most 5 seconds and returns null on timeout. A missing frame then fails its
			// assertEquals instead of hanging the test.
			return frames.poll(5, TimeUnit.SECONDS);
		}
	}

	/**
	 * Builds a big-endian 2-byte length followed by the UTF-8 body. For example, "a" becomes {0,
	 * 1, 'a'}. Only the low 16 bits of the length are kept.
	 */
	static byte[] frame(String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[body.length + 2];
		data[0] = (byte) (body.length >> 8);
		data[1] = (byte) body.length;
		System.arraycopy(body, 0, data, 2, body.length);
		return data;
	}

	static byte[] join(byte[] a, byte[] b) {
		byte[] data = new byte[a.length + b.length];
		System.arraycopy(a, 0, data, 0, a.length);
		System.arraycopy(b, 0, data, a.length, b.length);
		return data;
	}

	static Server server(Server server, int port, TextHandler handler) {
		server.setName("server");
		server.setIp("127.0.0.1");
		server.setPort(port);
		server.setHandler(handler);
		server.setLanguageLog(new LanguageLog());
		// At most one client, so a second connection is refused.
		server.setClientMax(1);
		// The tips go to each client as it connects. They are built as a frame so the client
		// handler can decode them.
		server.setClientTips(frame("hello"));
		server.start();
		return server;
	}

	static Client client(Client client, int port, TextHandler handler) {
		client.setName("client");
		client.setIp("127.0.0.1");
		client.setPort(port);
		client.setHandler(handler);
		client.setLanguageLog(new LanguageLog());
		client.start();
		return client;
	}

	static boolean closes(Object channel) throws InterruptedException {
		// Polls every 100 ms for up to 5 seconds and reports whether the connection ended.
		for (int i = 0; i < 50 && ((IoSession) channel).isConnected(); i++) {
			Thread.sleep(100);
		}
		return !((IoSession) channel).isConnected();
	}

	/** Two frames in one write, a frame in two writes, and the answer; then the client table. */
	static void exchange(Server server, Client client, TextHandler serverHandler, TextHandler clientHandler) throws Exception {
		Session session = client.getSession();
		// Sending two frames in one write checks that the protocol splits them correctly.
		session.send(join(frame("a"), frame("ping b")));
		assertEquals("a", serverHandler.take());
		assertEquals("ping b", serverHandler.take());
		byte[] split = frame("split frame");
		// The first 3 bytes are the two length bytes and one body byte. The pause lets them arrive
		// alone, so the framework has to hold the partial frame until the rest comes.
		session.send(java.util.Arrays.copyOfRange(split, 0, 3));
		Thread.sleep(200);
		session.send(java.util.Arrays.copyOfRange(split, 3, split.length));
		assertEquals("split frame", serverHandler.take());
		// The client first receives the tips sent on connect, then the reply to "ping b".
		assertEquals("hello", clientHandler.take());
		assertEquals("pong:ping b", clientHandler.take());

		assertEquals(1, server.getClient().length);
		String key = session.getAddress();
		// The client's session address is a 36-character key. That same key finds the server's
		// session for this client, which reports the client's port.
		assertEquals(36, key.length());
		assertEquals(session.getPort(), server.getClient(key).getPort());
	}

	static int tcpPort() throws Exception {
		// Binding port 0 gets a free port from the OS. The socket is closed so the server under
		// test can bind that port.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		// A ServerSocket still reports its bound port after it is closed.
		return socket.getLocalPort();
	}

	static int udpPort() throws Exception {
		DatagramSocket socket = new DatagramSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Test
	void tcpServerAndClient() throws Exception {
		int port = tcpPort();
		TextHandler serverHandler = new TextHandler(true);
		TextHandler clientHandler = new TextHandler(false);
		Server server = server(new TCPServer(), port, serverHandler);
		Client client = client(new TCPClient(), port, clientHandler);
		exchange(server, client, serverHandler, clientHandler);

		Client second = client(new TCPClient(), port, new TextHandler(false));
		// With clientMax at 1, the server closes this second connection.
		assertTrue(closes(second.getSession().getChannel()), "past clientMax");
		second.stop(true);

		// Removing a client by its key closes that client's connection and drops it from the
		// table.
		server.removeClient(client.getSession().getAddress());
		assertTrue(closes(client.getSession().getChannel()));
		assertNull(server.getClient(client.getSession().getAddress()));
		client.stop(true);
		assertFalse(client.isRun());
		server.stop(true);
		assertFalse(server.isRun());
	}

	@Test
	void tcpHalfOpenSessionIsClosed() throws Exception {
		int port = tcpPort();
		TCPServer server = new TCPServer();
		// With this clientHalf and timeout, the test expects a session that never registers to be
		// closed.
		server.setClientHalf(300);
		server.setTimeOut(3000);
		// a frame holds up the server's I/O thread, so the timeout pass drops the entry before
		// the close event comes; the server's own Session is closed all the same
		server(server, port, new TextHandler(false) {
			public void process(byte[] data, Session session) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		});
		Client client = client(new TCPClient(), port, new TextHandler(false));
		Session held = null;
		// Waits up to about half a second for the server to list the new session.
		for (int i = 0; i < 50 && held == null; i++) {
			Thread.sleep(10);
			held = server.getClient(client.getSession().getAddress());
		}
		// This frame keeps the handler asleep for a second on the server's I/O thread.
		client.getSession().send(frame("slow"));
		assertTrue(closes(client.getSession().getChannel()), "never registered");
		// The server-side Session's channel becomes null once that Session is closed.
		for (int i = 0; i < 50 && held.getChannel() != null; i++) {
			Thread.sleep(20);
		}
		assertNull(held.getChannel());
		client.stop(true);
		server.stop(true);
	}

	/** Counts the empty slots in the client list while 400 clients come and go, each as visit does. */
	static int nullsWhileClientsComeAndGo(Server server, java.util.concurrent.Callable<Object> visit) throws Exception {
		// Raised so that none of the churning clients is refused.
		server.setClientMax(1000);
		AtomicInteger nulls = new AtomicInteger();
		// Runs visit 400 times on its own thread while the calling thread keeps listing the
		// server's clients.
		Thread churn = new Thread(() -> {
			for (int i = 0; i < 400; i++) {
				try {
					visit.call();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		churn.start();
		// Each pass copies the client list and counts null entries, and the callers expect a count
		// of zero.
		while (churn.isAlive()) {
			for (Session session : server.getClient()) {
				if (session == null) {
					nulls.incrementAndGet();
				}
			}
		}
		server.stop(true);
		return nulls.get();
	}

	@Test
	void clientListsWhileClientsComeAndGo() throws Exception {
		int port = tcpPort();
		assertEquals(0, nullsWhileClientsComeAndGo(server(new TCPServer(), port, new TextHandler(true)), () -> {
			// A plain socket connects and then closes almost at once.
			try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
				Thread.sleep(1);
			}
			return null;
		}));
		int udp = udpPort();
		assertEquals(0, nullsWhileClientsComeAndGo(server(new UDPServer(), udp, new TextHandler(true)), () -> {
			try (DatagramSocket socket = new DatagramSocket()) {
				// Sends all 3 bytes of frame("x"): a length of 1 and then the body.
				socket.send(new java.net.DatagramPacket(frame("x"), 3, java.net.InetAddress.getLoopbackAddress(), udp));
			}
			return null;
		}));
	}

	@Test
	void tcpClientsSeeTheTipsSentOnConnect() throws Exception {
		int port = tcpPort();
		Server server = server(new TCPServer(), port, new TextHandler(true));
		// The limit is raised after start, and the 40 connections below depend on it taking effect
		// on the running server.
		server.setClientMax(40);
		List<Client> clients = new ArrayList<Client>();
		List<TextHandler> handlers = new ArrayList<TextHandler>();
		for (int i = 0; i < 40; i++) {
			handlers.add(new TextHandler(false));
			clients.add(client(new TCPClient(), port, handlers.get(i)));
		}
		for (int i = 0; i < 40; i++) {
			// Every client must receive the tips, even though all 40 connected in quick
			// succession.
			assertEquals("hello", handlers.get(i).take(), "client " + i);
			clients.get(i).stop(true);
		}
		server.stop(true);
	}

	@Test
	void tcpServerRebindsItsPortWhenItRestarts() throws Exception {
		int port = tcpPort();
		TCPServer server = new TCPServer();
		// With auto-reconnect and a 1.5 s timeout, the test expects the server to restart, close
		// its live connections and listen again on the same port.
		server.setTimeOut(1500);
		server.setAutoReconnect(true);
		server(server, port, new TextHandler(true));
		Client client = client(new TCPClient(), port, new TextHandler(false));
		client.getSession().send(frame("login"));
		assertTrue(closes(client.getSession().getChannel()), "restart closes the live connections");
		client.stop(true);

		String tips = null;
		// Tries up to 30 new clients, waiting 100 ms each, until one receives the tips, because
		// the time the rebind takes varies.
		for (int i = 0; i < 30 && tips == null; i++) {
			TextHandler handler = new TextHandler(false);
			Client next = client(new TCPClient(), port, handler);
			tips = handler.frames.poll(100, TimeUnit.MILLISECONDS);
			next.stop(true);
		}
		assertEquals("hello", tips);
		server.stop(true);
	}

	@Test
	void udpClientBeatsEveryThirdOfItsTimeOut() throws Exception {
		int port = udpPort();
		Server server = server(new UDPServer(), port, new TextHandler(true));
		AtomicInteger beats = new AtomicInteger();
		UDPClient client = new UDPClient() {
			// hso is overridden to count each call and send a ping, which the server handler
			// answers.
			public void hso() {
				beats.incrementAndGet();
				try {
					getSession().send(frame("ping"));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		// A 900 ms timeout with a beat every third of it means one beat per 300 ms, so 2.7 s
		// allows about 9 beats. The check asks for only 5 to leave room for scheduling.
		client.setTimeOut(900);
		client(client, port, new TextHandler(false));
		Thread.sleep(2700);
		assertTrue(client.isRun(), "answered heartbeats keep the client running");
		assertTrue(beats.get() >= 5, "beats " + beats.get());
		client.stop(true);
		server.stop(true);
	}

	@Test
	void udpServerAndClient() throws Exception {
		int port = udpPort();
		TextHandler serverHandler = new TextHandler(true);
		TextHandler clientHandler = new TextHandler(false);
		Server server = server(new UDPServer(), port, serverHandler);
		Client client = client(new UDPClient(), port, clientHandler);
		exchange(server, client, serverHandler, clientHandler);

		Client second = client(new UDPClient(), port, new TextHandler(false));
		// UDP has no connection to close, so a refused client shows up only as its frame never
		// reaching the handler within 500 ms.
		second.getSession().send(frame("refused"));
		assertNull(serverHandler.frames.poll(500, TimeUnit.MILLISECONDS), "past clientMax");
		second.stop(true);

		server.removeClient(client.getSession().getAddress());
		assertNull(server.getClient(client.getSession().getAddress()));
		client.stop(true);
		server.stop(true);
		assertFalse(server.isRun());
	}
}
