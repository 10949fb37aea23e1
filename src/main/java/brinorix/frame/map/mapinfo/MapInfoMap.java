/*
 * Adapts the MapJ mapping library to the Map interface. init creates one MapJ engine held in a
 * field, addLayer loads table files from disk into it as named layers, and the two searches query
 * a named layer and copy the matching row's attributes into a String array. Every other method
 * returns early, or returns null, while no engine exists, so init must run first. close empties
 * the layer list but keeps the engine, so layers can be added again afterwards.
 */
package brinorix.frame.map.mapinfo;

import brinorix.frame.exception.MapException;
import brinorix.frame.map.inter.Map;

import com.mapinfo.dp.Feature;
import com.mapinfo.dp.FeatureSet;
import com.mapinfo.dp.Geometry;
import com.mapinfo.dp.TableInfo;
import com.mapinfo.dp.tab.TABDataProviderHelper;
import com.mapinfo.dp.tab.TABTableDescHelper;
import com.mapinfo.dp.util.LocalDataProviderRef;
import com.mapinfo.mapj.FeatureLayer;
import com.mapinfo.mapj.Layers;
import com.mapinfo.mapj.MapJ;
import com.mapinfo.unit.LinearUnit;
import com.mapinfo.util.DoublePoint;

import java.io.File;
import java.util.Vector;

public class MapInfoMap implements Map {

	private MapJ mapj = null;

	
	public void init() throws MapException {
		try {
			mapj = new MapJ();

			mapj.setZoom(2000.0);
		} catch (Exception e) {
			// Reset so that later calls see no engine and return early instead of using a
			// half-built one.
			mapj = null;
			throw new MapException(e);
		}
	}

	public void close() throws MapException {
		if (mapj != null) {
			mapj.getLayers().removeAll();
		}
	}

	public void addLayer(String layerName, String layerAddress) throws MapException {
		try {
			File file = new File(layerAddress);

			// Checked before the engine test, so a missing file fails even when init has not run;
			// the MapException thrown here is caught below and wrapped in another MapException.
			if (!file.exists()) {
				throw new MapException("File does not exist,"+"Address is "+layerAddress);
			}
			if (mapj == null) {
				return;
			} else {
				Layers layers = mapj.getLayers();

				// The table is looked up by its file name inside the parent directory of
				// layerAddress.
				TABTableDescHelper tabTable = new TABTableDescHelper(file.getName());
				TABDataProviderHelper tabData = new TABDataProviderHelper(file.getParent());
				LocalDataProviderRef localData = new LocalDataProviderRef(tabData);
				// Index 0 puts the new layer at the top of the layer list; it is then fetched back
				// by the same name.
				layers.insertLayer(localData, tabTable, 0, layerName);

				FeatureLayer layer = (FeatureLayer) layers.get(layerName);

				layer.setSelectable(false); // 设置图层是否可选中
				layer.setEnabled(false); // 设置图层是否可用
				layer.setAutoLabel(false); // 设置图层是否可以显示标签
				
				
				// A search at point (0, 0) right after insertion makes a layer that cannot be
				// queried fail inside addLayer, wrapped as a MapException.
				searchAtPoint(layerName, 0, 0);
			}
		} catch (Exception e) {
			throw new MapException(e);
		}
	}

	public void removerLayer(String layerName) throws MapException {
		try {
			if (mapj == null) {
				return;
			} else {
				Layers layers = mapj.getLayers();

				layers.remove(layerName);
			}
		} catch (Exception e) {
			throw new MapException(e);
		}
	}

	public String[] searchAtPoint(String layerName, double x, double y) throws MapException {
		String [] data = null;
		FeatureSet featureSet = null;

		try {
			if (mapj == null) {
				return data;
			} else {
				FeatureLayer layer = (FeatureLayer) mapj.getLayers().get(layerName);
				
					
				if (layer == null) {

					return data;
				} else {
					DoublePoint db = new DoublePoint(x,y);
					
					Feature feature = null;
					Vector<String> vector = getTable(layer);
					
					featureSet = layer.searchAtPoint(vector, db, null);
					
					if (featureSet == null) {
						return data;
					} else {
						while (true) {
							feature = featureSet.getNextFeature();
							
							if (feature == null) {
								break;
							} else {
								// Features whose first attribute is empty are skipped; the first
								// other one has all its attributes copied in column order and ends
								// the loop.
								if(feature.getAttribute(0).getString().equals("")){
									continue;
								}else{
									data = new String[feature.getAttributeCount()];
									
									for (int i=0; i < data.length; i++) {
										data[i] = feature.getAttribute(i).getString();
									}
								}
								
								break;
							}
						}
						
						// A row that throws leaves the set to the catch below, which disposes it.
						featureSet.dispose();
						// Cleared so the catch block cannot dispose the same set twice.
						featureSet = null;
					}
				}
			}
		} catch (Exception e) {	
			if (featureSet != null) {
				featureSet.dispose();
			}
			throw new MapException(e);
		}
		
		return data;
	}

	public String[] searchWithinRadius(String layerName, double x, double y, double radius,
			double stopDis) throws MapException {
		String [] data = null;
		FeatureSet featureSet = null;

		try {
			if (mapj == null) {
				return data;
			} else {
				FeatureLayer layer = (FeatureLayer) mapj.getLayers().get(layerName);

				if (layer == null) {
					return data;
				} else {
					DoublePoint db = new DoublePoint(x,y);
					Vector<String> vector = getTable(layer);
					Feature feature = null;
					// Zero marks that no feature has been kept yet.
					long old_distance = 0;
					long distance = 0;

					featureSet = layer.searchWithinRadius(vector, db, radius, LinearUnit.meter, null);
					if (featureSet == null) {
						return data;
					} else {
						while (true) {
							feature = featureSet.getNextFeature();
							if (feature == null) {
								break;
							} else {
									Geometry geometry = feature.getGeometry();
									
									// Distance from the search point to the centre of the
									// feature's bounding box, truncated to a whole number by the
									// cast.
									distance = (long)mapj.cartesianDistance(db, geometry.getBounds().center());
									
									// Keeps the nearest feature so far; e.g. with stopDis 100 and
									// distances 500, 300, 80 the kept row changes three times and
									// the loop breaks at 80, returning the attributes plus "80" as
									// the last element. Only a new nearest feature is tested
									// against stopDis.
									if (old_distance == 0 || old_distance > distance) {
										old_distance = distance;
										
										data = new String[feature.getAttributeCount()+1];
										
										for (int i=0; i < data.length-1; i++) {
											data[i] = feature.getAttribute(i).getString();
										}
										
										data[data.length-1] = String.valueOf(distance);
										
										if (distance <= stopDis) {
											break;
										}
									}
							}
						}
						
						featureSet.dispose();
						featureSet = null;
					}
				}
			}
		} catch (Exception e) {
			if (featureSet != null) {
				featureSet.dispose();
			}
			throw new MapException(e);
		}
		
		return data;
	}
	
	/**
	 * Names every column of the layer's table so the searches return all columns, attribute i
	 * matching column i; with no table info, null is returned and passed to the search as is.
	 */
	private Vector<String> getTable(FeatureLayer layer) throws Exception {
		TableInfo tableInfo = layer.getTableInfo();
		
		if (tableInfo == null) {
			return null;
		} else {
			int size = tableInfo.getColumnCount();
			Vector<String>vector = new Vector<String>();
			
			for (int i=0; i < size; i++) {
				vector.addElement(tableInfo.getColumnName(i));
			}
			
			return vector;
		}
	}
}
