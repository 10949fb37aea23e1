/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.util;

public class DoublePoint {
	public double x;
	public double y;

	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
