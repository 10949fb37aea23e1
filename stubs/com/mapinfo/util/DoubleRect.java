/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.util;

public class DoubleRect {
	public double xmin;
	public double ymin;
	public double xmax;
	public double ymax;

	public DoubleRect(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}

	public DoublePoint center() {
		return new DoublePoint((xmin + xmax) / 2, (ymin + ymax) / 2);
	}
}
