/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.mapj;

import com.mapinfo.util.DoublePoint;

public class MapJ {
	/** mean earth radius in meters */
	private static final double EARTH_RADIUS = 6371008.8;

	private final Layers layers = new Layers();
	private double zoom;

	public void setZoom(double zoom) {
		this.zoom = zoom;
	}

	public Layers getLayers() {
		return layers;
	}

	/**
	 * Great-circle distance in meters between two longitude/latitude points.
	 */
	public double cartesianDistance(DoublePoint a, DoublePoint b) {
		return distance(a, b);
	}

	static double distance(DoublePoint a, DoublePoint b) {
		double lat1 = Math.toRadians(a.y);
		double lat2 = Math.toRadians(b.y);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.x - a.x);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
