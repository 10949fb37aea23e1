/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.dp;

public class Feature {
	private final Attribute[] attributes;
	private final Geometry geometry;

	public Feature(Attribute[] attributes, Geometry geometry) {
		this.attributes = attributes;
		this.geometry = geometry;
	}

	public Attribute getAttribute(int index) {
		return attributes[index];
	}

	public int getAttributeCount() {
		return attributes.length;
	}

	public Geometry getGeometry() {
		return geometry;
	}
}
