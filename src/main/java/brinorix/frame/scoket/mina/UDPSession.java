/*
 * Wraps one MINA IoSession for a single UDP peer. It holds the peer's ip and port, a register
 * flag, partial data kept for the handler, and a synchronized attribute map. init() must run after
 * setIp and setPort: it builds an 18-byte address and its hex form, which UDPServer uses as the
 * client table key. close() clears the state and closes the channel, after which send does
 * nothing.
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

@SuppressWarnings("deprecation")
public class UDPSession implements Session {
	
	//通道
	private IoSession chanel = null;

	private Handler handler = null;
		
	private String ip = null;
	private int port = 0;
	private String address = null;
	private byte[] addressByte = null;
	private long createTime = 0;
	private long updateTime = 0;
	private boolean register = false;
	private byte[] halfData = null;
	
	private Map<String, Object> map = null;
	
	/**
	 * updateTime starts equal to createTime until the server records the first datagram.
	 */
	public UDPSession() {
		this.createTime = System.currentTimeMillis();
		this.updateTime = createTime;
		map = Collections.synchronizedMap(new HashMap<String, Object>());
	}
	
	@Override
	public void init() {
		// Bytes 0-15 hold the ip as returned by IPUtil.getIp and bytes 16-17 the port, matching
		// the key that UDPServer.sessionClosed rebuilds.
		addressByte = new byte[18];
        ByteUtil.copyByte(IPUtil.getIp(ip), 0, addressByte, 0, 16);
        ByteUtil.copyByte(IPUtil.getPort(port), 0, addressByte, 16, 2);
        address = ByteUtil.byteToHex(addressByte); 
	}
	
	@Override
	public void close() {
		// All state is cleared, so after close getAttribute returns null for every key and
		// isRegister is false.
		halfData = null;
		
		try {
			if (map != null)
				map.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (chanel != null)
				chanel.close(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		chanel = null;

		handler = null;
		
		register = false;
	}
	
	@Override
	public void send(byte[] data) throws Exception {
		if (chanel == null || data == null)
			return ;
		
    	// The buffer is sized to the data and flipped so the write reads it from position zero.
    	IoBuffer buffer = IoBuffer.allocate(data.length); 
    	buffer.put(data); 
    	buffer.flip(); 
        chanel.write(buffer); //向客户端发送数据(自动调用IoHanlder.messageSent(session, buf))
	}
	
	@Override
	public int getType() {
		return Protocol.UDP;
	}

	@Override
	public long getCreateTime() {
		return createTime;
	}
	
	@Override
	public long getUpdateTime() {
		return updateTime;
	}
	
	@Override
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	@Override
	public void setRegister(boolean register) {
		this.register = register;
	}
	
	@Override
	public boolean isRegister() {
		return register;
	}

    @Override
	public void setAttribute(String key, Object value) {
    	if (map != null)
    		map.put(key, value);
	}

	@Override
	public Object getAttribute(String key) {
		if (map != null)
			return map.get(key);
		
		return null;
	}
	
	@Override
	public void removeAttribute(String key) {
		if (map != null)
			map.remove(key);
	}
	
	@Override
	public void setHalfData(byte[] halfData) {
		this.halfData = halfData;
	}

	@Override
	public byte[] getHalfData() {
		return halfData;
	}
	
	@Override
	public void setChannel(Object chanel) {
		// A value that is not an IoSession is ignored, and the previous channel is kept.
		if (chanel != null && chanel instanceof IoSession)
			this.chanel = (IoSession)chanel;
	}
	
	@Override
	public Object getChannel() {
		return this.chanel;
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
	public String getAddress() {
		return address;
	}
	
	@Override
	public byte[] getAddressByte() {
		return addressByte;
	}
	
    @Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
