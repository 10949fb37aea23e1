/*
 * Keeps one UDP link from a local Apache MINA NioDatagramConnector to a configured ip and port.
 * start() builds the connector, adds an ordered thread pool filter when threadSize exceeds 1,
 * connects, and wraps the MINA session in a UDPSession. The inner HandlerAdapter copies each
 * incoming datagram into a byte array, hands it to the Handler's parse method, and refreshes
 * runTime. timeout() calls hso() every third of the timeout and restarts or stops the client after
 * a full timeout without data. stop(false) only tears down the connector and session so start can
 * reuse the client; stop(true) also closes the handler and timer thread and clears run.
 */
package brinorix.frame.scoket.mina;

import brinorix.frame.exception.ScoketException;
import brinorix.frame.scoket.inter.Client;
import brinorix.frame.scoket.inter.Handler;
import brinorix.frame.scoket.inter.Protocol;
import brinorix.frame.scoket.inter.Session;
import brinorix.frame.share.LanguageLog;
import brinorix.frame.thread.TimeOutThread;
import brinorix.frame.thread.factory.ThreadPoolFactory;
import brinorix.frame.util.IPUtil;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterChain;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;

/**
 * UDP的客户端实现
 */
public class UDPClient implements Client {

	/**
	 * start, stop and the adapter callbacks log through this without a null check, so
	 * setLanguageLog must be called before start.
	 */
	private LanguageLog log = null;

	/**
	 * Null until start creates a connector; stop disposes it and sets it back to null, and
	 * timeout() does nothing while it is null.
	 */
	private IoConnector client = null;

	private Session session = null;

	private TimeOutThread timeOutThread = null;

	/**
	 * Milliseconds; the default is 90000, so hso() runs about every 30000 ms and the timer thread
	 * sleeps 9000 ms.
	 */
	private int timeout = 90 * 1000;

	private Handler handler = null;

	private String name = null;

	private String ip = "127.0.0.1";

	private int port = 7000;

	private boolean autoReconnect = false;

	/**
	 * 0 or 1 means no ExecutorFilter, so the adapter's callbacks run on MINA's own I/O threads.
	 */
	private int threadSize = 0;

	private int dataSize = 64 * 1024;

	private int writeTimeout = 3000;

	/**
	 * Volatile because messageReceived writes it on a MINA thread while getUpdateTime may read it
	 * from another thread.
	 */
	private volatile long updateTime = 0;

	private long hsoTime = 0;

	/**
	 * Reset by start and by every received datagram, so timeout() measures silence since the last
	 * datagram or the last (re)start.
	 */
	private volatile long runTime = 0;

	/**
	 * Cleared only by stop(true); after that, start returns at once and the client cannot be
	 * restarted.
	 */
	private boolean run = true;

	@Override
	public void setTimeOut(int timeOut) {
		// Zero or negative values are ignored and the previous timeout is kept.
		if (timeOut <= 0) {
			return;
		}
		this.timeout = timeOut;
	}

	@Override
	public int getTimeOut() {
		return this.timeout;
	}

	@Override
	public void timeout() {
		if (this.client == null) {
			return;
		}
		long time = System.currentTimeMillis();
		// 每隔三分之一超时时长调用一次hso()
		long space = Math.abs(time - this.hsoTime);
		if (space >= (this.timeout / 3)) {
			this.hsoTime = time;
			hso();
		}
		// 运行时长
		space = Math.abs(time - this.runTime);
		// With the default timeout, 90 s without a datagram triggers this branch.
		if (space >= this.timeout) {
			this.log.Info("client", "restart_success", new String[][] { { "{0}", this.name },
					{ "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.UDP_STRING } });
			// Without auto reconnect the client shuts down for good; with it, start() first calls
			// stop(false) and then connects again.
			if (!this.autoReconnect) {
				stop(true);
			} else {
				start();
			}
		}
	}

	@Override
	public void start() {
		try {
			if (!this.run) {
				return;
			}
			this.runTime = System.currentTimeMillis();
			this.hsoTime = this.runTime;
			// Disposes any previous connector but keeps the handler and timer thread, which lets
			// start double as a restart.
			stop(false);
			this.log.Info("client", "open_start", new String[][] { { "{0}", this.name },
					{ "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.UDP_STRING } });
			// The timer thread is created once and survives restarts; only stop(true) closes it
			// and sets the field back to null.
			if (this.timeOutThread == null) {
				this.timeOutThread = new TimeOutThread(this);
				this.timeOutThread.setName(this.name + "-" + this.ip + ":" + this.port
						+ "-TimeOut");
				// A tenth of the timeout, e.g. 90000 / 10 = 9000 ms.
				this.timeOutThread.setSleep(this.timeout / 10);
				this.timeOutThread.init();
			}
			if (this.handler != null) {
				this.handler.init();
			}
			this.client = new NioDatagramConnector();
			IoSessionConfig config = this.client.getSessionConfig();
			config.setReadBufferSize(this.dataSize);
			DefaultIoFilterChainBuilder chain = this.client.getFilterChain();
			if (this.threadSize > 1) {
				chain.addLast(
						"threadPool",
						new ExecutorFilter(ThreadPoolFactory.getOrderedThreadPool(this.name
								+ "-" + this.ip + ":" + this.port + "-Client", this.threadSize)));
			}
			this.client.setHandler(new HandlerAdapter(this));
			InetSocketAddress address = new InetSocketAddress(this.ip, this.port);
			ConnectFuture future = this.client.connect(address);
			// Blocks until the connect attempt finishes and ignores interrupts.
			future.awaitUninterruptibly();
			if (future.isConnected()) {
				IoSession chanel = future.getSession();
				// The session records the local bound address, while the target host is kept in
				// the remoteAddress attribute.
				InetSocketAddress chanelAddress = (InetSocketAddress) chanel.getLocalAddress();
				this.session = new UDPSession();
				this.session.setIp(chanelAddress.getAddress().getHostAddress());
				this.session.setPort(chanelAddress.getPort());
				this.session.setChannel(chanel);
				this.session.setHandler(this.handler);
				this.session.setAttribute("remoteAddress", IPUtil.getString(this.ip, this.port));
				this.session.init();
				login();
				this.log.Debug("client", "open_stop", new String[][] { { "{0}", this.name },
						{ "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.UDP_STRING } });
			} else {
				this.log.Debug("client", "open_exception", new String[][] { { "{0}", this.name },
						{ "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.UDP_STRING },
						{ "{4}", "Unable to connect" } });
				// With auto reconnect the failure is only logged; a later timeout() will call
				// start again.
				if (!this.autoReconnect) {
					stop(true);
				}
			}
		} catch (Exception e) {
			// Nested try so that an exception while logging still lets the stop below run.
			try {
				this.log.Debug("client", "open_exception",
						new String[][] { { "{0}", this.name }, { "{1}", this.ip },
								{ "{2}", String.valueOf(this.port) }, { "{3}", Protocol.UDP_STRING },
								{ "{4}", e.getMessage() } });
				this.log.Fatal(new ScoketException(e));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!this.autoReconnect) {
				stop(true);
			}
		}
	}

	@SuppressWarnings("null")
	@Override
	public void stop(boolean flag) {
		this.log.Info("client", "close_start", new String[][] { { "{0}", this.name },
				{ "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.UDP_STRING } });
		if (this.session != null) {
			try {
				this.session.close();
			} catch (Exception e) {
				this.log.Error(new ScoketException(e));
			}
		}
		if (this.client != null) {
			try {
				this.client.dispose();
			} catch (Exception e) {
				this.log.Error(e);
			}
			// 强行关闭线程池
			try {
				// Runs after dispose: every filter entry is cast to ExecutorFilter and its
				// ThreadPoolExecutor is shut down so pool threads do not outlive the connector.
				DefaultIoFilterChainBuilder chain = this.client.getFilterChain();
				if (chain != null) {
					List<IoFilterChain.Entry> list = chain.getAll();
					for (int i = 0; i < list.size(); i++) {
						IoFilterChain.Entry en = list.get(i);
						if (en != null) {
							ExecutorFilter exe = (ExecutorFilter) en.getFilter();
							if (exe != null) {
								@SuppressWarnings("resource")
								ThreadPoolExecutor executor = (ThreadPoolExecutor) exe
										.getExecutor();
								executor.shutdown();
								exe.destroy();
							}
						}
					}
				}
				// Reached only if the filter walk finished; an exception there leaves client and
				// session set.
				this.client = null;
				this.session = null;
			} catch (Exception e) {
				this.log.Error(e);
			}
		}
		// true means final shutdown: handler and timer thread are released as well, not only the
		// connection.
		if (flag) {
			try {
				if (this.handler != null) {
					this.handler.close();
				}
				this.handler = null;
			} catch (Exception e) {
				this.log.Error(e);
			}
			try {
				if (this.timeOutThread != null) {
					this.timeOutThread.close();
				}
				this.timeOutThread = null;
				// Set only when closing the timer thread succeeded, since an exception skips this
				// line.
				this.run = false;
			} catch (Exception e) {
				this.log.Error(new ScoketException(e));
			}
			this.log.Debug("client", "close_success", new String[][] { { "{0}", this.name },
					{ "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.UDP_STRING } });
		} else {
			this.log.Info("client", "close_stop", new String[][] { { "{0}", this.name },
					{ "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.UDP_STRING } });
		}
	}

	/**
	 * Receives MINA events for the connector built in start; the client field and UDPClient.this
	 * are the same instance because start passes this.
	 */
	class HandlerAdapter extends IoHandlerAdapter {

		/**
		 * 所属的客户端
		 */
		UDPClient client = null;

		public HandlerAdapter(UDPClient udpClient) {
			this.client = udpClient;
		}

		@Override
		public void messageReceived(IoSession session, Object message) throws Exception {
			super.messageReceived(session, message);
			// Every datagram, even an empty one, counts as activity and postpones the timeout
			// restart.
			UDPClient.this.updateTime = System.currentTimeMillis();
			UDPClient.this.runTime = UDPClient.this.updateTime;
			if ((this.client != null) && (UDPClient.this.handler != null)) {
				try {
					// Read at delivery time; a datagram that arrives before start assigns the
					// session is parsed with a null session.
					Session se = this.client.session;
					if (se != null) {
						se.setUpdateTime(UDPClient.this.updateTime);
					}
					// Only the remaining bytes are copied; a zero-length datagram is not passed to
					// parse.
					IoBuffer io = (IoBuffer) message;
					int size = io.remaining();
					if (size > 0) {
						byte[] data = new byte[size];
						io.get(data);
						UDPClient.this.handler.parse(data, se);
					}
				} catch (Exception e) {
					if (this.client != null) {
						this.client.log.Error(e);
					} else {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void messageSent(IoSession session, Object message) throws Exception {
			super.messageSent(session, message);
		}

		@Override
		public void sessionCreated(IoSession session) throws Exception {
			super.sessionCreated(session);
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				this.client.log.Info("client", "session_create", new String[][] {
						{ "{0}", this.client.name },
						{ "{1}", address.getAddress().getHostAddress() },
						{ "{2}", String.valueOf(address.getPort()) }, { "{3}", Protocol.UDP_STRING } });
			}
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			super.sessionOpened(session);

			IoSessionConfig config = session.getConfig();
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				this.client.log.Info("client", "session_opend", new String[][] {
						{ "{0}", this.client.name },
						{ "{1}", address.getAddress().getHostAddress() },
						{ "{2}", String.valueOf(address.getPort()) }, { "{3}", Protocol.UDP_STRING },
						{ "{4}", String.valueOf(config.getMaxReadBufferSize()) } });
			}
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
			super.sessionIdle(session, status);
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				String state_info = "READ_WRITE";
				if (status == IdleStatus.READER_IDLE) {
					state_info = "READ";
				} else if (status == IdleStatus.WRITER_IDLE) {
					state_info = "WRITE";
				} else {
					state_info = "READ_WRITE";
				}
				this.client.log.Info("client", "session_idle", new String[][] {
						{ "{0}", this.client.name },
						{ "{1}", address.getAddress().getHostAddress() },
						{ "{2}", String.valueOf(address.getPort()) }, { "{3}", Protocol.UDP_STRING },
						{ "{4}", state_info } });
			}
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			super.sessionClosed(session);
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				String client_close_info = "INITIATIVE";
				// exceptionCaught sets this to "EXCEPTION"; when the attribute is absent the close
				// is logged as "INITIATIVE".
				Object client_close = session.getAttribute("client_close");
				if (client_close != null) {
					client_close_info = (String) client_close;
				}
				this.client.log.Info("client", "session_closed", new String[][] {
						{ "{0}", this.client.name },
						{ "{1}", address.getAddress().getHostAddress() },
						{ "{2}", String.valueOf(address.getPort()) }, { "{3}", Protocol.UDP_STRING },
						{ "{4}", client_close_info } });
			}
			// Called whether or not the remote address is known.
			this.client.logout();
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
			super.exceptionCaught(session, cause);
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				this.client.log.Info("client", "session_exception", new String[][] {
						{ "{0}", this.client.name },
						{ "{1}", address.getAddress().getHostAddress() },
						{ "{2}", String.valueOf(address.getPort()) }, { "{3}", Protocol.UDP_STRING },
						{ "{4}", cause.getMessage() } });
				this.client.log.Info(new ScoketException(cause));
			}
			// Marks the session before closing it so that sessionClosed logs the close as caused
			// by an exception.
			session.setAttribute("client_close", "EXCEPTION");
			// true closes at once without flushing pending writes.
			session.close(true);
		}
	}

	@Override
	public Session getSession() {
		return this.session;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public long getUpdateTime() {
		return this.updateTime;
	}

	@Override
	public long getHsoTime() {
		return this.hsoTime;
	}

	@Override
	public String getIp() {
		return this.ip;
	}

	@Override
	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public int getPort() {
		return this.port;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public boolean isAutoReconnect() {
		return this.autoReconnect;
	}

	@Override
	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	@Override
	public int getWriteTimeout() {
		return this.writeTimeout;
	}

	@Override
	public void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}

	@Override
	public int getDataSize() {
		return this.dataSize;
	}

	@Override
	public void setDataSize(int dataSize) {
		// Capped at 65536 bytes, e.g. 100000 becomes 65536; the value becomes the read buffer size
		// on the next start.
		if (dataSize > 64 * 1024) {
			dataSize = 64 * 1024;
		}
		this.dataSize = dataSize;
	}

	@Override
	public int getThreadSize() {
		return this.threadSize;
	}

	@Override
	public void setThreadSize(int threadSize) {
		// Capped at 100 threads, e.g. 150 becomes 100; it takes effect on the next start.
		if (threadSize > 100) {
			threadSize = 100;
		}
		this.threadSize = threadSize;
	}

	@Override
	public Handler getHandler() {
		return this.handler;
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void login() {

	}

	@Override
	public void logout() {

	}

	@Override
	public void hso() {

	}

	@Override
	public LanguageLog getLanguageLog() {
		return this.log;
	}

	@Override
	public int getType() {
		return Protocol.UDP;
	}

	@Override
	public Object getService() {
		return null;
	}

	@Override
	public void setService(Object service) {

	}

	@Override
	public void setLanguageLog(LanguageLog languageLog) {
		this.log = languageLog;
	}

	@Override
	public boolean isRun() {
		return this.run;
	}
}
