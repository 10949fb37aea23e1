/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.mapj;

import com.mapinfo.dp.tab.TABTableDescHelper;
import com.mapinfo.dp.util.LocalDataProviderRef;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A layer file is UTF-8 text: the first line holds the column names separated by tabs; each further
 * line is one feature, its column values separated by tabs and then one more field, the outline as
 * "x y" pairs (longitude latitude) separated by commas.
 */
public class Layers {
	private final List<FeatureLayer> list = new ArrayList<FeatureLayer>();

	public FeatureLayer insertLayer(LocalDataProviderRef ref, TABTableDescHelper desc, int position, String name)
			throws Exception {
		File file = new File(ref.getHelper().getFolder(), desc.getFile());
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		if (lines.isEmpty()) {
			throw new Exception("Layer file has no column line: " + file);
		}
		FeatureLayer layer = new FeatureLayer(name, lines);
		remove(name);
		list.add(Math.min(position, list.size()), layer);
		return layer;
	}

	public FeatureLayer get(String name) {
		for (FeatureLayer layer : list) {
			if (layer.getName().equals(name)) {
				return layer;
			}
		}
		return null;
	}

	public void remove(String name) {
		list.remove(get(name));
	}

	public void removeAll() {
		list.clear();
	}
}
