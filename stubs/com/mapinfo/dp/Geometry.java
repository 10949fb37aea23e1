/*
 * Stand-in for the MapXtreme for Java map engine, which no registry serves: only the members that
 * brinorix.frame.map.mapinfo.MapInfoMap calls, working on a plain text layer file (see Layers).
 */
package com.mapinfo.dp;

import com.mapinfo.util.DoublePoint;
import com.mapinfo.util.DoubleRect;

/**
 * An outline of points; one point is a point feature, more are a closed region.
 */
public class Geometry {
	private final DoublePoint[] points;

	public Geometry(DoublePoint[] points) {
		this.points = points;
	}

	public DoubleRect getBounds() {
		DoubleRect rect = new DoubleRect(points[0].x, points[0].y, points[0].x, points[0].y);
		for (DoublePoint p : points) {
			rect.xmin = Math.min(rect.xmin, p.x);
			rect.ymin = Math.min(rect.ymin, p.y);
			rect.xmax = Math.max(rect.xmax, p.x);
			rect.ymax = Math.max(rect.ymax, p.y);
		}
		return rect;
	}

	/**
	 * Ray casting over the outline's edges; a point feature contains only its own position.
	 */
	public boolean contains(DoublePoint point) {
		if (points.length == 1) {
			return points[0].x == point.x && points[0].y == point.y;
		}
		boolean inside = false;
		for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
			DoublePoint a = points[i];
			DoublePoint b = points[j];
			if ((a.y > point.y) != (b.y > point.y)
					&& point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}
}
