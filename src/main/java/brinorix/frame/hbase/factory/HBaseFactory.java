/*
 * Returns a new HbasePoolImpl on every call, which the caller must init.
 */
package brinorix.frame.hbase.factory;

import brinorix.frame.hbase.db.HbasePoolImpl;
import brinorix.frame.hbase.inter.HBasePool;

public class HBaseFactory {
	
	public static HBasePool getHBasePool(){
		return new HbasePoolImpl();
	}

}
