/*
 * Wraps one commons-dbcp BasicDataSource behind DBPool. init reads the keys prefixed by the pool
 * name, decrypts the password through SecurityUtil when an algorithm and a key are given, builds
 * the data source and checks it by opening one connection. getConnection and closeConnection act
 * only while the data source exists. close shuts the data source and clears the field, so init can
 * run again. Only init is synchronized.
 */
package brinorix.frame.database.dbcp;

import brinorix.frame.database.inter.DBPool;
import brinorix.frame.exception.DataBaseException;
import brinorix.frame.security.SecurityUtil;

import java.security.Key;
import java.sql.Connection;
import java.util.Properties;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 存储服务
 */
public class DBCPPool implements DBPool
{
	/**
	 * Each DBCPPool keeps its own data source.
	 */
	private BasicDataSource pool = null;
	
	public DBCPPool()
	{
	}
	
	public synchronized void init(String name,Properties pro) throws DataBaseException 
	{
		// A later init on the same pool is ignored once its data source exists.
		if(pool != null)
		{
			return;
		}
		Connection conn = null;
		try 
		{
			String url =  pro.getProperty(name + ".db.url");
			String driver = pro.getProperty(name + ".db.driver");
			String user =  pro.getProperty(name + ".db.user");
			String password = pro.getProperty(name + ".db.password");
			// An empty password is treated as absent, so the data source gets null rather than an
			// empty string.
			if(password == null || password.equals(""))
			{
				password = null;
			}
			String algorithm = pro.getProperty(name + ".db.algorithm");
			if(password != null && !password.equals("") && algorithm != null && !algorithm.equals(""))
			{
				String key =  pro.getProperty(name + ".db.key");
				String png =  pro.getProperty(name + ".db.png");
				// Decryption needs both an algorithm and a key; png is passed as read, even when
				// null, and without a key the stored password is used as is.
				if(algorithm != null && !algorithm.equals("") && key != null && !key.equals(""))
				{
					Key securityKey = SecurityUtil.getKey(png,algorithm,key);
					password = SecurityUtil.decrypt(securityKey,password,algorithm);
				}
			}
			
			String maxIdle = pro.getProperty(name + ".db.maxIdle");
			String maxActive = pro.getProperty(name + ".db.maxActive");
			String maxActiveWait = pro.getProperty(name + ".db.maxActiveWait");
			String minActiveIdle = pro.getProperty(name + ".db.minActiveIdle");
			
			pool = new BasicDataSource();
			pool.setDriverClassName(driver);
			pool.setUsername(user);
			pool.setPassword(password);
			pool.setUrl(url);
			if(maxIdle != null)
			{
				// A non-numeric value makes parseInt throw, and the generic catch wraps that in
				// DataBaseException.
				pool.setMaxIdle(Integer.parseInt(maxIdle));
			}
			if(maxActive != null)
			{
				pool.setMaxActive(Integer.parseInt(maxActive));
			}
			if(maxActiveWait != null)
			{
				// The wait is given in seconds and converted to milliseconds, so 5 gives 5000.
				pool.setMaxWait(Integer.parseInt(maxActiveWait) * 1000);
			}
			if(minActiveIdle != null)
			{
				// minActiveIdle is in seconds: idle connections become evictable after that long,
				// and the evictor runs at half that interval, so 60 gives runs every 30000 ms and
				// eviction after 60000 ms.
				pool.setTimeBetweenEvictionRunsMillis(Integer.parseInt(minActiveIdle) * 1000 / 2);
				pool.setMinEvictableIdleTimeMillis(Integer.parseInt(minActiveIdle) * 1000);
			}
			// Opening one connection tests the settings before init returns; the finally block
			// hands it back.
			conn = this.getConnection();
		}
		catch (DataBaseException e)
		{
			throw e;
		} 
		catch (Exception e)
		{
			throw new DataBaseException(e);
		}
		finally
		{
			try
			{
				// The test connection is always returned; a failure while closing it is ignored so
				// it cannot hide the init result. Without one the pool is closed and dropped, so a
				// later init starts again.
				this.closeConnection(conn);
				if(conn == null)
				{
					this.close();
				}
			}
			catch (Exception e)
			{
				
			}
		}
	}

	public void close() throws DataBaseException 
	{
		if(pool == null)
		{
			return;
		}
		try 
		{
			pool.close();
		}
		catch (Exception e) 
		{
			throw new DataBaseException(e);
		}
		finally
		{
			// Dropped, so a later init builds a new data source.
			pool = null;
		}
	}
	
	public Connection getConnection() throws DataBaseException
	{
		Connection conn = null ;
		// Before init, or after close, this returns null instead of throwing.
		if(pool == null)
		{
			return conn;
		}
		try 
		{
			conn = pool.getConnection();
		}
		catch (Exception e)
		{
			throw new DataBaseException(e);
		}
		return conn;
	}
	
	public void closeConnection(Connection conn) throws DataBaseException
	{
		// Nothing is done for a null connection or once the pool is dropped, and an already closed
		// connection is skipped.
		if(pool == null || conn == null)
		{
			return;
		}
		try
		{
			if(!conn.isClosed())
			{
				conn.close();
			}
		}
		catch (Exception e) 
		{
			throw new DataBaseException(e);
		}
	}
}
