/*
 * Connects to ip:port over TCP with Apache MINA, feeds received bytes to a Handler and watches the
 * link with a TimeOutThread. start first tears down any earlier connection with stop(false), then
 * builds a NioSocketConnector with a HandlerAdapter and an optional thread pool filter, and blocks
 * until the connect ends. HandlerAdapter builds the Session when MINA creates it and refreshes
 * updateTime and runTime on every message. timeout, run from the thread, calls hso every third of
 * the timeout and restarts or stops after a full timeout with no data. stop(true) also closes the
 * handler and the thread and clears run, after which start does nothing.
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
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 客户端
 * 
 */
public class TCPClient implements Client {
	/**
	 * 多语言日志
	 */
	private LanguageLog log = null;
	/**
	 * 客户端服务
	 */
	private IoConnector client = null;
	/**
	 * 会话信息
	 */
	private Session session = null;
	/**
	 * 超时线程
	 */
	private TimeOutThread timeOutThread = null;
	/**
	 * 超时时间，单位毫秒
	 */
	private int timeout = 90 * 1000;
	/**
	 * 业务处理器
	 */
	private Handler handler = null;
	/**
	 * 服务名称
	 */
	private String name = null;
	/**
	 * IP地址
	 */
	private String ip = "127.0.0.1";
	/**
	 * 端口
	 */
	private int port = 9000;
	/**
	 * 是否自动重连
	 */
	private boolean autoReconnect = false;
	/**
	 * 多线程模型线程池数量
	 */
	private int threadSize = 0;
	/**
	 * 读取缓冲大小
	 */
	private int dataSize = 64 * 1024;
	/**
	 * 写超时时间
	 */
	private int writeTimeout = 1000 * 3;
	/**
	 * 更新时间
	 */
	private volatile long updateTime = 0;
	/**
	 * 心跳包时间
	 */
	private long hsoTime = 0;
	/**
	 * 程序运行时间(防掉线)
	 */
	private volatile long runTime = 0;
	/**
	 * 服务运行中
	 */
	private boolean run = true;

	/**
	 * 构造函数
	 */
	public TCPClient() {
		super();
	}

	@Override
	public void setTimeOut(int milliseconds) {
		// Zero or negative values are ignored and the previous timeout stays (90000 ms by
		// default).
		if (milliseconds <= 0) {
			return;
		}
		this.timeout = milliseconds;
	}

	@Override
	public int getTimeOut() {
		return this.timeout;
	}

	@Override
	public void timeout() {
		long nowTime = System.currentTimeMillis();

		// Math.abs makes a backwards clock change count as elapsed time too; with the default
		// 90000 ms timeout, hso runs at most every 30000 ms.
		long nowTimeSpace = Math.abs(nowTime - this.hsoTime);
		if (nowTimeSpace >= (this.timeout / 3)) {
			this.hsoTime = nowTime;

			this.hso();
		}

		// runTime is reset by start and by every received message, so this fires only after a full
		// timeout with nothing received, e.g. 90000 ms by default.
		nowTimeSpace = Math.abs(nowTime - this.runTime);
		if (nowTimeSpace >= this.timeout) {
			this.log.Info("client", "restart_success",
					new String[][] { { "{0}", this.name }, { "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.TCP_STRING } });
			// Without auto-reconnect the client shuts down for good; with it, start reconnects,
			// and its own stop(false) disposes the old connector first.
			if (this.autoReconnect == false) {
				this.stop(true);
			} else {
				this.start();
			}
		}
	}

	@Override
	public void start() {
		try {
			// run is cleared only by stop(true), so after a full stop start returns at once.
			if (this.run == false)
				return;

			// Resetting both times first gives the new connection a full timeout before timeout()
			// acts on it.
			this.runTime = System.currentTimeMillis();
			this.hsoTime = this.runTime;
			// stop(false) drops an earlier connector and session but keeps the handler and the
			// timeout thread.
			this.stop(false);

			this.log.Info("client", "open_start",
					new String[][] { { "{0}", this.name }, { "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.TCP_STRING } });
			// The timeout thread is built once and reused across reconnects, with a sleep of a
			// tenth of the timeout, 9000 ms by default.
			if (this.timeOutThread == null) {
				this.timeOutThread = new TimeOutThread(this);
				this.timeOutThread.setName(this.name + "-" + this.ip + ":" + this.port + "-TimeOut");
				this.timeOutThread.setSleep(this.timeout / 10);
				this.timeOutThread.init();
			}

			if (this.handler != null) {
				// handler.init runs on every start, reconnects included.
				this.handler.init();
			}

			this.client = new NioSocketConnector();
			this.client.setHandler(new HandlerAdapter(this));
			IoSessionConfig config = this.client.getSessionConfig();
			// dataSize is at most 65536 because setDataSize caps it.
			config.setMaxReadBufferSize(this.dataSize);

			DefaultIoFilterChainBuilder chain = this.client.getFilterChain();
			// With threadSize 0 or 1 no executor filter is added and MINA runs events on its own
			// I/O threads; above 1 a pool from getOrderedThreadPool handles them.
			if (this.threadSize > 1) {
				chain.addLast("threadPool", new ExecutorFilter(ThreadPoolFactory.getOrderedThreadPool(this.name + "-" + this.ip + ":" + this.port + "-Client", this.threadSize)));
			}

			InetSocketAddress address = new InetSocketAddress(this.ip, this.port);
			ConnectFuture future = this.client.connect(address);
			// Blocks the caller until the connect succeeds or fails, ignoring interrupts.
			future.awaitUninterruptibly();

			if (future.isConnected()) {
				// The session itself is built in HandlerAdapter.sessionCreated.
				this.login();

				this.log.Info("client", "open_stop",
						new String[][] { { "{0}", this.name }, { "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.TCP_STRING } });
			} else {
				this.log.Debug("client", "open_exception", new String[][] { { "{0}", this.name }, { "{1}", this.ip }, { "{2}", String.valueOf(this.port) },
						{ "{3}", Protocol.TCP_STRING }, { "{4}", "Unable to connect" } });

				// With auto-reconnect the client stays up, and timeout() calls start again once a
				// full timeout has passed since this attempt.
				if (this.autoReconnect == false) {
					this.stop(true);
				}
			}
		} catch (Exception e) {
			// Logging is wrapped so a failure while logging cannot skip the stop below.
			try {
				this.log.Debug("client", "open_exception", new String[][] { { "{0}", this.name }, { "{1}", this.ip }, { "{2}", String.valueOf(this.port) },
						{ "{3}", Protocol.TCP_STRING }, { "{4}", e.getMessage() } });

				this.log.Fatal(new ScoketException(e));
			} catch (Exception ex) {

			}

			if (this.autoReconnect == false) {
				this.stop(true);
			}
		}
	}

	@Override
	public void stop(boolean clear) {
		// 会话
		this.log.Info("client", "close_start",
				new String[][] { { "{0}", this.name }, { "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.TCP_STRING } });
		if (this.session != null) {
			try {
				this.session.close();
			} catch (Exception e) {
				this.log.Error(new ScoketException(e));
			}
		}

		if (this.client != null) {
			try {
				// dispose releases the connector's I/O resources.
				this.client.dispose();
			} catch (Exception e) {
				this.log.Error(e);
			}

			try {
				// Each filter's executor is shut down and the filter destroyed so pool threads end
				// along with the connector.
				DefaultIoFilterChainBuilder chain = this.client.getFilterChain();
				if (chain != null) {
					List<IoFilterChain.Entry> list = chain.getAll();
					IoFilterChain.Entry en;
					ExecutorFilter exe;
					ThreadPoolExecutor executor;
					for (int i = 0; i < list.size(); i++) {
						en = list.get(i);
						if (en == null) {
							continue;
						}

						exe = (ExecutorFilter) en.getFilter();
						if (exe == null) {
							continue;
						}

						executor = (ThreadPoolExecutor) exe.getExecutor();
						executor.shutdown();
						exe.destroy();
					}
				}

				// With both cleared, getSession returns null until sessionCreated builds the next
				// session.
				this.client = null;
				this.session = null;
			} catch (Exception e) {
				this.log.Error(e);
			}
		}

		// Only a full stop releases the handler and the timeout thread and clears run.
		if (clear == true) {
			// 业务处理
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

				this.run = false;
			} catch (Exception e) {
				this.log.Error(new ScoketException(e));
			}
			this.log.Debug("client", "close_success",
					new String[][] { { "{0}", this.name }, { "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.TCP_STRING } });
			return;
		}

		this.log.Info("client", "close_stop",
				new String[][] { { "{0}", this.name }, { "{1}", this.ip }, { "{2}", String.valueOf(this.port) }, { "{3}", Protocol.TCP_STRING } });
	}

	/**
	 * 处理器
	 */
	class HandlerAdapter extends IoHandlerAdapter {
		/**
		 * 客户端服务
		 */
		TCPClient client = null;

		/**
		 * 构造函数
		 * 
		 * @param client
		 *            客户端服务
		 */
		public HandlerAdapter(TCPClient client) {
			super();
			this.client = client;
		}

		@Override
		public void messageReceived(IoSession session, Object message) throws Exception {
			super.messageReceived(session, message);

			// Runs on a MINA or pool thread; updateTime and runTime are volatile so timeout() on
			// the timeout thread sees the refresh.
			updateTime = System.currentTimeMillis();
			runTime = updateTime;
			// Without a handler the bytes are dropped, though they still count as activity for the
			// timeout.
			if (this.client != null && handler != null) {
				try {
					Session se = this.client.session;
					if (se != null) {
						se.setUpdateTime(updateTime);
					}

					IoBuffer io = (IoBuffer) message;
					// Only the readable bytes are copied, and an empty buffer is not passed on;
					// parse lets a frame split across reads be joined through the session's half
					// data.
					int size = io.remaining();
					if (size > 0) {
						byte[] data = new byte[size];
						io.get(data);
						handler.parse(data, se);
					}
				} catch (Exception e) {
					// Errors are logged and not rethrown, so exceptionCaught is not called for
					// them and the session stays open.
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

			// Built here, before MINA can deliver the first message. The session stores the local
			// end of the socket; the remote end is kept in the "remoteAddress" attribute.
			InetSocketAddress chanelAddress = (InetSocketAddress) session.getLocalAddress();
			Session se = new TCPSession();
			se.setIp(chanelAddress.getAddress().getHostAddress());
			se.setPort(chanelAddress.getPort());
			se.setChannel(session);
			se.setHandler(handler);
			se.setAttribute("remoteAddress", IPUtil.getString(ip, port));
			se.init();
			this.client.session = se;

			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				this.client.log.Info("client", "session_create",
						new String[][] { { "{0}", this.client.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) },
								{ "{3}", Protocol.TCP_STRING } });
			}
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			super.sessionOpened(session);

			IoSessionConfig config = session.getConfig();

			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				this.client.log.Info("client", "session_opend",
						new String[][] { { "{0}", this.client.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) },
								{ "{3}", Protocol.TCP_STRING }, { "{4}", String.valueOf(config.getMaxReadBufferSize()) } });
			}
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
			super.sessionIdle(session, status);

			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				// Any status other than READER_IDLE or WRITER_IDLE, such as BOTH_IDLE, is reported
				// as READ_WRITE.
				String state_info = "READ_WRITE";
				if (status == IdleStatus.READER_IDLE) {
					state_info = "READ";
				} else if (status == IdleStatus.WRITER_IDLE) {
					state_info = "WRITE";
				} else {
					state_info = "READ_WRITE";
				}
				this.client.log.Info("client", "session_idle",
						new String[][] { { "{0}", this.client.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) },
								{ "{3}", Protocol.TCP_STRING }, { "{4}", state_info } });
			}
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			super.sessionClosed(session);

			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				// exceptionCaught sets client_close to EXCEPTION; a close without that marker is
				// logged as INITIATIVE.
				String client_close_info = "INITIATIVE";
				Object client_close = session.getAttribute("client_close");
				if (client_close != null) {
					client_close_info = (String) client_close;
				}
				this.client.log.Info("client", "session_closed",
						new String[][] { { "{0}", this.client.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) },
								{ "{3}", Protocol.TCP_STRING }, { "{4}", client_close_info } });
			}

			// logout runs on every close, whatever the cause; it does nothing in this class.
			this.client.logout();
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
			super.exceptionCaught(session, cause);

			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				this.client.log.Info("client", "session_exception",
						new String[][] { { "{0}", this.client.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) },
								{ "{3}", Protocol.TCP_STRING }, { "{4}", cause.getMessage() } });
				this.client.log.Info(new ScoketException(cause));
			}

			// The marker is set before close(true) so sessionClosed can report the cause;
			// close(true) closes at once without waiting for pending writes.
			session.setAttribute("client_close", "EXCEPTION");
			session.close(true);
		}
	}

	/**
	 * login, logout and hso do nothing here; start calls login after a connect, sessionClosed
	 * calls logout, and timeout calls hso.
	 */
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
		// Larger values are cut to 65536 bytes; smaller, zero or negative values are stored
		// unchanged.
		if (dataSize > 65536) {
			dataSize = 65536;
		}

		this.dataSize = dataSize;
	}

	@Override
	public int getThreadSize() {
		return this.threadSize;
	}

	@Override
	public void setThreadSize(int threadSize) {
		// Larger values are cut to 100; a value of 1 or less means start adds no pool filter.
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
	public LanguageLog getLanguageLog() {
		return this.log;
	}

	@Override
	public void setLanguageLog(LanguageLog languageLog) {
		this.log = languageLog;
	}

	@Override
	public boolean isRun() {
		return this.run;
	}

	@Override
	public int getType() {
		return Protocol.TCP;
	}

	@Override
	public Object getService() {

		return null;
	}

	@Override
	public void setService(Object service) {

	}
}
