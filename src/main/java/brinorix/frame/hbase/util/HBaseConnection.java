/*
 * Performs table administration and row reads and writes against HBase through one shared client
 * Connection. Admin methods get an Admin through createAdmin and close it in finally, while data
 * methods fetch a Table handle through createHTable into a field that close() later releases. JSON
 * writes turn every key except rowKey into a column of one family. Reads return an HBaseResult
 * that this object also tracks, so a new select closes the previous one. Failures, including the
 * coded validation messages, reach the caller wrapped in HBaseException.
 */
package brinorix.frame.hbase.util;

import brinorix.frame.exception.HBaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.util.Bytes;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HBASE 连接实现
 */
public class HBaseConnection {
	
	/**
	 * Shared client Connection supplied by the pool; this class does not close it.
	 */
	private Connection conn = null;
	/**
	 * Obtained on the first admin call and kept in the field.
	 */
	private Admin admin = null;
	private Table table = null;
    /**
     * Most recent select result; each new select closes it before replacing it, so only one result
     * per connection is open at a time.
     */
    private HBaseResult rs = null;
    /**
     * Rows fetched per scanner round trip; only the range select applies it.
     */
    private int caching = 100;
    
    public HBaseConnection(Connection conn) {
    	this.conn = conn;
    }
    
    public int getCaching() {
		return caching;
	}

	/**
	 * A value set here applies to range selects started afterwards.
	 */
	public void setCaching(int caching) {
		this.caching = caching;
	}
    
    /**
     * 创建一个Hbase表
     * @param tableName 表名
     * @param familys 列簇集
     * @param splits 分割点
     */
    public void createTable(String tableName, String[] familys,String[] splits) throws HBaseException {
    	try{
	    	if (familys == null || familys.length < 1) {
	    		throw new HBaseException("HBASE:104,familyName List is null");
	        }
	    	 
	        createAdmin(tableName);
	        // An existing table fails with code 101 before any descriptor is built.
	        if (admin.tableExists(TableName.valueOf(tableName))){
	        	throw new HBaseException("HBASE:101,The table is Exists");
	        }
	     
        	HTableDescriptor tableDescriptor = new HTableDescriptor(TableName.valueOf(tableName));
	 
	        for (String family:familys) {
	        	tableDescriptor.addFamily(new HColumnDescriptor(family));
	        }
	     	
	        if(splits != null && splits.length > 0){
	            // Each split string becomes a region boundary, so splits {"g","p"} pre-create
	            // three regions: keys below g, keys from g up to p, and keys from p onward.
	            byte[][] sp = new byte[splits.length][];
	            for (int i = 0; i < splits.length; i++) {
	              sp[i] = Bytes.toBytes(splits[i]);
	            }  
        		admin.createTable(tableDescriptor,sp);
	        }else{
	        	admin.createTable(tableDescriptor);
	        }
    	} catch(Exception e){
    		// The coded HBaseException thrown above is also caught here and wrapped again.
    		throw new HBaseException(e);
    	} finally {
    		if(admin != null){
    			try {
					admin.close();
				} catch(Exception e){
					throw new HBaseException(e);
				}
    		}
    	}
		 
    }
 
    /**
     * 删除一个Hbase表
     * @param tableName 表名
     */
    public void deleteTable(String tableName) throws HBaseException {
    	try{
    		createAdmin(tableName);
    		 
            if (!admin.tableExists(TableName.valueOf(tableName))){
            	throw new HBaseException("HBASE:102,The table is not Exists");
            }
         
            // HBase deletes only disabled tables, and disabling a table that is already disabled
            // fails, so the state is checked first.
            if (!admin.isTableDisabled(TableName.valueOf(tableName))){
                admin.disableTable(TableName.valueOf(tableName));
            }
         
            admin.deleteTable(TableName.valueOf(tableName));
    	} catch(Exception e){
    		throw new HBaseException(e);
    	} finally {
    		if(admin != null){
    			try {
					admin.close();
				} catch(Exception e){
					throw new HBaseException(e);
				}
    		}
    	}
    }
    
    //判断一个表是否存在
    public boolean isTableExists(String tableName) throws HBaseException {
    	try{
    		createAdmin(tableName);
    		// The server's answer is returned directly, and the Admin is closed in finally after
    		// the value is computed.
    		return admin.tableExists(TableName.valueOf(tableName));
    	} catch(Exception e){
    		throw new HBaseException(e);
    	} finally {
    		if(admin != null){
    			try {
					admin.close();
				} catch(Exception e){
					throw new HBaseException(e);
				}
    		}
    	}
    }
    
    //判断一个表是否禁用
    public boolean isTableDisabled(String tableName) throws HBaseException{
    	try{
    		createAdmin(tableName);
    		return admin.isTableDisabled(TableName.valueOf(tableName));
    	} catch(Exception e){
    		throw new HBaseException(e);
    	} finally {
    		if(admin != null){
    			try {
					admin.close();
				} catch(Exception e){
					throw new HBaseException(e);
				}
    		}
    	}
    }
    
    /**
     * 单个插入Bytes，不需要相关的序列化工具，外部自行实现。
     * @param tableName 表名
     * @param rowKey 主键Key
     * @param family 列簇
     * @param column 列
     * @param data 具体数据
     */
	public void insertBytes(String tableName,String rowKey,String family,String column,byte[] data) throws HBaseException {
		try{
			createHTable(tableName);
			Put put = new Put(Bytes.toBytes(rowKey));
			put.addColumn(Bytes.toBytes(family), Bytes.toBytes(column), data);
			table.put(put);
		} catch(Exception e){
			throw new HBaseException(e);
		}
	}
	
	/**
     * 单个插入JSON
     * @param tableName 表名
     * @param family 列簇
     * @param data JSON数据集合,必须含有rowKey元素
     */
    public void insert(String tableName,String family,JSONObject data) throws HBaseException {
    	try{
    		// checkParam removes rowKey from the caller's JSON, so it is read first, and the Put
    		// is then built from the remaining keys only.
    		String rowKey = data.optString("rowKey");
    		checkParam(tableName,family,data);    		
    		createHTable(tableName);
    		Put put = createPut(rowKey,family,data);
    		table.put(put);
    	} catch(Exception e){
    		throw new HBaseException(e);
    	}
    }
    
    /**
     * 批量插入JSON
     * @param tableName 表名
     * @param family 列簇
     * @param data JSONArray数据集合
     */
    public void insertList(String tableName,String family,JSONArray data) throws HBaseException {
    	try{
    		// Every element is validated and turned into a Put before anything is written, and
    		// then all go in one table.put call, so a bad element at index 2 means no Put is sent.
    		if(conn == null)throw new HBaseException("HBASE:100,The HBaseConnection is null or closed");
    		if(tableName == null || "".equals(tableName))throw new HBaseException("HBASE:103,tableName is null");
    		if(family == null || "".equals(family))throw new HBaseException("HBASE:104,familyName List is null");
    		if(data == null)throw new HBaseException("HBASE:107,The param 'data' is null or date lengh not enough");
    		List<Put> list = new ArrayList<Put>();
    		for(int i=0;i<data.length();i++){
    			JSONObject json = data.getJSONObject(i);
    			String rowKey = json.optString("rowKey");
    			if(rowKey == null || "".equals(rowKey)){
    				list.clear();
    				throw new HBaseException("HBASE:105,The 'rowKey' is null,INDEX:"+i);
    			}
    			// rowKey is removed from the caller's element, so elements checked before a later
    			// failure have already lost it.
    			json.remove("rowKey");
    			// An element that held only rowKey has no columns left and is rejected.
    			if(json.length() < 1)throw new HBaseException("HBASE:107,The param 'data' is null or date lengh not enough,INDEX:"+i);
    			Put put = createPut(rowKey,family,json);
    			list.add(put);
    		}
    		createHTable(tableName);
    		table.put(list);
    		list.clear();
    	} catch(Exception e){
    		throw new HBaseException(e);
    	}
    }
    
    /**
     * 根据主键删除一行
     * @param tableName 表名
     * @param rowKey 主键
     */
    public void delete(String tableName,String rowKey) throws HBaseException {
    	try{
    		if(conn == null)throw new HBaseException("HBASE:100,The HBaseConnection is null or closed");
    		if(tableName == null || "".equals(tableName))throw new HBaseException("HBASE:103,tableName is null");
    		if(rowKey == null || "".equals(rowKey))throw new HBaseException("HBASE:105,The 'rowKey' is null");
    		// A Delete carrying only the row key removes every column of every family in that row.
    		Delete delete = new Delete(Bytes.toBytes(rowKey));
    		createHTable(tableName);
    		table.delete(delete);
    	} catch(Exception e){
    		throw new HBaseException(e);
    	}
    }
    
    
    /**
     * 根据主键更新一行
     * @param tableName 表名
     * @param family 列簇
     * @param data JSON数据集合
     */
    public void update(String tableName,String family,JSONObject data) throws HBaseException {
    	try{
    		String rowKey = data.optString("rowKey");    		
    		checkParam(tableName, family, data);  
    		Get get = new Get(Bytes.toBytes(rowKey));    		
    		createHTable(tableName);
    		// An empty Get result means the row has no cells, so the update is refused; otherwise
    		// the Put overwrites only the columns present in data and leaves other columns as they
    		// were.
    		if(table.get(get).size()<1)throw new HBaseException("HBASE:105,The 'rowKey' is null");
    		Put put = createPut(rowKey,family,data);
    		table.put(put);
    	} catch(Exception e){
    		throw new HBaseException(e);
    	}
    }
    
    /**
     * 根据主键判断是否存在该行数据
     * @param tableName 表名
     * @param rowKey 主键
     */
    public boolean isRowExists(String tableName,String rowKey) throws HBaseException{
    	boolean flag = false;
    	try{
    		createHTable(tableName);
    		Get get = new Get(Bytes.toBytes(rowKey));
    		synchronized(this){
    			// exists asks the server whether the row has any cell, without returning the data.
    			flag = table.exists(get);
    		}
    	} catch(Exception e){
    		throw new HBaseException(e);
    	}
    	return flag;	
    }
    
    /**
     * 根据主键获取一行的具体值
     * @param tableName 表名
     * @param family 列簇
     * @param columns 列数组
     * @param rowKey 主键
     */
	public HBaseResult select(String tableName, String family, String[] columns,String rowKey) throws HBaseException {
		try{
			if(conn == null)throw new HBaseException("HBASE:100,The HBaseConnection is null or closed");
    		if(tableName == null || "".equals(tableName))throw new HBaseException("HBASE:103,tableName is null");
    		if(family == null || "".equals(family))throw new HBaseException("HBASE:104,familyName List is null");
    		if(rowKey == null || "".equals(rowKey))throw new HBaseException("HBASE:105,The 'rowKey' is null");
    		// A Scan built from a Get covers just that one row.
    		Scan scan = new Scan(new Get(Bytes.toBytes(rowKey)));
    		if(columns != null && columns.length >= 1){
	    		for(String string : columns){
					scan.addColumn(Bytes.toBytes(family), Bytes.toBytes(string));
				}
	    		// A batch equal to the column count caps the cells in each Result, so columns
	    		// {"a","b"} give at most two cells per Result.
	    		scan.setBatch(columns.length);
    		}else{
    			scan.addFamily(Bytes.toBytes(family));
    		}
    		createHTable(tableName);
    		synchronized(this){
	    		// Closing the previous result under the lock means an HBaseResult handed out
	    		// earlier stops working once another select runs on this connection.
	    		if( this.rs != null)this.rs.close();
	    		ResultScanner resultScanner = table.getScanner(scan);
	    		// A null scanner returns null instead of an HBaseResult, and the previous result
	    		// stays closed.
	    		if(resultScanner == null)return null;
	    		this.rs = new HBaseResult(resultScanner);
	    		return this.rs;
    		}
    	} catch(Exception e){
    		throw new HBaseException(e);
    	}
	}
	
	/**
     * 根据条件查询
     * @param tableName 表名
     * @param family 列簇
     * @param columns 列数组
     * @param startkey 起始Key
     * @param endkey 结束Key
     * @param filter 过滤器
     */
	public HBaseResult select(String tableName, String family, String[] columns,String startkey,String endkey,Filter filter) throws HBaseException {
		try{
			if(conn == null)throw new HBaseException("HBASE:100,The HBaseConnection is null or closed");
    		if(tableName == null || "".equals(tableName))throw new HBaseException("HBASE:103,tableName is null");
    		if(family == null || "".equals(family))throw new HBaseException("HBASE:104,familyName List is null");
    		Scan scan = null;
    		// With both keys, ascending order scans from startkey up to but not including endkey;
    		// otherwise the scan is reversed, so start "m" and end "c" read rows from m downward
    		// toward c.
    		if(startkey != null && !"".equals(startkey) && endkey !=null && !"".equals(endkey)){
    			if(startkey.compareTo(endkey) <= 0)
    				scan =  new Scan(Bytes.toBytes(startkey), Bytes.toBytes(endkey));
    			else{
    				scan =  new Scan(Bytes.toBytes(startkey), Bytes.toBytes(endkey));
    				scan.setReversed(true);
    			}
    		}else if(startkey != null && !"".equals(startkey) && (endkey ==null || "".equals(endkey))){
    			// With only startkey, the scan runs forward from it to the end of the table.
    			scan = new Scan(Bytes.toBytes(startkey));
    		}else if((startkey == null || "".equals(startkey)) && (endkey !=null && !"".equals(endkey))){
    			// With only endkey, it becomes the start row of a reversed scan, reading from
    			// endkey down to the table's first row.
    			scan = new Scan(Bytes.toBytes(endkey));
    			scan.setReversed(true);
    		}else scan = new Scan();
    		if(columns != null && columns.length > 0){
	    		for(String string : columns){
					scan.addColumn(Bytes.toBytes(family), Bytes.toBytes(string));
				}
	    		if(filter == null)scan.setBatch(columns.length);
    		}else{
    			scan.addFamily(Bytes.toBytes(family));
    		}
    		if(filter != null)scan.setFilter(filter);
    		scan.setCaching(caching);
    		createHTable(tableName);
    		synchronized(this){
	    		if( this.rs != null)this.rs.close();
	    		ResultScanner resultScanner = table.getScanner(scan);
	    		if(resultScanner == null)return null;
	    		this.rs = new HBaseResult(resultScanner);
	    		return this.rs;
    		}
    	} catch(Exception e){
    		throw new HBaseException(e);
    	}
	}
	
	
	/**
	 * 关闭连接，释放资源
	 */
	public void close() throws HBaseException{
		// Both resources are always attempted, and if both fail, the exception from the table is
		// the one thrown.
		HBaseException exception = null;
		try{
			if(rs != null)rs.close();
		}catch(Exception e){
			exception = new HBaseException(e);
		}
		try{
			if(table != null)table.close();
		}catch(Exception e){
			exception = new HBaseException(e);
		}
		if(exception != null)throw exception;
	}
	
	//创建Put
    private Put createPut(String rowKey,String family,JSONObject json) throws HBaseException{
    	try{
    		Put put = new Put(Bytes.toBytes(rowKey));
    		// Each JSON key becomes a column qualifier in the given family; byte arrays are stored
    		// as they are, and other values as the UTF-8 bytes from json.getString.
    		Iterator<String> keys = json.keys();
    		while (keys.hasNext()) {
    			String key = keys.next();
    		    Object obj = json.get(key);
    		    if(obj instanceof byte[]){
            		put.addColumn(Bytes.toBytes(family), Bytes.toBytes(key), (byte[])obj);
    		    }else{
    		    	put.addColumn(Bytes.toBytes(family), Bytes.toBytes(key), Bytes.toBytes(json.getString(key)));
    		    }
        	}
    		return put;
    	} catch(Exception e){
    		throw new HBaseException(e);
    	}
    }
    
    /**
     * Checks run in order, so the first failing one decides the code: 100 for no connection, 103
     * for table, 104 for family, 107 for data, 105 for rowKey, then 107 again if only rowKey was
     * present. It also strips rowKey from data.
     */
    private void checkParam(String tableName,String family,JSONObject data) throws HBaseException {
    	try{
    		if(conn == null)throw new HBaseException("HBASE:100,The HBaseConnection is null or closed");
    		if(tableName == null || "".equals(tableName))throw new HBaseException("HBASE:103,tableName is null");
    		if(family == null || "".equals(family))throw new HBaseException("HBASE:104,familyName List is null");
    		if(data == null)throw new HBaseException("HBASE:107,The param 'data' is null or date lengh not enough");
    		String rowKey = data.optString("rowKey");
    		if(rowKey == null || "".equals(rowKey))throw new HBaseException("HBASE:105,The 'rowKey' is null");
    		data.remove("rowKey");
    		if(data.length() < 1)throw new HBaseException("HBASE:107,The param 'data' is null or date lengh not enough");
    	} catch(Exception e){
    		throw new HBaseException(e);
    	}
    }
    
    /**
     * Also supplies the connection and table-name checks for the admin methods, since each one
     * calls it first.
     */
    private void createAdmin(String tableName) throws HBaseException {
    	try{
    		if(conn == null)throw new HBaseException("HBASE:100,The HBaseConnection is null or closed");
    		if(tableName == null || "".equals(tableName))throw new HBaseException("HBASE:103,tableName is null");
    		if(admin == null){
    			admin = conn.getAdmin();
    		}
    	} catch(Exception e){
    		throw new HBaseException(e);
    	}
    }
    
    private void createHTable(String tableName) throws HBaseException{
    	try{
    		// Every data call fetches a new Table handle into the shared field, replacing the
    		// previous reference.
    		table = conn.getTable(TableName.valueOf(tableName));
    	} catch(Exception e){
    		throw new HBaseException(e);
    	}
    }
}
