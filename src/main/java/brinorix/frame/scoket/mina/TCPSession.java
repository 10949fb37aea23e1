/*
 * Wraps one MINA IoSession as a Session carrying the peer ip and port, a hex address key, a
 * register flag, an attribute map and a byte array. The caller sets ip and port, then calls init()
 * to build the 18-byte address whose hex form TCPServer uses as its table key. close() clears
 * state and closes the connection immediately; later sends do nothing because the channel is null.
 */
package brinorix.frame.scoket.mina;

import brinorix.frame.scoket.inter.Handler;
import brinorix.frame.scoket.inter.Protocol;
import brinorix.frame.scoket.inter.Session;
import brinorix.frame.util.ByteUtil;
import brinorix.frame.util.IPUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public class TCPSession implements Session {
	private IoSession chanel = null;
	private Handler handler = null;
	private String ip = null;
	private int port = 0;
	private String address = null;
	private byte[] addressByte = null;
	private long createTime = 0;
	private long updateTime = 0;
	/**
	 * Read by TCPServer.timeout() to choose between the clientFull and clientHalf rules.
	 */
	private boolean register = false;
	private byte[] halfData = null;
	private Map<String, Object> map = null;

	public TCPSession() {
		this.createTime = System.currentTimeMillis();
		this.updateTime = createTime;
		// The synchronized map locks each put, get and remove, since MINA event threads and the
		// server's sweep can reach one session.
		map = Collections.synchronizedMap(new HashMap<String, Object>());
	}

	/**
	 * Must run after setIp and setPort, since it reads both; until then address stays null.
	 */
	public void init() {
		addressByte = new byte[18];
		ByteUtil.copyByte(IPUtil.getIp(ip), 0, addressByte, 0, 16);
		ByteUtil.copyByte(IPUtil.getPort(port), 0, addressByte, 16, 2);
		address = ByteUtil.byteToHex(addressByte);
	}

	/**
	 * A second call finds chanel null and only resets already cleared state; register goes back to
	 * false.
	 */
	public void close() {
		halfData = null;
		try {
			if (map != null) {
				map.clear();
			}
		} catch (Exception ex) {
		}
		try {
			if (this.chanel != null) {
				chanel.close(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.chanel = null;
		this.handler = null;
		this.register = false;
	}

	public void send(byte[] data) throws Exception {
		if (chanel != null && data != null) {
			// Copies data into a buffer of exact length; flip sets position 0 and limit to the
			// length so write sends all of it. Null data or a closed session is ignored without
			// error.
			IoBuffer buffer = IoBuffer.allocate(data.length);
			buffer.put(data);
			buffer.flip();
			chanel.write(buffer);
		}
	}

	public int getType() {
		return Protocol.TCP;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public boolean isRegister() {
		return register;
	}

	public void setAttribute(String key, Object value) {
		if (map != null) {
			map.put(key, value);
		}
	}

	public Object getAttribute(String key) {
		if (map != null) {
			return map.get(key);
		}
		return null;
	}

	public void removeAttribute(String key) {
		if (map != null) {
			map.remove(key);
		}
	}

	public void setHalfData(byte[] halfData) {
		this.halfData = halfData;
	}

	public byte[] getHalfData() {
		return halfData;
	}

	public void setChannel(Object chanel) {
		// Anything other than an IoSession, including null, is ignored and the earlier channel is
		// kept.
		if (chanel != null && (chanel instanceof IoSession)) {
			this.chanel = (IoSession) chanel;
		}
	}

	public Object getChannel() {
		return this.chanel;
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

	public String getAddress() {
		return address;
	}

	public byte[] getAddressByte() {
		return addressByte;
	}

	public Handler getHandler() {
		return this.handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
