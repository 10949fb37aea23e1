/*
 * Wraps one HBase client Connection, built from ZooKeeper settings in a Properties object, and
 * hands out HBaseConnection wrappers around it. init must run before getConnection returns
 * anything. Every wrapper shares the single Connection, and only close() shuts it down;
 * closeConnection releases just one wrapper's own resources.
 */
package brinorix.frame.hbase.db;

import brinorix.frame.exception.HBaseException;
import brinorix.frame.hbase.inter.HBasePool;
import brinorix.frame.hbase.util.HBaseConnection;

import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;

/**
 * 基于HBASE的缩写的数据库连接池实现
 * @see org.apache.hadoop.hbase.client.Connection
 * @see org.apache.hadoop.hbase.client.ConnectionFactory
 */
public class HbasePoolImpl implements HBasePool {
	
	//HBASE获取连接的重要途径
	private Connection pool = null;

	@Override
	public synchronized void init(String name,Properties properties) throws HBaseException {
		//重复初始化
		if(pool!= null)return;
		try {
			// Keys are prefixed by the pool name, so name "main" reads "main.hbase.host" and
			// "main.hbase.port".
			String host = properties.getProperty(name+".hbase.host");
			String port = properties.getProperty(name+".hbase.port");
			Configuration config = HBaseConfiguration.create();
			config.set("hbase.zookeeper.quorum",host);
			config.set("hbase.zookeeper.property.clientPort",port);
			pool = ConnectionFactory.createConnection(config);
		}catch(Exception e){
			throw new HBaseException(e);
		}
	}

	@Override
	public void close() throws HBaseException {
		if(pool == null )return;
		try {
			pool.close();
		} catch(Exception e){
			throw new HBaseException(e);
		}
	}

	@Override
	public HBaseConnection getConnection() throws HBaseException {
		try{
			// Before init, or after a failed init, there is no Connection, so null is returned
			// rather than an exception.
			if(pool == null )return null;
			HBaseConnection conn = new HBaseConnection(pool);
			return conn;
		} catch(Exception e){
			throw new HBaseException(e);
		}
	}

	@Override
	public void closeConnection(HBaseConnection conn) throws HBaseException {
		try{
			if(conn == null )return;
			conn.close();
		} catch(Exception e){
			throw new HBaseException(e);
		}		
	}

}
