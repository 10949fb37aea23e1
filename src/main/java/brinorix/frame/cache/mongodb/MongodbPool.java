package brinorix.frame.cache.mongodb;

import brinorix.frame.cache.factory.CacheFactory;
import brinorix.frame.cache.inter.Cache;
import brinorix.frame.cache.inter.CachePool;
import brinorix.frame.exception.CacheException;
import brinorix.frame.security.SecurityUtil;

import com.mongodb.DB;
import com.mongodb.Mongo;
import com.mongodb.MongoOptions;
import com.mongodb.ServerAddress;

import java.security.Key;
import java.util.Properties;

/**
 * this is a pool of connect with mongodb. it will have a general pool of
 * connection. it will create connection when you need to get it by the
 * configuration of you special configuration.
 */
public class MongodbPool implements CachePool {

    private String dbname = null;
    private Mongo pool = null;

    /**
     * initialize the mongodb connection pool from the properties of the given
     * name.
     * 
     * @param name
     * @param pro
     * @throws CacheException
     */
    @Override
    public synchronized void init(String name, Properties pro)
	    throws CacheException {

	DB conn = null;

	try {

	    String host = pro.getProperty(name + ".cache.host");
	    String port = pro.getProperty(name + ".cache.port");
	    String database = pro.getProperty(name + ".cache.database");
	    String user = pro.getProperty(name + ".cache.user");
	    String password = pro.getProperty(name + ".cache.password");
	    // An empty password is treated as no password, which skips decryption below.
	    if (password == null || password.equals("")) {
		password = null;
	    }

	    String algorithm = pro.getProperty(name + ".cache.algorithm");
	    if (password != null && !password.equals("")) {
		if (algorithm != null && !algorithm.equals("")) {

		    String key = pro.getProperty(name + ".cache.key");
		    String png = pro.getProperty(name + ".cache.png");
		    // Decryption needs both an algorithm and a key; with either missing the password is
		    // used as written.
		    if (algorithm != null && !algorithm.equals("") && key != null
			    && !key.equals("")) {

			Key securityKey = SecurityUtil
				.getKey(png, algorithm, key);
			password = SecurityUtil.decrypt(securityKey, password,
				algorithm);
		    }
		}
	    }

	    String maxIdle = pro.getProperty(name + ".cache.maxIdle");
	    String maxActive = pro.getProperty(name + ".cache.maxActive");
	    String maxActiveWait = pro.getProperty(name + ".cache.maxActiveWait");
	    String minActiveIdle = pro.getProperty(name + ".cache.minActiveIdle");

	    // mongodb connection parameter
	    dbname = database;
	    MongoOptions config = new MongoOptions();
	    config.autoConnectRetry = false;
	    // Default connect timeout of 10 seconds, used when maxActiveWait is not set.
	    config.connectTimeout = 10 * 1000;

	    if (maxIdle != null) {
		// threads allowed to block for a connection, as a multiplier.
		config.threadsAllowedToBlockForConnectionMultiplier = Integer
			.parseInt(maxIdle);
	    }
	    if (maxActive != null) {
		// set the max connection number per host.
		config.connectionsPerHost = Integer.parseInt(maxActive);
	    }
	    if (maxActiveWait != null) {
		// set the connect timeout in seconds.
		config.connectTimeout = Integer.parseInt(maxActiveWait) * 1000;
	    }
	    if (minActiveIdle != null) {
		// set the max time of task waiting for the connection.
		config.maxWaitTime = Integer.parseInt(minActiveIdle) * 1000;
	    }

	    // to initialize and connect
	    pool = new Mongo(new ServerAddress(host, Integer.parseInt(port)),
		    config);
	    // One database handle is taken so the connection settings are exercised during init; a
	    // user and password sign it in, and the driver then signs in each connection.
	    conn = getConnection();
	    if (user != null && !user.equals("") && password != null
		    && !conn.authenticate(user, password.toCharArray())) {
		throw new CacheException("mongodb authenticate failed: " + user);
	    }

	} catch (Exception e) {
	    throw new CacheException(e);
	} finally {

	    // give up
	    if (conn != null && pool != null) {
		try {
		    conn.requestDone();
		} catch (Exception e) {
		}
	    }
	}
    }

    /**
     * close the mongodb connection pool.
     * 
     * @throws CacheException
     */
    @Override
    public void close() throws CacheException {

	if (pool == null) {
	    return;
	}

	// release all the connections of the pool.
	pool.close();
    }

    /**
     * return back the connection you are not using it.
     * 
     * @param conn
     * @throws CacheException
     */
    @Override
    public void closeConnection(Object conn) throws CacheException {
	if (conn == null || pool == null) {
	    return;
	}

	// Only a DB handle is released; any other object is ignored.
	if (conn instanceof DB) {
	    ((DB) conn).requestDone();
	}
    }

    /**
     * get the database of the mongodb pool, or null if the pool is not
     * initialized.
     * 
     * @return
     */
    @Override
    public DB getConnection() throws CacheException {

	DB db = null;

	if (pool == null) {
	    return db;
	}

	// Every connection is the same configured database; requestStart binds it to the calling
	// thread until requestDone.
	db = pool.getDB(dbname);
	db.requestStart();

	return db;
    }

    /**
     * according to the connection pool of mongodb, get the object related to
     * the mongodb cache.
     * 
     * @return
     */
    @Override
    public Cache getCache() {

	return CacheFactory.getMongodbCache(this);
    }
}
