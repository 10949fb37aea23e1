package brinorix.frame.cache.inter;

import brinorix.frame.exception.CacheException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this is the definition of the cache interface. all the cache
 * implementations will implement this interface.
 */
public interface Cache {

    /**
     * give up the using resource of the cache.
     * 
     * @throws CacheException
     */
    void close() throws CacheException;

    /**
     * get the object among the according to the table name and the unique key
     * of it, if not, the null value will return. the table name and the key
     * will not be null.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    String getString(String table, String key) throws CacheException;

    /**
     * according to the table and key, the map of it will return. The table and
     * key cannot be null value. if its value is null then the null value will
     * be returned.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    JSONObject getMap(String table, String key) throws CacheException;

    /**
     * according to the table and key, the set of it will return. The table and
     * key cannot be null value. if its value is null then the null value will
     * be returned.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    JSONArray getSet(String table, String key) throws CacheException;

    /**
     * get the list of the related key of the table by now. if the related one
     * cannot find, then the null value will return.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    JSONArray getList(String table, String key) throws CacheException;

    /**
     * get the object of binary by now. the table name and the key will not be
     * null.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    byte[] getBinary(String table, String key) throws CacheException;

    /**
     * set the value of object in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    boolean setString(String table, String key, String value)
	    throws CacheException;

    /**
     * set the map value in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @throws CacheException
     */
    boolean setMap(String table, String key, JSONObject value)
	    throws CacheException;

    /**
     * set the list value in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @throws CacheException
     */
    boolean setList(String table, String key, JSONArray value)
	    throws CacheException;

    /**
     * set a special value of the set in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    boolean setSet(String table, String key, String value) throws CacheException;

    /**
     * set the set of the table in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    boolean setSet(String table, String key, JSONArray value)
	    throws CacheException;

    /**
     * set the object of binary at key of table in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    boolean setBinary(String table, String key, byte[] value)
	    throws CacheException;

    /**
     * update value by the table key;
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    boolean updateString(String table, String key, String value)
	    throws CacheException;

    /**
     * update the map of the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    boolean updateMap(String table, String key, JSONObject value)
	    throws CacheException;

    /**
     * remove the given fields from the map.
     * 
     * @param table
     * @param key
     * @param field
     * @return
     * @throws CacheException
     */
    boolean delMap(String table, String key, JSONArray field)
	    throws CacheException;

    /**
     * update the list value by table key;
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    boolean updateList(String table, String key, JSONArray value)
	    throws CacheException;

    /**
     * add the String-Set to remove each duplicate data.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    boolean updateSet(String table, String key, String value)
	    throws CacheException;

    /**
     * remove the given values from the set of the table key.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    boolean delSet(String table, String key, JSONArray value)
	    throws CacheException;

    /**
     * set the object of binary at key of table in the cache.
     * 
     * @param table
     * @param key
     * @param value
     * @return
     * @throws CacheException
     */
    boolean updateBinary(String table, String key, byte[] value)
	    throws CacheException;

    /**
     * delete the key by the table and key.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    boolean del(String table, String key) throws CacheException;

    /**
     * exist the value of the table key.
     * 
     * @param table
     * @param key
     * @return
     * @throws CacheException
     */
    boolean exists(String table, String key) throws CacheException;
}
