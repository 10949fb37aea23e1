package brinorix.frame.cache.group;

import brinorix.frame.cache.factory.CacheFactory;
import brinorix.frame.cache.inter.CachePool;
import brinorix.frame.exception.CacheException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * cache management platform, you can use this platform to manage all connect
 * pool, use the instance method.
 */
public class CacheGroup {

    private Map<String, CachePool> group = null;

    public CacheGroup() {
	group = new HashMap<String, CachePool>();
    }

    // give up the connects
    private void close(CachePool pool) throws CacheException {

	if (pool == null) {
	    return;
	}

	try {
	    pool.close();
	} catch (CacheException e) {
	    throw e;
	} catch (Exception e) {
	    throw new CacheException(e);
	}
    }

    /**
     * according to the property Object to create the connection pool of this
     * cache, using the redis or mongodb driver.
     * 
     * @param properties
     * @throws CacheException
     */
    public void create(String name, Properties properties)
	    throws CacheException {

	if (group == null) {
	    return;
	}

	CachePool pool = null;

	try {

	    String driver = properties.getProperty(name + ".cache.driver");
	    // The driver name is matched case-insensitively, so "Redis" and "REDIS" both select the
	    // redis pool.
	    if (driver != null && "redis".equals(driver.toLowerCase())) {
		pool = CacheFactory.getRedisPool();
		pool.init(name, properties);
	    } else if (driver != null
		    && "mongodb".equals(driver.toLowerCase())) {
		pool = CacheFactory.getMongodbPool();
		pool.init(name, properties);
	    } else {
		// A missing or unknown driver fails the whole create, and nothing is added to the group.
		throw new CacheException("driver is null");
	    }
	    // A pool is stored only after init succeeds; an existing pool under the same name is
	    // replaced without being closed.
	    group.put(name, pool);

	} catch (CacheException e) {
	    // A pool whose init failed is closed here so no half-open connections are left behind.
	    close(pool);
	    throw e;
	} catch (Exception e) {
	    close(pool);
	    throw new CacheException(e);
	}
    }

    /**
     * close the connection pool of this cache, and remove the name of it from
     * the map.
     * 
     * @param name
     * @throws CacheException
     */
    public void close(String name) throws CacheException {

	if (group == null || name == null) {
	    return;
	}

	try {
	    CachePool pool = group.remove(name);
	    close(pool);
	} catch (CacheException e) {
	    throw e;
	} catch (Exception e) {
	    throw new CacheException(e);
	}
    }

    /**
     * close every pool of the group; errors are printed and the remaining
     * pools are still closed. the entries stay in the group.
     */
    public void close() {

	if (group == null) {
	    return;
	}

	Iterator<Map.Entry<String, CachePool>> iter = group.entrySet().iterator();
	while (iter.hasNext()) {

	    try {
		Map.Entry<String, CachePool> entry = iter.next();
		CachePool pool = entry.getValue();
		if (pool == null) {
		    continue;
		}
		close(pool);
	    } catch (CacheException e) {
		e.printStackTrace();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * get the connection pool according to the name and return it;
     * 
     * @param name
     * @return
     */
    public CachePool get(String name) {

	if (group == null) {
	    return null;
	}

	if (name == null) {
	    // A null name is looked up as the empty string, so a pool created under "" is returned for
	    // null.
	    name = "";
	}

	return group.get(name);
    }
}
