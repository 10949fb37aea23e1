package brinorix.frame.map.inter;

import brinorix.frame.exception.MapException;

/**
 * 操作地图信息的接口。
 * Map is interface to operate the map information. 
 */
public interface  Map {

	/**
	 * 初始化地图信息。 
	 * Init the map infomation .
	 * @throws MapException
	 */
	void init() throws MapException ; // 初始化

	/**
	 * 关闭地图信息（释放系统资源）。
	 * Close the map informaiton and release the system's resource . 
	 * @throws MapException
	 */
	void close() throws MapException ; // 关闭

	/**
	 * 地图中添加一个图层。
	 * Add a map layer.
	 * @param layerName 图层的名称。
	 * @param layerAddress 图层地址。
	 * @throws MapException
	 */
	void addLayer(String layerName, String layerAddress) throws MapException; // 添加图层

	/**
	 * 删除地图中的一个图层。
	 * Remove a map layer. 
	 * @param layerName 图层名称。
	 * @throws MapException
	 */
	void removerLayer(String layerName) throws MapException; // 删除图层
	/**
	 * 在图层中通过经纬度搜索一条匹配的地图结果，返回第一条首个属性不为空的结果，如果查询不到，则返回null。
	 * Search in a map layer by latitude and longitude, and return the first matching row whose first attribute is not empty;
	 * if search nothing, return null.
	 * @param layerName 图层的名称。
	 * @param x 经度。
	 * @param y 纬度。
	 * @return 一条查询结果。
	 * @throws MapException
	 */
	String [] searchAtPoint(String layerName, double x, double y) throws MapException; // 查询一点的位置
	/**
	 * 在某一范围内查找最近的结果。
	 * Search the results on the map layer in a radius.
	 * @param layerName 图层名称。
	 * @param x 经度。
	 * @param y 纬度。
	 * @param radius 查询的范围，也表示最大查询半径。
	 * @param stopDis 找到距离不大于该值的结果后停止查询。
	 * @return 搜索结果，最后一个元素为距离。
	 * @throws MapException
	 */
	String [] searchWithinRadius(String layerName, double x, double y, double radius, double stopDis) throws MapException; // 查询半径内的点
}
