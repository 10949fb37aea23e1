/*
 * Keeps named DBPool instances in a HashMap. create builds a DBCP pool through DBFactory,
 * initialises it with the name and properties, and stores it under that name. get looks a pool up,
 * close(name) removes and closes one pool, and close() closes every pool but leaves the entries in
 * the map. The map is not synchronized.
 */
package brinorix.frame.database.group;

import brinorix.frame.database.factory.DBFactory;
import brinorix.frame.database.inter.DBPool;
import brinorix.frame.exception.DataBaseException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 数据库池分组
 */
public class DBGroup
{
	private Map<String,DBPool> group = null;
	public DBGroup()
	{
		group = new HashMap<String,DBPool>();
	}
	
	/**
	 * Skips a null pool and turns any other failure from close into DataBaseException.
	 */
	private void close(DBPool pool) throws DataBaseException
	{
		if(pool == null)
		{
			return;
		}
		try
		{
			pool.close();
		}
		catch (DataBaseException e) 
		{
			throw e;
		}
		catch (Exception e) 
		{
			throw new DataBaseException(e);
		}
	}
	
	/**
	 * 根据一个Key创建一个对象
	 * @param name
	 * @param properties
	 * @throws DataBaseException
	 */
	public void create(String name, Properties properties) throws DataBaseException
	{
		if(group == null)
		{
			return;
		}
		DBPool pool = null;
		try 
		{
			// If init throws DataBaseException the pool has already closed itself, and it is never
			// added to the group.
			pool = DBFactory.getDBCPPool();
			pool.init(name, properties);
			group.put(name, pool);
		} 
		catch (DataBaseException e)
		{
			throw e;
		}
		catch (Exception e) 
		{
			// Reached only for errors that are not a DataBaseException; pool is null if the
			// factory itself failed, and close skips it.
			this.close(pool);
			throw new DataBaseException(e);
		}
	}
	
	/**
	 * 根据一个Key关闭池
	 * @param name
	 * @throws DataBaseException
	 */
	public void close(String name) throws DataBaseException
	{
		if(group == null || name == null)
		{
			return;
		}
		try 
		{
			// The entry is removed before closing, so the name leaves the group even if close
			// throws; an unknown name yields null, which close skips.
			DBPool pool = group.remove(name);
			this.close(pool);
		} 
		catch (DataBaseException e)
		{
			throw e;
		}
		catch (Exception e) 
		{
			throw new DataBaseException(e);
		}
	}
	
	/**
	 * 关闭所有启动的池
	 */
	public void close()
	{
		if(group == null)
		{
			return;
		}
		Set<Map.Entry<String,DBPool>> set = group.entrySet();
		Iterator<Map.Entry<String, DBPool>> iter = set.iterator();
		// Each pool is closed in its own try, so a failure is printed and the loop goes on to the
		// remaining pools.
		while(iter.hasNext())
		{
			try
			{
				Map.Entry<String,DBPool> entry = iter.next();
				DBPool pool = entry.getValue();
				if(pool == null)
				{
					continue;
				}
				this.close(pool);
			}
			catch (DataBaseException e) 
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据Key获得一个池
	 * @param name
	 * @return
	 */
	public DBPool get(String name)
	{
		if(group == null)
		{
			return null;
		}
		// Returns null for an unknown name; a null name is a valid HashMap key here.
		return group.get(name);
	}
}
