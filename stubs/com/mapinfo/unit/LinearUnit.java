/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.unit;

public class LinearUnit {
	public static final LinearUnit meter = new LinearUnit(1.0);

	/** meters in one unit */
	private final double meters;

	private LinearUnit(double meters) {
		this.meters = meters;
	}

	public double toMeters(double value) {
		return value * meters;
	}
}
