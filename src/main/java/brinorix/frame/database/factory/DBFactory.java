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
		// Each call returns a new object, but all of them share DBCPPool's static data source.
		return new DBCPPool();
	}
}
