/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.dp;

import java.util.Iterator;
import java.util.List;

public class FeatureSet {
	private Iterator<Feature> iterator;

	public FeatureSet(List<Feature> features) {
		this.iterator = features.iterator();
	}

	/**
	 * The next feature, or null past the last one or after dispose.
	 */
	public Feature getNextFeature() {
		return iterator != null && iterator.hasNext() ? iterator.next() : null;
	}

	public void dispose() {
		iterator = null;
	}
}
