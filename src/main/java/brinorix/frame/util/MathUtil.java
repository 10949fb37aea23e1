package brinorix.frame.util;

public class MathUtil {
	private static double pi = Math.PI;
	private static double r = 6371000;
	/**
	 * Metres per degree of arc on a sphere of radius r, about 111195.
	 */
	private static double c = pi * r / 180;

	/**
	 * projects point p onto segment AB
	 * @return {ratio along AB, distance from p to the nearest point, x, y of the nearest point}
	 */
	public static double[] vector(double[] A, double[] B, double[] p) {
		double[] AB = vectorSub(A, B);
		double[] AC = vectorSub(A, p);
		// Dot product divided by the squared length of AB gives the ratio t of the projection
		// along AB. A segment of no length projects every point onto A.
		double r = AB[0] * AC[0] + AB[1] * AC[1];
		double length = distance(A, B, false);
		r = length == 0 ? 0 : r / length;
		double[] data = new double[4];
		data[0] = r;
		if (r == 0) {
			data[1] = distance(A, p);
			data[2] = A[0];
			data[3] = A[1];
			return data;
		}
		if (r == 1) {
			data[1] = distance(B, p);
			data[2] = B[0];
			data[3] = B[1];
			return data;
		}
		// Projections before A or past B are clamped to the nearer end point.
		if (r < 0) {
			data[1] = distance(A, p);
			data[2] = A[0];
			data[3] = A[1];
			return data;
		}
		if (r > 1) {
			data[1] = distance(B, p);
			data[2] = B[0];
			data[3] = B[1];
			return data;
		}
		// Nearest point is A plus t times AB.
		AB[0] = AB[0] * r;
		AB[1] = AB[1] * r;
		AB[0] = AB[0] + A[0];
		AB[1] = AB[1] + A[1];
		data[1] = distance(AB, p);
		data[2] = AB[0];
		data[3] = AB[1];
		return data;
	}

	private static double[] vectorSub(double[] A, double[] B) {
		double[] C = new double[2];
		C[0] = B[0] - A[0];
		C[1] = B[1] - A[1];
		return C;
	}

	private static double[] vectorAdd(double[] A, double[] B) {
		double[] C = new double[2];
		C[0] = B[0] + A[0];
		C[1] = B[1] + A[1];
		return C;
	}

	/**
	 * With sqr false the squared distance is returned, which is what vector needs to divide by.
	 */
	public static double distance(double[] A, double[] B, boolean sqr) {
		double x = A[0] - B[0];
		double y = A[1] - B[1];
		if (sqr) {
			return StrictMath.sqrt(x * x + y * y);
		} else {
			return x * x + y * y;
		}
	}

	/**
	 * @param A latitude and longitude representation
	 * @param B latitude and longitude representation
	 * @return the distance in meters
	 */
	public static double distance(double[] A, double[] B) {
		// Equirectangular approximation: the longitude difference is scaled by the cosine of the
		// mean latitude; points are {longitude, latitude}.
		double x = (B[0] - A[0]) * (c * Math.cos((B[1] + A[1]) / 2 * pi / 180));
		double y = (B[1] - A[1]) * c;
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * the angle from A to B
	 * @return 0~360
	 * */
	public static double angle(double[] a, double[] b) {
		double dx = (b[0] * pi / 180 - a[0] * pi / 180) * r * Math.cos(a[1] * pi / 180);
		double dy = (b[1] * pi / 180 - a[1] * pi / 180) * r;
		double angle = 0.0;
		// atan of |dx/dy| gives the angle from the north-south axis; the branches below move it
		// into its quadrant clockwise from north.
		angle = Math.atan(Math.abs(dx / dy)) * 180 / pi;
		double dLo = b[0] - a[0];
		double dLa = b[1] - a[1];
		if (dLo > 0 && dLa <= 0) {
			angle = (90 - angle) + 90;
		} else if (dLo <= 0 && dLa < 0) {
			angle = angle + 180;
		} else if (dLo < 0 && dLa >= 0) {
			angle = (90 - angle) + 270;
		}
		return angle;
	}

}
