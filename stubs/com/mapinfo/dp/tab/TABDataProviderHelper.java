/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.dp.tab;

public class TABDataProviderHelper {
	private final String folder;

	public TABDataProviderHelper(String folder) {
		this.folder = folder;
	}

	public String getFolder() {
		return folder;
	}
}
