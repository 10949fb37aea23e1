/*
 * Runs a TCP listener on Apache MINA that wraps each accepted connection in a TCPSession, keeps it
 * in a table keyed by the session's hex address, and passes received bytes to the configured
 * Handler. start() tears down any previous acceptor, creates the timeout thread and table once,
 * then binds a new NioSocketAcceptor whose events go to the inner HandlerAdapter. timeout() closes
 * connections that stayed unregistered or silent too long, prunes the table, and restarts or stops
 * the server when no message has arrived for the whole window. stop(false) drops only the
 * acceptor, while stop(true) also clears the table, handler and timeout thread.
 */
package brinorix.frame.scoket.mina;

import brinorix.frame.exception.ScoketException;
import brinorix.frame.scoket.inter.Handler;
import brinorix.frame.scoket.inter.Protocol;
import brinorix.frame.scoket.inter.Server;
import brinorix.frame.scoket.inter.Session;
import brinorix.frame.share.LanguageLog;
import brinorix.frame.thread.TimeOutThread;
import brinorix.frame.thread.factory.ThreadPoolFactory;
import brinorix.frame.util.ByteUtil;
import brinorix.frame.util.IPUtil;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterChain;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class TCPServer implements Server {
	private LanguageLog log = null;
	private NioSocketAcceptor server = null;
	private TimeOutThread timeOutThread = null;
	/**
	 * Restart window in milliseconds, default 300000: timeout() acts once runTime is this old, and
	 * start() derives the timeout thread's sleep from it.
	 */
	private int timeout = 5 * 60 * 1000;
	private Handler handler = null;

	public void setTimeOut(int timeout) {
		// Zero and negative values are ignored, so the window keeps its previous positive value.
		if (timeout <= 0) {
			return;
		}
		this.timeout = timeout;
	}

	public int getTimeOut() {
		return timeout;
	}

	/**
	 * Works in three steps, each with its own try block so a failure in one still lets the next
	 * run: close stale MINA sessions, prune stale table entries, then check the restart window.
	 * Ages use Math.abs, so a clock stepping backwards still gives a non-negative gap.
	 */
	public void timeout() {
		long time = System.currentTimeMillis();
		IoSession session = null;
		long space = 0;
		Object object = null;
		try {
			if (server != null) {
				// This pass covers every session MINA manages, including ones never added to the
				// table.
				Map<Long, IoSession> map = server.getManagedSessions();
				Collection<IoSession> coll = map.values();
				Iterator<IoSession> iter = coll.iterator();
				while (iter.hasNext()) {
					session = iter.next();
					if (session == null) {
						continue;
					}
					time = System.currentTimeMillis();
					object = session.getAttribute("object");
					if (object != null) {
						Session se = (Session) object;
						if (se.isRegister()) {
							// A registered session is judged by time since its last read against
							// clientFull; with the default 300000, a client last read 300000 ms
							// ago is closed and one at 299999 ms stays.
							space = Math.abs(time - session.getLastReadTime());
							if (space >= clientFull) {
								se.setRegister(false);
								// The reason is stored before closing so sessionClosed logs
								// TIMEOUT_TRUE instead of the default INITIATIVE.
								session.setAttribute("client_close", "TIMEOUT_TRUE");
								session.close(true);
							}
						} else {
							// An unregistered session is judged by age since creation against
							// clientHalf, default 30000 ms, however much data it has sent.
							space = Math.abs(time - session.getCreationTime());
							if (space >= clientHalf) {
								se.setRegister(false);
								session.setAttribute("client_close", "TIMEOUT_FALSE");
								session.close(true);
							}
						}
					} else {
						// Sessions that never got a Session attribute get the same creation-age
						// rule.
						space = Math.abs(time - session.getCreationTime());
						if (space >= clientHalf) {
							session.setAttribute("client_close", "TIMEOUT_FALSE");
							session.close(true);
						}
					}
				}
			}
		} catch (Exception e) {
			log.Error(new ScoketException(e));
		}
		try {
			if (table != null) {
				// The whole pass holds the table lock that addClient, getClient and removeClient
				// also take, and removal goes through the iterator so the loop does not hit a
				// ConcurrentModificationException.
				synchronized (table) {
					Collection<IoSession> coll = table.values();
					Iterator<IoSession> iter = coll.iterator();
					while (iter.hasNext()) {
						session = iter.next();
						// Entries with no remote address or already closing are dropped at once,
						// before any age check.
						if (session == null || session.getRemoteAddress() == null || session.isClosing()) {
							iter.remove();
						} else {
							time = System.currentTimeMillis();
							object = session.getAttribute("object");
							if (object != null) {
								Session se = (Session) object;
								if (se.isRegister()) {
									space = Math.abs(time - session.getLastReadTime());
									if (space >= clientFull) {
										iter.remove();
									}
								} else {
									space = Math.abs(time - session.getCreationTime());
									if (space >= clientHalf) {
										iter.remove();
									}
								}
							} else {
								space = Math.abs(time - session.getCreationTime());
								if (space >= clientHalf) {
									iter.remove();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log.Error(new ScoketException(e));
		}
		time = System.currentTimeMillis();
		// runTime is refreshed by start() and by every messageReceived, so this fires only after a
		// full window with no traffic: a restart when autoReconnect is set, otherwise stop(true).
		if (Math.abs(time - runTime) >= timeout) {
			log.Info("server", "restart_success", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.TCP_STRING } });
			if (!autoReconnect) {
				stop(true);
			} else {
				start();
			}
		}
	}

	/**
	 * Bytes sent to each newly accepted client right after it is registered, when non-empty.
	 */
	private byte[] clientTips = null;
	/**
	 * Client table keyed by the hex form of the 18-byte address built in TCPSession.init; created
	 * once by start() and guarded by synchronizing on the map itself.
	 */
	private Map<String, IoSession> table = null;
	/**
	 * Written in messageReceived on MINA event threads and read by timeout().
	 */
	private volatile long runTime = 0;

	public void start() {
		try {
			runTime = System.currentTimeMillis();
			// stop(false) unbinds and disposes any previous acceptor but keeps the table, handler
			// and timeout thread, so a restart from timeout() reuses them.
			stop(false);
			if (timeOutThread == null) {
				timeOutThread = new TimeOutThread(this);
				timeOutThread.setName(name + "-" + ip + ":" + port + "-TimeOut");
				// The thread gets a sleep of one tenth of the window, 30000 ms with the default
				// 300000.
				timeOutThread.setSleep(timeout / 10);
				timeOutThread.init();
			}
			log.Info("server", "open_start", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.TCP_STRING } });
			if (handler != null) {
				handler.init();
			}
			if (table == null) {
				table = new HashMap<String, IoSession>();
			}
			server = new NioSocketAcceptor();
			server.setReuseAddress(true);
			SocketSessionConfig config = server.getSessionConfig();
			// setDataSize caps dataSize at 65536, so the read buffer never grows past 64 KiB.
			config.setMaxReadBufferSize(dataSize);
			DefaultIoFilterChainBuilder chain = server.getFilterChain();
			// With threadSize 0 or 1 no ExecutorFilter is added and handler events run on MINA's
			// I/O threads; larger values, capped at 100 by setThreadSize, get a named pool.
			if (threadSize > 1) {
				chain.addLast("threadPool", new ExecutorFilter(ThreadPoolFactory.getOrderedThreadPool(name + "-" + ip + ":" + port + "-Service", threadSize)));
			}
			server.setHandler(new HandlerAdapter(this));
			InetSocketAddress address = null;
			// A null or empty ip binds the wildcard address on all interfaces.
			if (ip != null && !ip.equals("")) {
				address = new InetSocketAddress(ip, port);
			} else {
				address = new InetSocketAddress(port);
			}
			server.bind(address);
			log.Debug("server", "open_stop", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.TCP_STRING } });
		} catch (Exception e) {
			// After a failed bind runTime is backdated so the restart check fires after a tenth of
			// the window: with timeout 300000, runTime becomes now minus 270000, and timeout()
			// acts once 30000 ms more have passed.
			runTime = System.currentTimeMillis() - timeout + timeout / 10;
			try {
				log.Debug("server", "open_exception", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.TCP_STRING }, { "{4}", e.getMessage() } });
				log.Fatal(new ScoketException(e));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!autoReconnect) {
				stop(true);
			}
		}
	}

	/**
	 * flag false tears down only the acceptor and its executor; flag true also clears the table,
	 * closes and drops the handler, closes the timeout thread and clears run. After stop(true) the
	 * handler is null, so a later start() skips handler.init and messageReceived returns early
	 * until setHandler is called again.
	 */
	public void stop(boolean flag) {
		log.Info("server", "close_start", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.TCP_STRING } });
		if (server != null) {
			try {
				server.unbind();
				server.dispose();
			} catch (Exception e) {
				log.Error(e);
			}
			try {
				DefaultIoFilterChainBuilder chain = server.getFilterChain();
				if (chain != null) {
					// start() adds only the threadPool filter, so this loop sees at most that one
					// entry and shuts its pool down before destroying the filter.
					List<IoFilterChain.Entry> list = chain.getAll();
					for (int i = 0; i < list.size(); i++) {
						IoFilterChain.Entry en = list.get(i);
						if (en != null) {
							ExecutorFilter exe = (ExecutorFilter) en.getFilter();
							if (exe != null) {
								ThreadPoolExecutor executor = (ThreadPoolExecutor) exe.getExecutor();
								executor.shutdown();
								exe.destroy();
							}
						}
					}
				}
				server = null;
			} catch (Exception e) {
				log.Error(e);
			}
		}
		if (flag) {
			try {
				if (table != null) {
					table.clear();
				}
			} catch (Exception e) {
				log.Error(e);
			}
			try {
				if (handler != null) {
					handler.close();
				}
				handler = null;
			} catch (Exception e) {
				log.Error(e);
			}
			try {
				if (timeOutThread != null) {
					timeOutThread.close();
				}
				timeOutThread = null;
				run = false;
			} catch (Exception e) {
				log.Error(e);
			}
			log.Debug("server", "close_success", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.TCP_STRING } });
		} else {
			log.Info("server", "close_stop", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.TCP_STRING } });
		}
	}

	/**
	 * Receives the acceptor's MINA events; it reads the outer server's fields directly, and its
	 * server field refers to that same instance for logging.
	 */
	class HandlerAdapter extends IoHandlerAdapter {
		public HandlerAdapter(TCPServer server) {
			this.server = server;
		}

		TCPServer server = null;

		public void messageReceived(IoSession session, Object message) throws Exception {
			super.messageReceived(session, message);
			// Every received message, even one for a session with no Session attribute, refreshes
			// runTime and so postpones the restart in timeout().
			updateTime = System.currentTimeMillis();
			runTime = updateTime;
			if (server == null || handler == null) {
				return;
			}
			String ipport = "";
			try {
				Session se = null;
				Object object = session.getAttribute("object");
				if (object != null && object instanceof Session) {
					se = (Session) object;
					se.setUpdateTime(updateTime);
					ipport = se.getAddress();
					// No codec filter is added in start(), so messages arrive as raw IoBuffers;
					// the remaining bytes are copied out and handed to the handler with this
					// client's Session.
					IoBuffer io = (IoBuffer) message;
					int size = io.remaining();
					if (size > 0) {
						byte[] data = new byte[size];
						io.get(data);
						handler.parse(data, se);
					}
				}
			} catch (Exception e) {
				// Parse failures are logged as warnings tagged with the client's hex address, and
				// the connection stays open.
				if (server != null) {
					server.log.Warn(ipport + " " + e.getMessage());
				} else {
					e.printStackTrace();
				}
			}
		}

		public void messageSent(IoSession session, Object message) throws Exception {
			super.messageSent(session, message);
		}

		public void sessionCreated(IoSession session) throws Exception {
			super.sessionCreated(session);
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				server.log.Info("server", "session_create", new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", Protocol.TCP_STRING } });
			}
		}

		public void sessionOpened(IoSession session) throws Exception {
			super.sessionOpened(session);
			IoSessionConfig config = session.getConfig();
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				server.log.Info("server", "session_opend", new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", String.valueOf(config.getMaxReadBufferSize()) } });
			}
			// The count already includes this new session, so with clientMax 500000 the 500001st
			// concurrent connection is closed at once and gets no Session or table entry.
			int count = session.getService().getManagedSessionCount();
			if (count > clientMax) {
				session.close(true);
				server.log.Info("server", "session_max", new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", String.valueOf(clientMax) } });
			} else {
				Session se = new TCPSession();
				se.setIp(address.getAddress().getHostAddress());
				se.setPort(address.getPort());
				se.setChannel(session);
				se.setHandler(handler);
				// init() must follow setIp and setPort because it builds the hex address that
				// becomes the table key.
				se.init();
				// Stored under "object", the attribute that timeout(), getClient and sessionClosed
				// look up.
				session.setAttribute("object", se);
				addClient(se.getAddress(), session);
				if (clientTips != null && clientTips.length > 0) {
					se.send(clientTips);
				}
			}
		}

		public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
			// Only logs; this class sets no idle time, and stale clients are closed by timeout().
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
				server.log.Info("server", "session_idle", new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", state_info } });
			}
		}

		public void sessionClosed(IoSession session) throws Exception {
			super.sessionClosed(session);
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				String client_close_info = "INITIATIVE";
				Object client_close = session.getAttribute("client_close");
				if (client_close != null) {
					client_close_info = (String) client_close;
				}
				server.log.Info("server", "session_closed", new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", client_close_info } });
				// Rebuilds the same key as TCPSession.init, 16 ip bytes then 2 port bytes in hex,
				// so the entry is found without the Session.
				byte[] addressByte = new byte[18];
				ByteUtil.copyByte(IPUtil.getIp(address.getAddress().getHostAddress()), 0, addressByte, 0, 16);
				ByteUtil.copyByte(IPUtil.getPort(address.getPort()), 0, addressByte, 16, 2);
				String ipport = ByteUtil.byteToHex(addressByte);
				removeClient(ipport);
			}
			// The timeout pass may have dropped the entry already, so this session's own Session
			// is closed here too; a second close does nothing more.
			Object object = session.getAttribute("object");
			if (object instanceof Session) {
				((Session) object).close();
			}
		}

		public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
			super.exceptionCaught(session, cause);
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				server.log.Info("server", "session_exception", new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", cause.getMessage() } });
				server.log.Info(new ScoketException(cause));
			}
			// Marked so sessionClosed logs EXCEPTION as the reason; close(true) closes without
			// waiting for pending writes to flush.
			session.setAttribute("client_close", "EXCEPTION");
			session.close(true);
		}
	}

	/**
	 * A duplicate key replaces the earlier IoSession; nothing is stored before start() has created
	 * the table.
	 */
	private void addClient(String name, IoSession chanel) {
		if (table == null) {
			return;
		}
		synchronized (table) {
			table.put(name, chanel);
		}
	}

	/**
	 * Returns null when the table is missing, the key is unknown or the session carries no Session
	 * attribute.
	 */
	public Session getClient(String name) {
		Object client = null;
		if (table == null) {
			return null;
		}
		synchronized (table) {
			client = table.get(name);
		}
		if (client != null && client instanceof IoSession) {
			IoSession session = (IoSession) client;
			Object object = session.getAttribute("object");
			if (object != null && object instanceof Session) {
				return (Session) object;
			}
			return null;
		}
		return null;
	}

	/**
	 * Removing the entry also closes the wrapped Session, which closes its IoSession. timeout()
	 * may drop an entry first, so sessionClosed also closes the session's own Session.
	 */
	public void removeClient(String name) {
		Object client = null;
		synchronized (table) {
			client = table.remove(name);
		}
		if (client != null && client instanceof IoSession) {
			IoSession session = (IoSession) client;
			Object object = session.getAttribute("object");
			if (object != null && object instanceof Session) {
				Session se = (Session) object;
				se.close();
			}
		}
	}

	/**
	 * The array is sized from table.size() before iteration, under the table's lock. Slots skipped
	 * for null sessions stay null, and so do slots for sessions that lack a Session attribute.
	 */
	public Session[] getClient() {
		Session[] group = null;
		if (table == null) {
			return group;
		}
		try {
			synchronized (table) {
				int size = 0;
				IoSession session = null;
				Object object = null;
				group = new Session[table.size()];
				Collection<IoSession> coll = table.values();
				Iterator<IoSession> iter = coll.iterator();
				while (iter.hasNext()) {
					session = iter.next();
					if (session == null) {
						continue;
					}
					object = session.getAttribute("object");
					group[size] = (Session) object;
					size++;
				}
				return group;
			}
		} catch (Exception e) {
			log.Info(new ScoketException(e));
		}
		return group;
	}

	public void setService(Object object) {
	}

	public Object getService() {
		return null;
	}

	private String name = null;
	private String ip = "";
	private int port = 8888;
	private boolean autoReconnect = false;
	/**
	 * Worker count for the ExecutorFilter; start() adds a pool only when this exceeds 1.
	 */
	private int threadSize = 0;
	private int dataSize = 64 * 1024;
	private int writeTimeout = 3000;
	/**
	 * Idle limits in ms: clientFull applies to registered clients since last read, clientHalf to
	 * unregistered ones since creation; clientMax bounds concurrent sessions in sessionOpened.
	 */
	private int clientFull = 5 * 60 * 1000;
	private int clientHalf = 30 * 1000;
	private int clientMax = 500 * 1000;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isAutoReconnect() {
		return autoReconnect;
	}

	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	public int getWriteTimeout() {
		return writeTimeout;
	}

	public void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		// Values above 65536 are cut to 65536; smaller values, including zero and negatives, are
		// stored as given.
		if (dataSize > 64 * 1024) {
			dataSize = 64 * 1024;
		}
		this.dataSize = dataSize;
	}

	public int getThreadSize() {
		return threadSize;
	}

	public void setThreadSize(int threadSize) {
		// Values above 100 are cut to 100; anything at 1 or below means no executor pool.
		if (threadSize > 100) {
			threadSize = 100;
		}
		this.threadSize = threadSize;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getClientFull() {
		return clientFull;
	}

	public void setClientFull(int clientFull) {
		this.clientFull = clientFull;
	}

	public int getClientHalf() {
		return clientHalf;
	}

	public void setClientHalf(int clientHalf) {
		this.clientHalf = clientHalf;
	}

	public int getClientMax() {
		return clientMax;
	}

	public void setClientMax(int clientMax) {
		this.clientMax = clientMax;
	}

	public byte[] getClientTips() {
		return clientTips;
	}

	public void setClientTips(byte[] clientTips) {
		this.clientTips = clientTips;
	}

	/**
	 * Time of the last received message, copied into runTime and into the client's Session.
	 */
	private long updateTime = 0;

	public LanguageLog getLanguageLog() {
		return log;
	}

	public void setLanguageLog(LanguageLog languageLog) {
		this.log = languageLog;
	}

	/**
	 * Cleared by stop(true); start() never sets it back.
	 */
	private boolean run = true;

	public boolean isRun() {
		return run;
	}

	public int getType() {
		return Protocol.TCP;
	}
}
