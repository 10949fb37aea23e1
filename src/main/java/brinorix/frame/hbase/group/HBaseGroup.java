/*
 * Keeps named HBase pools in a map: create builds and initializes one, get looks it up, and the
 * close methods shut pools down. Each name is both the map key and the prefix of the property keys
 * that pool reads.
 */
package brinorix.frame.hbase.group;

import brinorix.frame.exception.HBaseException;
import brinorix.frame.hbase.factory.HBaseFactory;
import brinorix.frame.hbase.inter.HBasePool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 连接Hbase的连接池集
 */
public class HBaseGroup {	
	
	private Map<String,HBasePool> group = null;
	
	public HBaseGroup() {
		group = new HashMap<String,HBasePool>();
	}
	
	private void close(HBasePool pool) throws HBaseException{
		if(pool == null)return;
		// HBaseException passes through unchanged and anything else is wrapped, so callers see one
		// exception type.
		try{
			pool.close();
		}catch(HBaseException e){
			throw e;
		}catch(Exception e){
			throw new HBaseException(e);
		}		
	}
	
	//创建一个Hbase池
	public void create(String name,Properties properties) throws HBaseException{
		if(group == null)return;
		HBasePool pool = null;
		try{
			pool = HBaseFactory.getHBasePool();
			// The pool is stored only after init succeeds, and put replaces any pool already held
			// under the same name.
			pool.init(name,properties);
			group.put(name, pool);
		}catch(HBaseException e){
			throw e;
		}catch(Exception e){
			close(pool);
			throw new HBaseException(e);
		}		
	}
	
	//关闭一个Hbase池
	public void close(String name) throws HBaseException{
		if(group == null || name == null)return;
		try{
			// Removing first means a pool that fails to close is still gone from the map.
			HBasePool pool = group.remove(name);
			close(pool);
		}catch(HBaseException e){
			throw e;
		}catch(Exception e){
			throw new HBaseException(e);
		}		
	}
	
	//关闭所有的Hbase池
	public void close(){
		if(group == null)return;
		Set<Map.Entry<String,HBasePool>> set = group.entrySet();
		Iterator<Map.Entry<String,HBasePool>> iter = set.iterator();
		// A failure on one pool is printed and the loop goes on, so the remaining pools still get
		// closed; entries stay in the map.
		while(iter.hasNext()){
			try{
				Map.Entry<String,HBasePool> entry = iter.next();
				HBasePool pool = entry.getValue();
				if(pool == null)continue;
				close(pool);
			}catch(HBaseException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public HBasePool get(String name){
		if(group == null)return null;
		return group.get(name);
	}
}
