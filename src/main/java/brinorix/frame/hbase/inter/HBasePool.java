/*
 * Contract for an HBase pool: init from named properties, hand out and release HBaseConnection
 * objects, and close the pool, with every failure reported as HBaseException.
 */
package brinorix.frame.hbase.inter;

import brinorix.frame.exception.HBaseException;
import brinorix.frame.hbase.util.HBaseConnection;

import java.util.Properties;

/**
 * HBASE连接池统一接口
 */
public interface HBasePool {
	
	public void init(String name,Properties properties) throws HBaseException;
	
	public void close() throws HBaseException;
	
	public HBaseConnection getConnection() throws HBaseException;
	
	public void closeConnection(HBaseConnection conn) throws HBaseException;
	
}
