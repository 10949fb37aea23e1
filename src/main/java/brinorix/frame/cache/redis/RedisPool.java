/*
 * Builds and holds one Redis connection pool from properties whose keys start with a cache name.
 * The pool is either a single-server pool or, when a group list is given, a sharded pool over
 * several servers. init reads the settings, decrypts the password when configured to, creates the
 * pool and borrows one connection to test it. Callers then borrow with getConnection and hand
 * connections back through closeConnection. close destroys whichever pool exists so init can run
 * again, and getCache passes this pool to the cache factory.
 */
package brinorix.frame.cache.redis;

import brinorix.frame.cache.factory.CacheFactory;
import brinorix.frame.cache.inter.Cache;
import brinorix.frame.cache.inter.CachePool;
import brinorix.frame.exception.CacheException;
import brinorix.frame.security.SecurityUtil;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

/** 
 * @ClassName: RedisPool 
 * @Description: Redis连接池
 */
public class RedisPool implements CachePool {

	/**
	 * At most one of the two pools is set: init fills either this single-server pool or the
	 * sharded one below, never both.
	 */
	private JedisPool pool = null;
	private ShardedJedisPool groupPool = null;

	/**
	 * 初始化连接池 只允许创建一个对象
	 */
	@Override
	public synchronized void init(String name, Properties pro) throws CacheException {

		// A plain or sharded pool already exists, so the rest of the set-up is skipped.
		if (pool != null || groupPool != null)
			return;

		// Stays null unless the test borrow succeeds; the finally block relies on that to decide
		// whether to tear the pools down.
		Object conn = null;
		try {
			// 超时时间
			int timeout = 2000;

			int database = 0;
			String temp = pro.getProperty(name + ".cache.database");
			if (temp != null)
				database = Integer.parseInt(temp);

			// 连接地址
			String host = pro.getProperty(name + ".cache.host");
			String port = pro.getProperty(name + ".cache.port");
			String group = pro.getProperty(name + ".cache.group");

			if (group != null)
				group = group.trim();

			// 用户名密码
			@SuppressWarnings("unused")
			String user = pro.getProperty(name + ".cache.user");
			String password = pro.getProperty(name + ".cache.password");

			if (password == null || password.equals(""))
				password = null;

			String algorithm = pro.getProperty(name + ".cache.algorithm");
			// The stored password is decrypted only when the password, algorithm and key are all
			// non-empty; otherwise it is used as written.
			if (password != null && !password.equals("") && algorithm != null && !algorithm.equals("")) {
				String key = pro.getProperty(name + ".cache.key");
				String png = pro.getProperty(name + ".cache.png");
				if (algorithm != null && !algorithm.equals("") && key != null && !key.equals("")) {
					Key securityKey = SecurityUtil.getKey(png, algorithm, key);

					password = SecurityUtil.decrypt(securityKey, password, algorithm);
				}
			}
			if (password == null || password.equals(""))
				password = null;

			String maxIdle = pro.getProperty(name + ".cache.maxIdle");
			String maxActive = pro.getProperty(name + ".cache.maxActive");
			String maxActiveWait = pro.getProperty(name + ".cache.maxActiveWait");
			String minActiveIdle = pro.getProperty(name + ".cache.minActiveIdle");

			JedisPoolConfig config = new JedisPoolConfig();
			if (maxIdle != null)
				config.setMaxIdle(Integer.parseInt(maxIdle));

			if (maxActive != null)
				config.setMaxActive(Integer.parseInt(maxActive));

			// The wait setting is read in seconds, so 5 gives 5000 ms, and an absent value gives
			// 30000 ms.
			if (maxActiveWait != null)
				config.setMaxWait(Integer.parseInt(maxActiveWait) * 1000);
			else
				config.setMaxWait(30000);

			if (minActiveIdle != null) {
				// The idle setting is also in seconds: 60 makes idle connections evictable after
				// 60000 ms, with eviction runs every 30000 ms.
				config.setTimeBetweenEvictionRunsMillis(Integer.parseInt(minActiveIdle) * 1000 / 2);
				config.setMinEvictableIdleTimeMillis(Integer.parseInt(minActiveIdle) * 1000);
			}

			if (group != null && !group.equals("")) {
				List<JedisShardInfo> list = new ArrayList<JedisShardInfo>();
				// Entries are comma-separated host:port pairs such as "h1:6379,h2:6380"; an entry
				// without exactly one colon is skipped, and if none remain init fails.
				String[] split = group.split(",");
				for (int i = 0; i < split.length; i++) {
					String[] ipport = split[i].split(":");
					if (ipport == null || ipport.length != 2)
						continue;
					JedisShardInfo info = new JedisShardInfo(ipport[0], Integer.parseInt(ipport[1]), timeout);
					info.setPassword(password);
					list.add(info);
				}

				if (list.size() <= 0)
					throw new CacheException("cache group is null");

				groupPool = new ShardedJedisPool(config, list);
			} else
				pool = new JedisPool(config, host, Integer.parseInt(port), timeout, password, database);

			// 测试连接是否正常
			conn = getConnection();
		} catch (Exception e) {
			throw new CacheException(e);
		} finally {
			try {
				// The test connection is returned even when set-up fails, and errors while
				// returning it are ignored so they cannot hide the original exception. Without one
				// the pools are closed and dropped, so a later init starts again.
				closeConnection(conn);
				if (conn == null)
					close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 关闭连接池
	 */
	@Override
	public void close() throws CacheException {
		// Both are dropped, so a later init builds new pools.
		if (pool != null) {
			pool.destroy();
			pool = null;
		}
		if (groupPool != null) {
			groupPool.destroy();
			groupPool = null;
		}
	}

	/**
	 * 关闭redis连接
	 */
	@Override
	public void closeConnection(Object conn) throws CacheException {
		if (conn == null)
			return;
		// A connection goes back only to the pool matching its type; if that pool is already
		// closed, the connection is left as it is.
		if (conn instanceof Jedis) {
			if (pool != null) {
				pool.returnResource((Jedis) conn);
			}
		} else if (conn instanceof ShardedJedis) {
			if (groupPool != null) {
				groupPool.returnResource((ShardedJedis) conn);
			}
		}
	}

	/**
	 * 获取redis连接
	 */
	@Override
	public Object getConnection() throws CacheException {
		// The single-server pool is checked first; before init or after close there is no pool and
		// null is returned.
		if (pool != null) {
			return pool.getResource();
		} else if (groupPool != null) {
			return groupPool.getResource();
		} else {
			return null;
		}
	}

	/**
	 * 获取缓存操作对象
	 * 
	 * @see {@linkplain CachePool#getCache()}
	 */
	@Override
	public Cache getCache() {
		return CacheFactory.getRedisCache(this);
	}

}
