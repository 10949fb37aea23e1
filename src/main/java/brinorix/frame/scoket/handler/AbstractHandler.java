/*
 * Splits a received byte stream into frames and hands each whole frame to process. parse passes
 * data to half, which joins it to any bytes the session kept from the last read and scans the
 * result from offset 0 in complete. complete asks the Protocol for frame bounds, calls process
 * once per whole frame, and stores an unfinished trailing frame back in the session. process,
 * forward, init and close do nothing here and are left to subclasses.
 */
package brinorix.frame.scoket.handler;

import brinorix.frame.exception.HandlerException;
import brinorix.frame.scoket.inter.Handler;
import brinorix.frame.scoket.inter.Protocol;
import brinorix.frame.scoket.inter.Session;

import java.nio.ByteBuffer;

/**
 * 解析处理器
 * 
 */
public abstract class AbstractHandler implements Handler {
	/**
	 * 名称
	 */
	protected String name = "";
	/**
	 * 协议
	 */
	protected Protocol protocol = null;
	/**
	 * 线程池
	 */
	protected int poolSize = 1;

	/**
	 * 构造函数
	 */
	public AbstractHandler() {
		super();
	}

	@Override
	public Object getService() {

		return null;
	}

	@Override
	public void setService(Object service) {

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
	public int getPoolSize() {
		return poolSize;
	}

	@Override
	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	@Override
	public void setProtocol(Protocol protocol) {
		this.protocol = protocol;
	}

	@Override
	public Protocol getProtocol() {
		return protocol;
	}

	@Override
	public void init() {

	}

	@Override
	public void close() {

	}

	@Override
	public void process(byte[] data, Session session) {

	}

	@Override
	public void forward(byte[] data, Session session) {

	}

	@Override
	public void complete(byte[] data, Session session, int off) throws HandlerException {
		// Without a protocol, session or data nothing is parsed and any bytes kept in the session
		// stay as they were.
		if (this.protocol == null || session == null || data == null) {
			return;
		}

		int[] mark = null;
		byte[] bytes = null;
		try {
			// A two-element result is an inclusive {start, end} of a whole frame; any other
			// non-null result gives in its first element where an unfinished frame starts; null
			// means nothing more to do.
			mark = this.protocol.completeHalf(data, off);
			while (mark != null) {
				if (mark.length == 2) {
					// End is inclusive: for mark {0, 9} the frame is 10 bytes.
					bytes = new byte[mark[1] - mark[0] + 1];
					System.arraycopy(data, mark[0], bytes, 0, bytes.length);

					this.process(bytes, session);

					// The next frame is taken in this loop, so many small frames in one read keep
					// the call stack flat.
					int off_temp = mark[1] + 1;
					// Scanning stops once the frame ends on the last byte, e.g. data length 10 and
					// mark {0, 9} give off_temp 10.
					mark = off_temp >= data.length ? null : this.protocol.completeHalf(data, off_temp);
				} else {
					// Copies from the partial frame's start to the end of the buffer so the next
					// half call can prepend it.
					bytes = new byte[data.length - mark[0]];
					System.arraycopy(data, mark[0], bytes, 0, bytes.length);
					session.setHalfData(bytes);
					mark = null;
				}
			}
		} catch (Exception e) {
			throw new HandlerException(e);
		}
	}

	@Override
	public void half(byte[] data, Session session) throws HandlerException {
		if (this.protocol == null || session == null || data == null) {
			return;
		}

		byte[] all = null;
		try {
			byte[] half = session.getHalfData();
			// No stored remainder, so the new bytes are scanned as they are.
			if (half == null) {
				all = data;
			} else {
				// Stored bytes go first: 3 stored plus 5 new make an 8-byte buffer, and flip sets
				// the limit to 8 so remaining() is the full length.
				int size = half.length + data.length;
				ByteBuffer buffer = ByteBuffer.allocate(size);
				buffer.put(half);
				buffer.put(data);
				buffer.flip();
				all = new byte[buffer.remaining()];
				buffer.get(all);
				// Cleared so the remainder is used only once; complete may store a new one.
				session.setHalfData(null);
			}
		} catch (Exception e) {
			throw new HandlerException(e);
		}

		// The joined buffer starts with the older bytes, so scanning always begins at offset 0.
		this.complete(all, session, 0);
	}

	@Override
	public void parse(byte[] data, Session session) throws HandlerException {
		this.half(data, session);
	}
}
