package brinorix.frame.map.factory;

import brinorix.frame.map.inter.Map;
import brinorix.frame.map.mapinfo.MapInfoMap;

/**
 * 获取地图信息操作方法的工厂类。 
 * MapFactory is the factory class to from the object for opereted map information
 */
public class MapFactory {

	/**
	 * 获取地图信息的实例化对象。
	 * @return 返回地图信息的实例化对象。
	 */
    public static Map getMapInfoMap() {
		// Each call builds a new instance that holds no map until init() is called on it.
		return new MapInfoMap();
	}
}
