/*
 * Runs the cache operations end to end through CacheGroup: a Redis pool on one node, a Redis pool
 * over a host list, a MongoDB pool against an in-memory server, and settings that create must
 * refuse. Each pool's settings sit under "<name>.cache." in one Properties object, and create
 * picks them out by the name it is given. storesAndReads holds the operations both drivers must
 * pass and redisOnly those asked only of Redis; the Redis test needs a running server, while the
 * MongoDB test starts its own.
 */
package brinorix.frame.cache;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.cache.group.CacheGroup;
import brinorix.frame.cache.inter.Cache;
import brinorix.frame.exception.CacheException;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Redis on test.redis.host:test.redis.port (127.0.0.1:6379 by default); MongoDB through
 * mongo-java-server in memory.
 */
public class CacheTest {
	public static final String REDIS_HOST = System.getProperty("test.redis.host", "127.0.0.1");
	public static final String REDIS_PORT = System.getProperty("test.redis.port", "6379");

	private static Properties redis(String name, boolean sharded) {
		Properties props = new Properties();
		props.setProperty(name + ".cache.driver", "Redis");
		if (sharded) {
			// The host list mixes one real host:port with an entry that has no port; the Redis
			// test expects create to accept it, while the list of only bad entries in
			// badDriverOrGroupIsRefused is refused.
			props.setProperty(name + ".cache.group", REDIS_HOST + ":" + REDIS_PORT + ",bad-entry");
		} else {
			props.setProperty(name + ".cache.host", REDIS_HOST);
			props.setProperty(name + ".cache.port", REDIS_PORT);
			// Database 1 is set only for the single-node pool; the host list names no database.
			props.setProperty(name + ".cache.database", "1");
		}
		props.setProperty(name + ".cache.maxActive", "8");
		props.setProperty(name + ".cache.minActiveIdle", "60");
		return props;
	}

	/** The calls that both drivers share: strings, maps, lists, bytes, del and exists. */
	private static void storesAndReads(Cache cache) throws CacheException {
		// A fresh random key on each run keeps values that earlier runs left on a shared server
		// out of these assertions.
		String key = UUID.randomUUID().toString();
		assertNull(cache.getString("Cards", key));
		assertFalse(cache.exists("Cards", key));
		assertTrue(cache.setString("Cards", key, "one"));
		assertTrue(cache.exists("Cards", key));
		assertEquals("one", cache.getString("Cards", key));
		cache.updateString("Cards", key, "two");
		assertEquals("two", cache.getString("Cards", key));
		assertTrue(cache.del("Cards", key));
		assertNull(cache.getString("Cards", key));

		assertTrue(cache.setMap("Maps", key, new JSONObject().put("a", "1").put("b", "2")));
		// updateMap merges rather than replaces: a stays "1", b becomes "3" and c is added.
		assertTrue(cache.updateMap("Maps", key, new JSONObject().put("b", "3").put("c", "4")));
		JSONObject map = cache.getMap("Maps", key);
		assertEquals("1", map.getString("a"));
		assertEquals("3", map.getString("b"));
		assertEquals("4", map.getString("c"));
		// An empty map is refused with false.
		assertFalse(cache.setMap("Maps", key, new JSONObject()));
		assertNull(cache.getMap("Maps", "missing-" + key));

		assertTrue(cache.setList("Lists", key, new JSONArray().put("x").put("y")));
		assertEquals("[\"x\",\"y\"]", cache.getList("Lists", key).toString());
		assertNull(cache.getList("Lists", "missing-" + key));

		byte[] bytes = new byte[] { 0, 1, (byte) 0xFF, 7 };
		assertTrue(cache.setBinary("Bytes", key, bytes));
		assertArrayEquals(bytes, cache.getBinary("Bytes", key));
		cache.updateBinary("Bytes", key, new byte[] { 9 });
		assertArrayEquals(new byte[] { 9 }, cache.getBinary("Bytes", key));
		assertNull(cache.getBinary("Bytes", "missing-" + key));

		// A null value or a null key gives false rather than an exception.
		assertFalse(cache.setString("Cards", key, null));
		assertFalse(cache.setString("Cards", null, "value"));
		// Closes the Cache taken from the pool, so the callers take a new one from getCache for
		// each helper.
		cache.close();
	}

	private static void redisOnly(Cache cache) throws CacheException {
		String key = UUID.randomUUID().toString();
		cache.setList("Lists", key, new JSONArray().put("x"));
		// updateList appends after the existing items, giving x, y, z in that order.
		cache.updateList("Lists", key, new JSONArray().put("y").put("z"));
		assertEquals("[\"x\",\"y\",\"z\"]", cache.getList("Lists", key).toString());
		assertFalse(cache.setList("Lists", key, new JSONArray()));

		cache.setMap("Maps", key, new JSONObject().put("a", "1").put("b", "2"));
		cache.delMap("Maps", key, new JSONArray().put("a"));
		assertEquals("{\"b\":\"2\"}", cache.getMap("Maps", key).toString());

		// The duplicate "a" is stored once, and a set has no order, so the result is checked by
		// size and membership.
		assertTrue(cache.setSet("Sets", key, new JSONArray().put("a").put("b").put("a")));
		cache.updateSet("Sets", key, "c");
		cache.delSet("Sets", key, new JSONArray().put("b"));
		JSONArray set = cache.getSet("Sets", key);
		assertEquals(2, set.length());
		assertTrue(set.toList().contains("a") && set.toList().contains("c"));
		// setSet with one string replaces the whole set: a and c are gone and only "only" is left.
		assertTrue(cache.setSet("Sets", key, "only"));
		assertEquals("[\"only\"]", cache.getSet("Sets", key).toString());
		assertFalse(cache.setSet("Sets", key, ""));
		assertNull(cache.getSet("Sets", "missing-" + key));
	}

	@Test
	void redisSingleNodeAndShardedGroup() throws Exception {
		CacheGroup group = new CacheGroup();
		group.create("one", redis("one", false));
		group.create("shard", redis("shard", true));
		storesAndReads(group.get("one").getCache());
		redisOnly(group.get("one").getCache());
		storesAndReads(group.get("shard").getCache());
		redisOnly(group.get("shard").getCache());
		group.close();
	}

	@Test
	void mongodbCache() throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		// Port 0 lets the system pick a free port, which getLocalAddress then reports for the
		// settings.
		server.bind("127.0.0.1", 0);
		InetSocketAddress address = server.getLocalAddress();
		try {
			Properties props = new Properties();
			props.setProperty("m.cache.driver", "mongodb");
			props.setProperty("m.cache.host", "127.0.0.1");
			props.setProperty("m.cache.port", String.valueOf(address.getPort()));
			props.setProperty("m.cache.database", "cache");
			props.setProperty("m.cache.maxActive", "4");
			// minActiveIdle without maxActiveWait must not break init
			props.setProperty("m.cache.minActiveIdle", "5");
			CacheGroup group = new CacheGroup();
			group.create("m", props);
			Cache cache = group.get("m").getCache();
			storesAndReads(cache);
			// sets are not kept by the mongodb cache
			assertFalse(cache.setSet("Sets", "k", "a"));
			assertNull(cache.getSet("Sets", "k"));
			// close with a name removes just that pool, so get returns null for it afterwards.
			group.close("m");
			assertNull(group.get("m"));
		} finally {
			// In finally, so the server stops even when an assertion above fails.
			server.shutdownNow();
		}
	}

	@Test
	void badDriverOrGroupIsRefused() {
		CacheGroup group = new CacheGroup();
		Properties props = new Properties();
		// Settings with no "<name>.cache.driver" are refused, and so is an unknown driver name
		// below.
		assertThrows(CacheException.class, () -> group.create("none", props));
		props.setProperty("x.cache.driver", "memcache");
		assertThrows(CacheException.class, () -> group.create("x", props));
		props.setProperty("g.cache.driver", "redis");
		props.setProperty("g.cache.group", "no-port,also:bad:entry");
		assertThrows(CacheException.class, () -> group.create("g", props));
		// A refused create registers nothing under that name.
		assertNull(group.get("x"));
	}
}
