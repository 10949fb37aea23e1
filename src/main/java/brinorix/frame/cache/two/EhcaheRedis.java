package brinorix.frame.cache.two;

/** 
 * @ClassName: EhcaheRedis 
 * @Description: EhCache、Redis双层缓存
 */
public class EhcaheRedis {
}
