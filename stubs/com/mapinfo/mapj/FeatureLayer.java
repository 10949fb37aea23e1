/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.mapj;

import com.mapinfo.dp.Attribute;
import com.mapinfo.dp.Feature;
import com.mapinfo.dp.FeatureSet;
import com.mapinfo.dp.Geometry;
import com.mapinfo.dp.TableInfo;
import com.mapinfo.unit.LinearUnit;
import com.mapinfo.util.DoublePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class FeatureLayer {
	private final String name;
	private final List<String> columns;
	private final List<String[]> rows = new ArrayList<String[]>();
	private final List<Geometry> geometries = new ArrayList<Geometry>();
	private boolean selectable;
	private boolean enabled;
	private boolean autoLabel;

	FeatureLayer(String name, List<String> lines) {
		this.name = name;
		this.columns = Arrays.asList(lines.get(0).split("\t", -1));
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] fields = line.split("\t", -1);
			String[] pairs = fields[fields.length - 1].split(",");
			DoublePoint[] points = new DoublePoint[pairs.length];
			for (int i = 0; i < pairs.length; i++) {
				String[] xy = pairs[i].trim().split("\\s+");
				points[i] = new DoublePoint(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
			}
			rows.add(Arrays.copyOf(fields, fields.length - 1));
			geometries.add(new Geometry(points));
		}
	}

	String getName() {
		return name;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setAutoLabel(boolean autoLabel) {
		this.autoLabel = autoLabel;
	}

	public TableInfo getTableInfo() {
		return new TableInfo(columns);
	}

	/**
	 * The features whose outline contains the point, in file order.
	 */
	public FeatureSet searchAtPoint(Vector<String> names, DoublePoint point, Object params) {
		List<Feature> found = new ArrayList<Feature>();
		for (int i = 0; i < rows.size(); i++) {
			if (geometries.get(i).contains(point)) {
				found.add(feature(names, i));
			}
		}
		return new FeatureSet(found);
	}

	/**
	 * The features whose bounds centre lies within the radius, in file order.
	 */
	public FeatureSet searchWithinRadius(Vector<String> names, DoublePoint point, double radius, LinearUnit unit,
			Object params) {
		List<Feature> found = new ArrayList<Feature>();
		for (int i = 0; i < rows.size(); i++) {
			if (MapJ.distance(point, geometries.get(i).getBounds().center()) <= unit.toMeters(radius)) {
				found.add(feature(names, i));
			}
		}
		return new FeatureSet(found);
	}

	/**
	 * The row's attributes for the columns named, all columns when none are named.
	 */
	private Feature feature(Vector<String> names, int row) {
		List<String> wanted = names == null || names.isEmpty() ? columns : names;
		Attribute[] attributes = new Attribute[wanted.size()];
		for (int i = 0; i < attributes.length; i++) {
			int column = columns.indexOf(wanted.get(i));
			String[] values = rows.get(row);
			attributes[i] = new Attribute(column >= 0 && column < values.length ? values[column] : "");
		}
		return new Feature(attributes, geometries.get(row));
	}
}
