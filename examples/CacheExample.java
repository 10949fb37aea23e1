import brinorix.frame.cache.inter.Cache;
import brinorix.frame.file.FileManager;
import brinorix.frame.share.ShareResource;
import java.util.Properties;

/**
 * Reads a properties file, starts ShareResource with its log and language, creates the Redis cache
 * pool through initCachePool, then writes a value and prints what it reads back.
 */
public class CacheExample {
	public static void main(String[] args) throws Exception {
		// With no argument the properties come from examples/example.properties, relative to the
		// working directory.
		Properties props = FileManager.getProperties(args.length > 0 ? args[0] : "examples/example.properties");
		ShareResource share = new ShareResource();
		share.init(props);
		share.initCachePool(props);
		Cache cache = share.getCachePool("redis").getCache();
		String text = share.getLanguage(share.getDefaultLanguage()).getForm("security", "comm_init", "value");
		cache.setString("example", "greeting", text);
		share.log(share.getDefaultLog(), 1, "wrote example-greeting");
		System.out.println("read: " + cache.getString("example", "greeting"));
		// The cache pool is closed before ShareResource, the reverse of the order in which they
		// were opened.
		share.closeCachePool();
		share.close();
	}
}
