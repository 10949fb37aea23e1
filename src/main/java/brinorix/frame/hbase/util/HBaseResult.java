/*
 * Walks the rows of an HBase scanner one at a time and decodes cells of the current row into Java
 * types. next() must return true before any getter is called, because the getters read the Result
 * it stored. close() releases the scanner and drops the current row.
 */
package brinorix.frame.hbase.util;

import brinorix.frame.exception.HBaseException;

import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * HBASE 结果集实现
 */
public class HBaseResult {
	
	private ResultScanner resultScanner = null;
	/**
	 * Current row set by next(); it is null before the first call and after the scanner runs out.
	 */
	private Result rs = null;
	
	public HBaseResult(ResultScanner resultScanner){
		this.resultScanner = resultScanner;
	}
	
	/**
	 * 循环结果集
	 */
	public boolean next() throws HBaseException{
		boolean flag = false;
		try{
			if(resultScanner == null)return flag;
			// ResultScanner.next returns null once no rows remain, which ends a while(next())
			// loop.
			rs = this.resultScanner.next();
			if(rs != null)flag = true;
		}catch(Exception e){
			throw new HBaseException(e);
		}
		return flag;
	}
	
	/**
	 * 获取String类型的值
	 * @param family 列簇
	 * @param column 列名
	 */
	public String getString(String family, String column) throws HBaseException{
		try{
			// A null or empty family or column name returns null without reading the row.
			if(family == null || "".equals(family) || column == null || "".equals(column))return null;
			byte[] temp = rs.getValue(Bytes.toBytes(family), Bytes.toBytes(column));
			// A column absent from the current row yields null here rather than an exception.
			if(temp == null) return null;
			String value = Bytes.toString(temp);
			return value;
		}catch(Exception e){
			throw new HBaseException(e);
		}
	}
	
	/**
	 * 获取Boolean类型的值
	 * @param family 列簇
	 * @param column 列名
	 */
	public Boolean getBoolean(String family, String column) throws HBaseException{
		try{
			if(family == null || "".equals(family) || column == null || "".equals(column))return null;
			// Bytes.toBoolean reads a single byte and treats any non-zero value as true.
			Boolean value = Bytes.toBoolean(rs.getValue(Bytes.toBytes(family), Bytes.toBytes(column)));
			return value;
		}catch(Exception e){
			throw new HBaseException(e);
		}
	}
	
	/**
	 * 获取Double类型的值
	 * @param family 列簇
	 * @param column 列名
	 */
	public Double getDouble(String family, String column) throws HBaseException{
		try{
			if(family == null || "".equals(family) || column == null || "".equals(column))return null;
			// Decoding expects the fixed widths Bytes writes: 8 bytes for double and long, 4 for
			// float and int, and 2 for short; values stored as text by createPut do not decode
			// this way.
			double value = Bytes.toDouble(rs.getValue(Bytes.toBytes(family), Bytes.toBytes(column)));
			return value;
		}catch(Exception e){
			throw new HBaseException(e);
		}
	}
	
	/**
	 * 获取Int类型的值
	 * @param family 列簇
	 * @param column 列名
	 */
	public Integer getInt(String family, String column) throws HBaseException{
		try{
			if(family == null || "".equals(family) || column == null || "".equals(column))return null;
			// A missing cell returns null here before any decoding takes place.
			if(rs.getValue(Bytes.toBytes(family), Bytes.toBytes(column)) == null)return null;
			int value = Bytes.toInt(rs.getValue(Bytes.toBytes(family), Bytes.toBytes(column)));
			return value;
		}catch(Exception e){
			throw new HBaseException(e);
		}
	}
	
	/**
	 * 获取Float类型的值
	 * @param family 列簇
	 * @param column 列名
	 */
	public Float getFloat(String family, String column) throws HBaseException{
		try{
			if(family == null || "".equals(family) || column == null || "".equals(column))return null;
			float value = Bytes.toFloat(rs.getValue(Bytes.toBytes(family), Bytes.toBytes(column)));
			return value;
		}catch(Exception e){
			throw new HBaseException(e);
		}
	}
	
	/**
	 * 获取Long类型的值
	 * @param family 列簇
	 * @param column 列名
	 */
	public Long getLong(String family, String column) throws HBaseException{
		try{
			if(family == null || "".equals(family) || column == null || "".equals(column))return null;
			Long value = Bytes.toLong(rs.getValue(Bytes.toBytes(family), Bytes.toBytes(column)));
			return value;
		}catch(Exception e){
			throw new HBaseException(e);
		}
	}
	
	/**
	 * 获取Short类型的值
	 * @param family 列簇
	 * @param column 列名
	 */
	public Short getShort(String family, String column) throws HBaseException{
		try{
			if(family == null || "".equals(family) || column == null || "".equals(column))return null;
			short value = Bytes.toShort(rs.getValue(Bytes.toBytes(family), Bytes.toBytes(column)));
			return value;
		}catch(Exception e){
			throw new HBaseException(e);
		}
	}
	
	/**
	 * 获取byte[]类型的值
	 * @param family 列簇
	 * @param column 列名
	 */
	public byte[] getBytes(String family, String column) throws HBaseException{
		try{
			if(family == null || "".equals(family) || column == null || "".equals(column))return null;
			byte[] value = rs.getValue(Bytes.toBytes(family), Bytes.toBytes(column));
			return value;
		}catch(Exception e){
			throw new HBaseException(e);
		}
	}
	
	/**
	 * 获取当前的RowKey
	 */
	public String getRowKey() throws HBaseException{
		try{
			// Row keys are decoded as UTF-8, matching how HBaseConnection encodes them with
			// Bytes.toBytes.
			return Bytes.toString(rs.getRow());
		}catch(Exception e){
			throw new HBaseException(e);
		}
	}
	
	/**
	 * 关闭结果集，释放内存
	 */
	public void close() throws HBaseException{
		// The row is dropped first so it is cleared even if closing the scanner fails.
		this.rs = null;
		try{
			if(this.resultScanner != null)this.resultScanner.close();
		}catch(Exception e){
			throw new HBaseException(e);			
		}
	}
}
