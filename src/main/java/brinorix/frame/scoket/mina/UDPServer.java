/*
 * Runs a MINA UDP acceptor on the configured ip and port, and gives each remote peer a UDPSession.
 * That UDPSession is stored as the peer IoSession's "object" attribute and also in a table keyed
 * by the session's hex address. Each incoming datagram passes through
 * HandlerAdapter.messageReceived to Handler.parse together with that Session. timeout() closes
 * sessions that are idle or never registered, prunes the table, and restarts or stops the server
 * when no datagram has arrived for the timeout period. start() always begins with stop(false), so
 * calling it again rebuilds the acceptor and keeps the table, handler and timeout thread.
 * stop(true) also releases those and clears the run flag.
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
import org.apache.mina.transport.socket.DatagramSessionConfig;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;

public class UDPServer implements Server {

	private LanguageLog log = null;
	
	private NioDatagramAcceptor server = null;
	
	private TimeOutThread timeOutThread = null;
	
	/**
	 * Milliseconds without any received datagram before timeout() restarts or stops the server;
	 * start() also uses a tenth of it as the timeout thread's sleep, e.g. 300000 gives 30000 ms.
	 */
	private int timeout = 300000;

	private Handler handler = null;
	
	private String name = null;
	private String ip = "";
	private int port = 8888;
	private boolean autoReconnect = false;
    /**
     * Above 1, start() adds an ordered thread pool of this size to the filter chain; setThreadSize
     * caps it at 100.
     */
    private int threadSize = 0;
    /**
     * Read buffer size for the datagram acceptor; setDataSize caps it at 65536.
     */
    private int dataSize = 65536;
    private int writeTimeout = 3000;
    
    /**
     * Milliseconds since the last read after which timeout() closes a registered session.
     */
    private int clientFull = 300000;
    /**
     * Milliseconds since creation after which timeout() closes a session that is unregistered or
     * has no Session attached.
     */
    private int clientHalf = 30000;
    /**
     * sessionOpened closes any new session once the acceptor manages more sessions than this.
     */
    private int clientMax = 500000;
    
    /**
     * When non-empty, sent to each newly opened peer.
     */
    private byte[] clientTips = null;
	
	private long updateTime = 0;
	
	/**
	 * Written by messageReceived on MINA threads and read in timeout(), so it is volatile.
	 */
	private volatile long runTime = 0;
    
    /**
     * Maps Session.getAddress() hex keys to IoSessions; every access synchronizes on the map
     * itself, and start() creates it.
     */
    private Map<String, IoSession> table = null;
    
	/**
	 * Cleared only by stop(true).
	 */
	private boolean run = true;
		
	@Override
	public void setTimeOut(int timeOut) {
		// Non-positive values are ignored and the previous timeout is kept.
		if (timeOut <= 0)
			return;
		this.timeout = timeOut;
	}

	@Override
	public int getTimeOut() {
		return timeout;
	}
	
	@Override
	public void timeout() {
		long time = System.currentTimeMillis();
		IoSession session = null;
		Collection<IoSession> coll = null;
		Iterator<IoSession> iter = null;
		long space = 0;
		Object object = null;
		
		try {
			if (server != null) {
				// First pass: close sessions on the acceptor, tagging each with a "client_close"
				// reason that sessionClosed later logs.
				Map<Long, IoSession> map = server.getManagedSessions();
				coll = map.values();
				iter = coll.iterator();
				while (iter.hasNext()) {
					session = iter.next();
					if (session == null)
						continue;
					
					time = System.currentTimeMillis();
					
					object = session.getAttribute("object");
					if (object != null) {
						Session se = (Session) object;
						if (se.isRegister()) {
							// Registered sessions are judged by their last read; Math.abs keeps
							// the gap non-negative even if the clock steps back.
							space = Math.abs(time - session.getLastReadTime());
							if (space >= clientFull) {
								se.setRegister(false);
								session.setAttribute("client_close", "TIMEOUT_TRUE");
								session.close(true);
							}
						} else {
							// Unregistered sessions are judged by age, e.g. with clientHalf 30000
							// a session created at T is closed at any pass from T+30000 on.
							space = Math.abs(time - session.getCreationTime());
							if (space >= clientHalf) {
								se.setRegister(false);
								session.setAttribute("client_close", "TIMEOUT_FALSE");
								session.close(true);
							}
						}
					} else {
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
			// Second pass: drop table entries that are null, have no address, are closing, or pass
			// the same limits; these entries are removed without being closed here.
			if (table != null) {
				synchronized (table) {
					coll = table.values();
					iter = coll.iterator();
					while (iter.hasNext()) {
						session = iter.next();
						if (session == null || session.getRemoteAddress() == null || session.isClosing()) {
							iter.remove();
							continue;
						}
						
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
		} catch (Exception e) {
			log.Error(new ScoketException(e));
		}
		
		time = System.currentTimeMillis();
		// Example: with timeout 300000 and the last datagram at T, a pass at T+300000 or later
		// takes this branch; start() then resets runTime.
		if (Math.abs(time - runTime) >= timeout) {
			log.Info("server", "restart_success", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.UDP_STRING } });
			
			if (autoReconnect == false)
				stop(true);
			else
				start();
		}
	}
	
	@Override
	public void start() {
        try {
			// Set before anything else so that a fresh start is not at once seen as timed out by
			// timeout().
			this.runTime = System.currentTimeMillis();
			// Tears down any previous acceptor and its thread pools, but keeps the table, handler
			// and timeout thread for the restart.
			stop(false);
			
			log.Info("server", "open_start", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.UDP_STRING } });

			// Created only once, so repeated restarts reuse the same timeout thread.
			if (timeOutThread == null) {
				timeOutThread = new TimeOutThread(this);
				timeOutThread.setName(name + "-" + ip + ":" + port + "-TimeOut");
				timeOutThread.setSleep(timeout / 10);
				timeOutThread.init();
			}
			
			// Called on every start, including each restart from timeout().
			if (handler != null) 
				handler.init();
			
			if (table == null)
				table = new HashMap<String, IoSession>();
			
			server = new NioDatagramAcceptor();
               
            DatagramSessionConfig dcfg = server.getSessionConfig();
            dcfg.setReadBufferSize(dataSize);
            
            DefaultIoFilterChainBuilder chain = server.getFilterChain();
            
            // With 0 or 1, no pool is added and MINA's own threads run the handler.
            if (threadSize > 1)
            	chain.addLast("threadPool", new ExecutorFilter(ThreadPoolFactory.getOrderedThreadPool(name + "-" + ip + ":" + port + "-Service", threadSize))); //线程池
            
            server.setHandler(new HandlerAdapter(this));
            
            InetSocketAddress address = null;
            // A null or empty ip binds every local address on the port.
            if (ip == null || ip.equals("")) {
            	address = new InetSocketAddress(port);
            } else {
            	address = new InetSocketAddress(ip, port);
            }
            
            server.bind(address);
            
            log.Debug("server", "open_stop", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.UDP_STRING } });
        } catch (Exception e) {
        	// Moves runTime back so timeout() fires again after about a tenth of timeout, e.g.
        	// with 300000 runTime becomes now-270000 and the gap reaches 300000 after 30000 ms.
        	this.runTime = System.currentTimeMillis() - timeout + (timeout / 10);
        	try {
				log.Debug("server", "open_exception", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.UDP_STRING }, { "{4}", e.getMessage() } });
				log.Fatal(new ScoketException(e));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
        	
        	// Without autoReconnect a failed start shuts everything down; with it, the server
        	// waits for the next timeout() retry.
        	if (autoReconnect == false)
				stop(true);
        }
	}
	
	@Override
	public void stop(boolean flag) {
		log.Info("server", "close_start", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.UDP_STRING } });
		// Unbinding releases the port before dispose frees the acceptor's resources.
		if (server != null) {
			try {
				server.unbind();
				server.dispose();
			} catch (Exception e) {
				log.Error(e);
			}
			
			// Walks the chain built by start(), whose only added filter is the executor filter,
			// and shuts down its thread pool.
			try {
				DefaultIoFilterChainBuilder chain = server.getFilterChain();
				if (chain != null) {
					List<IoFilterChain.Entry> list = chain.getAll();
					
					ExecutorFilter exe = null;
					IoFilterChain.Entry en = null;
					for (int i = 0; i<list.size(); i++) {
						en = list.get(i);
						if (en == null)
							continue;
						
						exe = (ExecutorFilter) en.getFilter();
						if (exe != null) { 
							ThreadPoolExecutor executor = (ThreadPoolExecutor) exe.getExecutor();
							executor.shutdown();
							exe.destroy();
						}
					}
				}
				
				// Nulling the acceptor makes the first pass in timeout() skip it until the next
				// start().
				server = null;
			} catch (Exception e) {
				log.Error(e);
			}
		}
		
		// A full stop also drops clients, the handler and the timeout thread, so a later start()
		// has to rebuild them.
		if (flag == true) {
			try {
				if (table != null)
					table.clear();
			} catch (Exception e) {
				log.Error(e);
			}
			
			try {
				if (handler != null)
					handler.close();
				handler = null;
			} catch (Exception e) {
				log.Error(e);
			}
			
			try {
				if (timeOutThread != null) 
					timeOutThread.close();
				timeOutThread = null;
				
				run = false;
			} catch (Exception e) {
				log.Error(e);
			}
			
			log.Debug("server", "close_success", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.UDP_STRING } });
		} else {
			log.Info("server", "close_stop", new String[][] { { "{0}", name }, { "{1}", ip }, { "{2}", String.valueOf(port) }, { "{3}", Protocol.UDP_STRING } });
		}
	}

	/**
	 * Receives MINA callbacks for every peer session; it reads the outer server's fields directly
	 * and through its server reference.
	 */
	class HandlerAdapter extends IoHandlerAdapter {

		UDPServer server = null;
		
		public HandlerAdapter(UDPServer server) {
			this.server = server;
		}
		
		@Override
		public void messageReceived(IoSession session, Object message) throws Exception {
			super.messageReceived(session, message);
			
			// Any datagram, even one that is not parsed, refreshes runTime and so postpones the
			// restart in timeout().
			updateTime = System.currentTimeMillis();
			runTime = updateTime;
			
			// Without a handler, datagrams are counted for liveness but otherwise dropped.
			if (server == null || handler == null)
				return ;
			
			String ipport = "";
			try {
				Session se = null;
				
				Object object = session.getAttribute("object");
				// Sessions with no Session attached, such as ones refused over clientMax, have
				// their datagrams ignored.
				if (object != null && object instanceof Session) {
					se = (Session) object;
					se.setUpdateTime(updateTime);
					ipport = se.getAddress();
					
					IoBuffer io = (IoBuffer) message;
					int size = io.remaining();
					
					// The remaining bytes are copied out of the buffer, and empty datagrams never
					// reach the handler.
					if (size > 0) {
						byte[] data = new byte[size];
						io.get(data);
						
						handler.parse(data, se);
					}
				}
			} catch (Exception e) {
				if (server != null) {
					server.log.Error(ipport + " " + e.getMessage());
				} else 
					e.printStackTrace();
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
			if (address != null)
				server.log.Info("server", "session_create",new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", Protocol.UDP_STRING } });
		}
		
		@Override
		public void sessionOpened(IoSession session) throws Exception {
			super.sessionOpened(session);
			IoSessionConfig config = session.getConfig();
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				server.log.Info("server", "session_opend", new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", String.valueOf(config.getMaxReadBufferSize()) } });
			}
			
			// Example: with clientMax 500000, the session that raises the managed count to 500001
			// is closed without a Session.
			int count = session.getService().getManagedSessionCount();
			if (count > server.clientMax) {
				session.close(true);
				server.log.Info("server", "session_max", new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", String.valueOf(server.clientMax) } });
				return ;
			}
			
			// init() needs ip and port already set, because it derives the address key from them.
			Session se = new UDPSession();
			se.setIp(address.getAddress().getHostAddress());
			se.setPort(address.getPort());
			se.setChannel(session);
			se.setHandler(handler);
			
			se.init();
			
			// Stored so that messageReceived, timeout() and getClient can find the Session from
			// the IoSession.
			session.setAttribute("object", se);
			
			// Keyed by the same hex address that sessionClosed rebuilds to remove the entry.
			addClient(se.getAddress(), session);
			
			if (server.clientTips != null && server.clientTips.length > 0)
				se.send(server.clientTips);
		}
		
		@Override
		public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
			super.sessionIdle(session, status); 
			
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				String state_info = "READ_WRITE";
				if (status == IdleStatus.READER_IDLE)
					state_info = "READ";
				else if (status == IdleStatus.WRITER_IDLE)
					state_info = "WRITE";
				else
					state_info = "READ_WRITE";
				
				server.log.Info("server", "session_idle", new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", state_info } });
			}
		}
		
		@Override
		public void sessionClosed(IoSession session) throws Exception {
			super.sessionClosed(session);
			
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				String client_close_info = "INITIATIVE";
				
				// The timeout passes and exceptionCaught set this reason before closing; if it is
				// absent, the close is logged as INITIATIVE.
				Object client_close = session.getAttribute("client_close");
				if (client_close != null)
					client_close_info = (String)client_close;
				server.log.Info("server", "session_closed", new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", client_close_info } });
			
				// Rebuilds the key exactly as UDPSession.init does, with 16 bytes of ip followed
				// by 2 bytes of port, hex-encoded.
				byte[] addressByte = new byte[18];
		        ByteUtil.copyByte(IPUtil.getIp(address.getAddress().getHostAddress()), 0, addressByte, 0, 16);
		        ByteUtil.copyByte(IPUtil.getPort(address.getPort()), 0, addressByte, 16, 2);
		        String ipport = ByteUtil.byteToHex(addressByte);
		        
				removeClient(ipport);
			}
			// The timeout pass may have dropped the entry already, so this session's own Session
			// is closed here too; a second close does nothing more.
			Object object = session.getAttribute("object");
			if (object instanceof Session)
				((Session) object).close();
		}
		
		@Override
		public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
			super.exceptionCaught(session, cause);
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			if (address != null) {
				server.log.Info("server", "session_exception", new String[][] { { "{0}", server.name }, { "{1}", address.getAddress().getHostAddress() }, { "{2}", String.valueOf(address.getPort()) }, { "{3}", cause.getMessage() } });
				server.log.Info(new ScoketException(cause));
			}
			// The reason is set before closing so that sessionClosed logs EXCEPTION.
			session.setAttribute("client_close", "EXCEPTION");
			session.close(true);
		}
	}
	
	/**
	 * Before start() creates the table, the client is not recorded.
	 */
	private void addClient(String name, IoSession chanel) {
		if (table == null)
			return ;
		
		synchronized (table) {
			table.put(name, chanel);
		}
	}
	
	@Override
	public Session getClient(String name) {
		// null before start() creates table.
		Object client = null;
		if (table == null)
			return null;
		synchronized (table) {
			client = table.get(name);
		}
		// The table holds IoSessions, and the Session returned is the one sessionOpened attached
		// as "object".
		if (client != null && client instanceof IoSession) {
			IoSession session = (IoSession) client;
			Object object = session.getAttribute("object");
			if (object != null && object instanceof Session) {
				return (Session) object;
			}
		}
		
		return null;
	}
	
	@Override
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
	
	@Override
	public Session[] getClient() {
		// The result is null before start(). The array is sized from table.size() under the
		// table's lock, and slots for null sessions stay null at the end.
		Session[] group = null;
		if (table == null)
			return group;
		
		try {
			int size = 0;
			
			IoSession session = null;			
			Collection<IoSession> coll = null;
			Iterator<IoSession> iter = null;
			
			Object object = null;
			
			synchronized (table) {
				group = new Session[table.size()];
				coll = table.values();
				iter = coll.iterator();
				while(iter.hasNext()) {
					session = iter.next();
					if (session == null)
						continue;
					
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
	
	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public int getType() {
		return Protocol.UDP;
	}
	
	@Override
	public Object getService() {
		// This server keeps no service object, so it returns null and setService ignores its
		// argument.
		return null;
	}
	
	@Override
	public void setService(Object service) {
		
	}
	
	@Override
	public String getIp() {
		return ip;
	}

	@Override
	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public boolean isAutoReconnect() {
		return autoReconnect;
	}

	@Override
	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}
	
	@Override
	public int getWriteTimeout() {
		return writeTimeout;
	}

	@Override
	public void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}

	@Override
	public int getDataSize() {
		return dataSize;
	}

	@Override
	public void setDataSize(int dataSize) {
		// Only an upper bound applies, e.g. 100000 is stored as 65536.
		if (dataSize > 65536)
			dataSize = 65536;
		
		this.dataSize = dataSize;
	}
	
	@Override
	public int getThreadSize() {
		return threadSize;
	}

	@Override
	public void setThreadSize(int threadSize) {
		// Example: 150 is stored as 100; any value of 1 or less leaves the filter chain without a
		// pool.
		if (threadSize > 100)
			threadSize = 100;
		
		this.threadSize = threadSize;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public int getClientFull() {
		return clientFull;
	}

	@Override
	public void setClientFull(int clientFull) {
		this.clientFull = clientFull;
	}

	@Override
	public int getClientHalf() {
		return clientHalf;
	}

	@Override
	public void setClientHalf(int clientHalf) {
		this.clientHalf = clientHalf;
	}
	
	@Override
	public int getClientMax() {
		return clientMax;
	}

	@Override
	public void setClientMax(int clientMax) {
		this.clientMax = clientMax;
	}
	
	@Override
	public byte[] getClientTips() {
		return clientTips;
	}

	@Override
	public void setClientTips(byte[] clientTips) {
		this.clientTips = clientTips;
	}
	
	@Override
	public LanguageLog getLanguageLog() {
		return log;
	}

	@Override
	public void setLanguageLog(LanguageLog languageLog) {
		this.log = languageLog;
	}
	
	@Override
	public boolean isRun() {
		return run;
	}
	
}
