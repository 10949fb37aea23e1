package brinorix.frame.cache.inter;

import brinorix.frame.exception.CacheException;

import java.util.Properties;

/**
 * connection pool root for cache interface.
 */
public interface CachePool {

    /**
     * initialize the cache connection pool from the properties of the given
     * name.
     * 
     * @param name
     * @param pro
     * @throws CacheException
     */
    void init(String name, Properties pro) throws CacheException;

    /**
     * close the cache connection pool.
     * 
     * @throws CacheException
     */
    void close() throws CacheException;

    /**
     * get a connection from the cache connection pool.
     * 
     * @return
     */
    Object getConnection() throws CacheException;

    /**
     * return back the connection you are not using it.
     * 
     * @param conn
     * @throws CacheException
     */
    void closeConnection(Object conn) throws CacheException;

    /**
     * according to the connection pool, get the object related to the cache.
     * 
     * @return
     */
    Cache getCache();
}
