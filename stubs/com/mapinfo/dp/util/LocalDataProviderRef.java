/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.dp.util;

import com.mapinfo.dp.tab.TABDataProviderHelper;

public class LocalDataProviderRef {
	private final TABDataProviderHelper helper;

	public LocalDataProviderRef(TABDataProviderHelper helper) {
		this.helper = helper;
	}

	public TABDataProviderHelper getHelper() {
		return helper;
	}
}
