/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.dp;

public class Attribute {
	private final String value;

	public Attribute(String value) {
		this.value = value;
	}

	public String getString() {
		return value;
	}
}
