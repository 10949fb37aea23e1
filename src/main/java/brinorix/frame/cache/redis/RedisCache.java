/*
 * Stores and reads strings, hashes, lists, sets and raw bytes in Redis through a RedisPool, each
 * call under the key made from the lowercased table name, a hyphen and the key. Every method
 * follows the same path: return null or false when the pool or key is missing, borrow a
 * connection, build the key, run the command on either a Jedis or a ShardedJedis connection, and
 * hand the connection back in a finally block. Any exception thrown inside that block, including a
 * NullPointerException from a null table name, is rethrown wrapped in a CacheException. No
 * connection is kept between calls, so the methods can be called in any order.
 */
package brinorix.frame.cache.redis;

import brinorix.frame.cache.inter.Cache;
import brinorix.frame.cache.inter.CachePool;
import brinorix.frame.exception.CacheException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ShardedJedis;

/**
 * Redis缓存
 * 
 *
 */
public class RedisCache implements Cache {
	/**
	 * Stays null when the constructor receives anything other than a RedisPool, and then every
	 * read returns null and every write returns false without touching Redis.
	 */
	private RedisPool pool = null;

	public RedisCache(CachePool pool) {
		if (pool != null && pool instanceof RedisPool) {
			this.pool = (RedisPool) pool;
		}
	}

	/**
	 * Does nothing, because each method already returns its own connection to the pool before it
	 * finishes.
	 */
	@Override
	public void close() throws CacheException {
	}

	@Override
	public String getString(String table, String key) throws CacheException {
		// A null table is not checked here; it fails later inside the try block and surfaces as a
		// CacheException.
		if (pool == null || key == null) {
			return null;
		}
		Object conn = null;
		String value = null;
		try {
			conn = pool.getConnection();
			// This return also runs the finally block, so closeConnection is called with null
			// here.
			if(conn == null) {
				return null;
			}
			// For example table "User" and key "42" give the Redis key "user-42"; only the table
			// part is lowercased, so keys "A" and "a" stay distinct.
			String id = table.toLowerCase() + "-" + key;
			// A connection of any other type matches neither branch, leaving value null as if the
			// key were absent.
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				value = jedis.get(id);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				value = jedis.get(id);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			// Runs on every exit path, including the early returns above, so the borrowed
			// connection is always released.
			pool.closeConnection(conn);
		}
		return value;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public JSONObject getMap(String table, String key) throws CacheException {
		if (pool == null || key == null) {
			return null;
		}
		Object conn = null;
		JSONObject obj = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return null;
			}
			// Shares its key space with the string and list methods, so a hash read on a key that
			// holds another type makes Redis report a wrong-type error, which arrives as a
			// CacheException.
			String id = table.toLowerCase() + "-" + key;
			Map<String, String> map = null;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				map = jedis.hgetAll(id);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				map = jedis.hgetAll(id);
			}
			if(map != null) {
				Set set = map.entrySet();
				Iterator iter = set.iterator();
				// A missing key gives an empty map from HGETALL, so obj is only created when at
				// least one field exists and the caller gets null rather than an empty object.
				if (iter.hasNext()) {
					obj = new JSONObject();
				}
				while(iter.hasNext()){
					Map.Entry entry = (Map.Entry) iter.next();
					obj.put((String)entry.getKey(), (String)entry.getValue());
				}
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return obj;
	}

	@Override
	public JSONArray getList(String table, String key) throws CacheException {
		if (pool == null || key == null) {
			return null;
		}
		Object conn = null;
		JSONArray obj = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return null;
			}
			String id = table.toLowerCase() + "-" + key;
			List<String> list = null;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// The range 0 to -1 asks Redis for the whole list, since -1 counts from the tail.
				list = jedis.lrange(id, 0, -1);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				list = jedis.lrange(id, 0, -1);
			}
			// An empty or missing list returns null, not an empty JSONArray, matching getMap.
			if(list != null && list.size() > 0) {
				obj = new JSONArray();
				for(int i = 0; i < list.size(); i++) {
					obj.put(list.get(i));
				}
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return obj;
	}
	
	@Override
	public JSONArray getSet(String table, String key) throws CacheException {
		if (pool == null || key == null) {
			return null;
		}
		Object conn = null;
		JSONArray obj = null; 
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return null;
			}
			String id = table.toLowerCase() + "-" + key;
			Set<String> set = null;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis)conn;
				// SMEMBERS returns the members in no defined order, so the JSONArray order can
				// differ between calls.
				set = jedis.smembers(id);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				set = jedis.smembers(id);
			}
			// A missing key yields null rather than an empty array.
			if(set != null && set.size() > 0) {
				obj = new JSONArray();
				Iterator<String> it = set.iterator();
				while(it.hasNext()) {
					obj.put(it.next());
				}
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return obj;
	}
	
	@Override
	public byte[] getBinary(String table,String key) throws CacheException{
		if (key == null || pool == null) {
			return null;
		}
		Object conn = null;
		byte[] value = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return null;
			}
			String id = table.toLowerCase() + "-" + key;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// The key is turned into bytes with the platform default charset, so it addresses
				// the same Redis key as the string methods only while that charset encodes the
				// table and key text the same way.
				value = jedis.get(id.getBytes());
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				value = jedis.get(id.getBytes());
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return value;
	}

	@Override
	public boolean setString(String table, String key, String value) throws CacheException {
		// Returns true after the write even when the connection is neither Jedis nor ShardedJedis,
		// since no branch reports failure.
		if (value == null || key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// SET overwrites whatever the key held before, of any type.
				jedis.set(id, value);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.set(id, value);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}

	@Override
	public boolean setMap(String table,String key, JSONObject value) throws CacheException {
		if (value == null || key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			Iterator<String> it = value.keys();
			// An object with no fields returns false and leaves any existing hash untouched,
			// because Redis cannot store an empty hash.
			if (!it.hasNext()) {
				return false;
			}
			String k = null;
			String v = null;
			Map<String, String> map = new HashMap<String, String>();
			while (it.hasNext()) {
				k = (String)it.next();
				// Every value is read back through getString, so the stored hash holds only string
				// values.
				v = value.getString(k);
				map.put(k, v);
			}
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// The old key is deleted first so fields absent from value do not survive; compare
				// updateMap, which keeps them.
				jedis.del(id);
				jedis.hmset(id, map);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.del(id);
				jedis.hmset(id, map);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}

	@Override
	public boolean setList(String table,String key, JSONArray value) throws CacheException {
		// An empty array returns false before connecting, so setList cannot be used to clear a
		// list; del does that.
		if (value == null || value.length() < 1 || key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			String[] items = new String[value.length()];
			for (int i = 0; i < value.length(); i++) {
				// Each element is stored as its toString text, so [1, "a"] becomes the list items
				// "1" and "a".
				items[i] = value.get(i).toString();
			}
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				jedis.del(id);
				// RPUSH appends in array order after the delete, so the stored list matches the
				// JSONArray index for index.
				jedis.rpush(id, items);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.del(id);
				jedis.rpush(id, items);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}
	
	@Override
	public boolean setSet(String table,String key, String value) throws CacheException {
		if (value == null || value.length() < 1 || key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				jedis.del(id);
				// Replaces the whole set with this single member.
				jedis.sadd(id, value);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.del(id);
				jedis.sadd(id, value);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}

	@Override
	public boolean setSet(String table,String key, JSONArray value) throws CacheException {
		if (value == null || value.length() < 1 || key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			String[] items = new String[value.length()];
			for (int i = 0; i < value.length(); i++) {
				items[i] = value.get(i).toString();
			}
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				jedis.del(id);
				// Duplicate texts collapse, so ["x", "x", 1] stores two members, "x" and "1".
				jedis.sadd(id, items);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.del(id);
				jedis.sadd(id, items);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}
	
	@Override
	public boolean setBinary(String table,String key,byte[] value) throws CacheException{
		// Unlike the other setters the value itself is not checked, only the key and pool.
		if (key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// Deletes by the string key and then writes by the byte form of the same key,
				// clearing any earlier value of another type before the binary SET.
				jedis.del(id);
				jedis.set(id.getBytes(), value);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.del(id);
				jedis.set(id.getBytes(), value);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}

	/**
	 * Behaves exactly like setString: SET creates the key when missing and overwrites it
	 * otherwise.
	 */
	@Override
	public boolean updateString(String table,String key, String value) throws CacheException {
		if (value == null || key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				jedis.set(id, value);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.set(id, value);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}

	@Override
	public boolean updateMap(String table,String key, JSONObject value) throws CacheException {
		if (value == null || key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			Iterator<String> it = value.keys();
			if (!it.hasNext()) {
				return false;
			}
			String k = null;
			String v = null;
			Map<String, String> map = new HashMap<String, String>();
			while (it.hasNext()) {
				k = (String) it.next();
				v = value.getString(k);
				map.put(k, v);
			}
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// No delete precedes HMSET, so fields in value are added or replaced while other
				// fields already in the hash are kept.
				jedis.hmset(id, map);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.hmset(id, map);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}

	@Override
	public boolean updateList(String table,String key, JSONArray value) throws CacheException {
		// Unlike setList, an empty array is not rejected here.
		if (value == null || key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			String[] items = new String[value.length()];
			for (int i = 0; i < value.length(); i++) {
				items[i] = value.get(i).toString();
			}
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// Appends the items to the tail of any existing list instead of replacing it.
				jedis.rpush(id, items);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.rpush(id, items);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}
	
	@Override
	public boolean updateSet(String table, String key, String value) throws CacheException {
		if (value == null || key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// Adds one member to the existing set; adding a member already present leaves the
				// set unchanged.
				jedis.sadd(id, value);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.sadd(id, value);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}

	@Override
	public boolean delSet(String table, String key, JSONArray value) throws CacheException {
		if (value == null || key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			String[] items = new String[value.length()];
			for (int i = 0; i < value.length(); i++) {
				items[i] = value.get(i).toString();
			}
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// Removes each listed member; members not in the set are ignored by SREM.
				jedis.srem(id, items);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.srem(id, items);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}
	
	/**
	 * Same steps as setBinary: the old key is deleted, then the bytes are written.
	 */
	@Override
	public boolean updateBinary(String table,String key,byte[] value) throws CacheException{
		if (key == null || pool == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				jedis.del(id);
				jedis.set(id.getBytes(), value);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.del(id);
				jedis.set(id.getBytes(), value);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}

	@Override
	public boolean delMap(String table,String key, JSONArray field) throws CacheException {
		if (pool == null || key == null || field == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			String[] items = new String[field.length()];
			for (int i = 0; i < field.length(); i++) {
				items[i] = field.get(i).toString();
			}
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// Removes the named hash fields and leaves the rest; field names are compared as
				// the toString text of each array element.
				jedis.hdel(id, items);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.hdel(id, items);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}

	@Override
	public boolean del(String table,String key) throws CacheException {
		if (pool == null || key == null) {
			return false;
		}
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// DEL removes the key whatever type it holds, so this clears strings, hashes,
				// lists, sets and binary values alike.
				jedis.del(id);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				jedis.del(id);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return true;
	}

	@Override
	public boolean exists(String table,String key) throws CacheException {
		if (key == null || pool == null) {
			return false;
		}
		// Stays false when the connection is neither Jedis nor ShardedJedis, so an unknown
		// connection type reads as a missing key.
		boolean flag = false;
		Object conn = null;
		try {
			conn = pool.getConnection();
			if(conn == null) {
				return false;
			}
			String id = table.toLowerCase() + "-" + key;
			if(conn instanceof Jedis) {
				Jedis jedis = (Jedis) conn;
				// True only when the built key exists, for any value type; table "User" and key
				// "42" test "user-42".
				flag =  jedis.exists(id);
			}else if(conn instanceof ShardedJedis) {
				ShardedJedis jedis = (ShardedJedis)conn;
				flag =  jedis.exists(id);
			}
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			pool.closeConnection(conn);
		}
		return flag;
	}
}
