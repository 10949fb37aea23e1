/*
 * Splits a byte stream into frames, using the Protocol to find frame bounds and the Session to
 * keep an unfinished tail between reads. parse hands data to half, which puts any stored tail in
 * front of the new bytes and clears it, then calls complete from offset 0. complete sends each
 * whole frame to process and stores a trailing partial frame back in the session. If protocol,
 * session or data is null, nothing happens. Exceptions from the protocol or session come out
 * wrapped in HandlerException.
 */
package brinorix.frame.sp.handler;

import brinorix.frame.exception.HandlerException;
import brinorix.frame.scoket.inter.Protocol;
import brinorix.frame.scoket.inter.Session;
import brinorix.frame.sp.inter.Handler;

import java.nio.ByteBuffer;

public abstract class ScoketHandler implements Handler
{
	protected String name = "";
	protected Protocol protocol = null;
	protected int poolSize = 1;

	public Object getService()
	{
		return null;
	}

	public void setService(Object service)
	{
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setPoolSize(int poolSize)
	{
		this.poolSize = poolSize;
	}

	public int getPoolSize()
	{
		return poolSize;
	}

	public void setProtocol(Protocol protocol)
	{
		this.protocol = protocol;
	}

	public Protocol getProtocol()
	{
		return protocol;
	}

	public void init()
	{
	}

	public void close()
	{
	}

	public void process(byte[] data, Session session)
	{
	}

	public void forward(byte[] data, Session session)
	{
	}

	public void complete(byte[] data, Session session, int position) throws HandlerException
	{
		if (protocol != null && session != null && data != null)
		{
			int[] mark = null;

			try
			{
				// completeHalf returns {start, end} (end inclusive) for a whole frame, another
				// array whose first value is where a partial frame starts, or null when it finds
				// nothing more.
				mark = protocol.completeHalf(data, position);
				while (mark != null)
				{
					if (mark.length == 2)
					{
						// For example, mark {0, 3} copies 4 bytes and moves position to 4.
						byte[] bytes = new byte[mark[1] - mark[0] + 1];

						System.arraycopy(data, mark[0], bytes, 0, bytes.length);
						process(bytes, session);

						position = mark[1] + 1;

						// The next whole frame is taken in this loop, so very many frames in one
						// buffer keep the stack flat.
						mark = position < data.length ? protocol.completeHalf(data, position) : null;
					}
					else
					{
						// The bytes from mark[0] to the end are kept for the next call to half,
						// and the loop stops.
						byte[] half = new byte[data.length - mark[0]];

						System.arraycopy(data, mark[0], half, 0, half.length);
						session.setHalfData(half);
						mark = null;
					}
				}
			}
			catch (Exception e)
			{
				throw new HandlerException(e);
			}
		}
	}

	public void half(byte[] data, Session session) throws HandlerException
	{
		byte[] allData = null;

		if (protocol != null && session != null && data != null)
		{
			try
			{
				byte[] halfData = session.getHalfData();

				if (halfData != null)
				{
					// For example, a 3-byte stored tail and 5 new bytes give 8 bytes, tail first.
					int length = halfData.length + data.length;
					ByteBuffer buffer = ByteBuffer.allocate(length);

					buffer.put(halfData);
					buffer.put(data);
					buffer.flip();
					allData = new byte[buffer.remaining()];
					buffer.get(allData);
					session.setHalfData(null);
				}
				else
				{
					allData = data;
				}
			}
			catch (Exception e)
			{
				throw new HandlerException(e);
			}
			this.complete(allData, session, 0);
		}
	}

	public void parse(byte[] data, Session session) throws HandlerException
	{
		this.half(data, session);
	}
}
