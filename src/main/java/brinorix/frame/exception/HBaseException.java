/*
 * Checked exception for HBase operations, with message constants that each pair a code with a
 * text. The Exception constructor copies the message and stack trace of the given exception
 * without keeping it as the cause, while the Throwable constructors chain it.
 */
package brinorix.frame.exception;

public class HBaseException extends Exception
{
	private static final long serialVersionUID = 5071365746916172835L;
	
	public final static String CONNECTION_CLOSED = "HBASE:100,The HBaseConnection is null or closed";
	public final static String TABLE_EXISTS = "HBASE:101,The table is Exists";
	public final static String TABLE_NOT_EXISTS = "HBASE:102,The table is not Exists";
	public final static String TABLE_NAME_NULL = "HBASE:103,tableName is null";
	public final static String FAMILY_NAME_NULL = "HBASE:104,familyName List is null";
	public final static String ROWKEY_NULL = "HBASE:105,The 'rowKey' is null";
	public final static String UPDATE_ROWKEY_ERROR = "HBASE:106,rowKey is not exists";
	public final static String DATA_ERROR = "HBASE:107,The param 'data' is null or date lengh not enough";
	public final static String STARTROW_ERROR = "HBASE:108,If endkey is not null,the startkey must not be null";
	public final static String POOL_NULL = "HBASE:109,pool is null";
	
	public HBaseException(Exception e) 
	{
		// If e has no message, this exception has a null message too, and getCause stays null.
		super(e.getMessage());
		this.setStackTrace(e.getStackTrace());
	}

	public HBaseException(String message) 
	{
		super(message);
	}

	public HBaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public HBaseException(Throwable cause) {
		super(cause);
	}
}
