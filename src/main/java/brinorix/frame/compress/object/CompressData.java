/*
 * Holds the values of one track point as plain fields with getters and setters and no checks of
 * its own; CompressTest builds lists of these for Compress.zip and handle and reads them back from
 * Compress.parse.
 */
package brinorix.frame.compress.object;

/**
 * One track point; 32767 as longitude or latitude marks a point with no position.
 */
public class CompressData {
	private double longitude;
	private double latitude;
	/**
	 * Kept as text; the round trips in CompressTest write and read it as "yyyy-MM-dd HH:mm:ss",
	 * for example "2026-12-12 10:00:01".
	 */
	private String time;
	private double speed;
	private double direction;
	private int meter;
	private int high;
	/**
	 * May be negative; CompressTest writes -12 and expects -12 back after a round trip.
	 */
	private int turn;
	private double x;
	private double y;
	private double z;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getDirection() {
		return direction;
	}

	public void setDirection(double direction) {
		this.direction = direction;
	}

	public int getMeter() {
		return meter;
	}

	public void setMeter(int meter) {
		this.meter = meter;
	}

	public int getHigh() {
		return high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}
}
