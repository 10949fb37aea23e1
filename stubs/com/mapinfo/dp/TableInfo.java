/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.dp;

import java.util.List;

public class TableInfo {
	private final List<String> columns;

	public TableInfo(List<String> columns) {
		this.columns = columns;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnName(int index) {
		return columns.get(index);
	}
}
