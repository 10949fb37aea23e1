package brinorix.frame.cache.factory;

import brinorix.frame.cache.inter.Cache;
import brinorix.frame.cache.inter.CachePool;
import brinorix.frame.cache.mongodb.MongodbCache;
import brinorix.frame.cache.mongodb.MongodbPool;
import brinorix.frame.cache.redis.RedisCache;
import brinorix.frame.cache.redis.RedisPool;

/**
 * cache factory used to create all kinds of cache pools and caches, for example
 * redis and mongodb.
 */
public class CacheFactory {

    /**
     * get the cache of redis, according to the pool you create.
     * 
     * @param pool
     * @return
     */
    public static Cache getRedisCache(CachePool pool) {

	// The pool is not checked here, a redis cache built on a pool of another kind is up to that
	// class to handle.
	return new RedisCache(pool);
    }

    /**
     * get the cache of mongodb, according to the pool you create.
     * 
     * @param pool
     * @return
     */
    public static Cache getMongodbCache(CachePool pool) {

	return new MongodbCache(pool);
    }

    /**
     * get the general pool of redis ,you must init it before use this method.
     * 
     * @return
     */
    public static CachePool getRedisPool() {

	// Each call returns a new, uninitialized pool; init must run before any connection is taken
	// from it.
	return new RedisPool();
    }

    /**
     * get the general pool of mongodb ,you must init it before use this
     * method.
     * 
     * @return
     */
    public static CachePool getMongodbPool() {

	return new MongodbPool();
    }
}
