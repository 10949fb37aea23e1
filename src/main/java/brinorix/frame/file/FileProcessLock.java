package brinorix.frame.file;

import brinorix.frame.util.SystemUtil;
import brinorix.frame.util.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 文件写锁 
 */
public class FileProcessLock 
{
	/**
	 * The stream stays open while the lock is held, because closing its channel releases the lock.
	 */
	private FileOutputStream out = null;
	private FileLock lock = null;
	private String address = null;
	public FileProcessLock(String address)
	{
		this.address = address;
	}
	
	/**
	 * 初始化
	 * @return
	 */
	public boolean init()
	{
		boolean flag = false;
		try 
		{
			if(out == null)
			{
				File file = new File(address);
				// Creates only the nearest parent directory; deeper missing directories make the
				// stream open fail.
				if(!file.exists() && file.getParentFile() != null)
				{
					file.getParentFile().mkdir();
				}
				// Opened for append, so the holder's TIME and PID stay until the lock is ours.
				out = new FileOutputStream(file, true);
			}
			if(lock == null)
			{
				FileChannel channel = out.getChannel();
				// tryLock returns null at once when another process holds the lock, so init never
				// blocks.
				lock = channel.tryLock();
			}
			if(lock != null)
			{
				flag = true;
				out.getChannel().truncate(0);
				out.write(("TIME:" + TimeUtil.getLocalTime("yyyy-MM-dd HH:mm:ss") + "\r\n").getBytes());
				out.write(("PID:" + SystemUtil.getProcessId()).getBytes());
			}
			else
			{
				// With no lock the stream is closed and dropped, so a retry opens a new one.
				out.close();
				out = null;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		return flag;
	}
	
	/**
	 * 关闭对象
	 */
	public void close()
	{
		try 
		{
			// The lock is released before the channel is closed and then dropped, so a later init
			// tries the lock again.
			if(lock != null)
			{
				if(lock.isValid())
				{
					lock.release();
				}
				lock = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try 
		{
			if(out != null)
			{
				FileChannel channel = out.getChannel();
				channel.close();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		
		try 
		{
			if(out != null)
			{
				out.close();
			}
			out = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
	}
}
