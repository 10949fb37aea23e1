package brinorix.frame.database.factory;

import brinorix.frame.database.dbcp.DBCPPool;
import brinorix.frame.database.inter.DBPool;

/**
 * 存储服务
 */
public class DBFactory
{
	/**
	 * 使用DBCP
	 * @return
	 */
	public static DBPool getDBCPPool()
	{
		// Each call returns a new DBCPPool with its own data source.
		return new DBCPPool();
	}
}
