package brinorix.frame.database.inter;

import brinorix.frame.exception.DataBaseException;

import java.sql.Connection;
import java.util.Properties;

/**
 * 存储池
 */
public interface DBPool
{
	/**
	 * 根据Key初始化数据库池
	 * @param name 数据库池的名称
	 * @param pro 节点
	 * @throws DataBaseException
	 */
	public void init(String name,Properties pro) throws DataBaseException;
	
	/**
	 * 关闭池
	 * @throws DataBaseException
	 */
	public void close() throws DataBaseException;
	
	/**
	 * 获得一个连接
	 * @return
	 * @throws DataBaseException
	 */
	public Connection getConnection() throws DataBaseException;
	
	/**
	 * 关闭连接
	 * @param conn
	 * @throws DataBaseException
	 */
	public void closeConnection(Connection conn) throws DataBaseException;
}
