/*
 * Checks the basic Compress against known data: points built by point go through zip and parse and
 * must come back with their fields, a version 2 record is laid out byte by byte and parsed, and
 * handle is given a run of directions to see which points it keeps. Inputs that zip or parse
 * cannot handle are expected to give null rather than throw.
 */
package brinorix.frame.compress;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.compress.factory.CompressFactory;
import brinorix.frame.compress.inter.Compress;
import brinorix.frame.compress.object.CompressData;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

public class CompressTest {
	private final Compress compress = CompressFactory.getBasicCompress();

	/**
	 * Only position, time and direction vary; the other fields are the same in every point, so
	 * they can be compared after a round trip. Time comes from a count of seconds: 125 gives
	 * "2026-12-12 10:02:05".
	 */
	private static CompressData point(double lon, double lat, int second, double direction) {
		CompressData data = new CompressData();
		data.setLongitude(lon);
		data.setLatitude(lat);
		data.setTime(String.format("2026-12-12 10:%02d:%02d", second / 60, second % 60));
		data.setSpeed(60);
		data.setDirection(direction);
		data.setMeter(3);
		data.setHigh(45);
		data.setTurn(-12);
		data.setX(0.5);
		data.setY(-0.24);
		data.setZ(0x7F);
		return data;
	}

	@Test
	void version1RoundTrip() throws Exception {
		List<CompressData> list = new ArrayList<CompressData>();
		list.add(point(116.5, 39.25, 0, 90));
		list.add(point(116.5078125, 39.2578125, 1, 93));
		list.add(point(32767, 32767, 2, 96));
		byte[] data = compress.zip(list, 1);
		// 56 bytes: two single bytes and a 12-byte block, then 14 bytes for each of the three
		// points.
		assertEquals(1 + 1 + 12 + 3 * 14, data.length);

		List<CompressData> back = compress.parse(data);
		assertEquals(3, back.size());
		CompressData second = back.get(1);
		assertEquals(116.50781, second.getLongitude(), 1e-5);
		assertEquals(39.25781, second.getLatitude(), 1e-5);
		assertEquals("2026-12-12 10:00:01", second.getTime());
		assertEquals(60, second.getSpeed(), 0);
		assertEquals(93, second.getDirection(), 0);
		assertEquals(3, second.getMeter());
		assertEquals(45, second.getHigh());
		assertEquals(-12, second.getTurn());
		assertEquals(0.5, second.getX(), 1e-9);
		assertEquals(-0.24, second.getY(), 1e-9);
		assertEquals(0x7F, second.getZ(), 0);
		CompressData lost = back.get(2);
		// The no-position point keeps 32767 and its time but comes back with speed 0, not the 60
		// that was written.
		assertEquals(32767, lost.getLongitude(), 0);
		assertEquals(0, lost.getSpeed(), 0);
		assertEquals("2026-12-12 10:00:02", lost.getTime());

		// Version 2 cannot be written, and an empty list, empty bytes or an unknown version byte
		// such as 9 each give null.
		assertNull(compress.zip(list, 2));
		assertNull(compress.zip(new ArrayList<CompressData>(), 1));
		assertNull(compress.parse(new byte[0]));
		assertNull(compress.parse(new byte[] { 9, 0, 0 }));
	}

	@Test
	void longTracksKeepEveryPoint() throws Exception {
		List<CompressData> list = new ArrayList<CompressData>();
		// 200 points running over three minutes; the last, i = 199, must come back at "10:03:19"
		// with longitude 116.5 + 199/1024, about 116.6943.
		for (int i = 0; i < 200; i++) {
			list.add(point(116.5 + i / 1024.0, 39.25, i, 90));
		}
		List<CompressData> back = compress.parse(compress.zip(list, 1));
		assertEquals(200, back.size());
		assertEquals(116.5 + 199 / 1024.0, back.get(199).getLongitude(), 1e-5);
		assertEquals("2026-12-12 10:03:19", back.get(199).getTime());
	}

	@Test
	void version2Bytes() throws Exception {
		// 28 bytes for one point: the same 1 + 1 + 12 header as version 1, then one 14-byte point.
		ByteBuffer buffer = ByteBuffer.allocate(1 + 1 + 12 + 14);
		buffer.put((byte) 2).put((byte) 1);
		buffer.putInt(1797000000).putInt(116000000).putInt(399000000);
		buffer.putShort((short) 100).putShort((short) 200);
		// Written as three bytes from the top down; the assertions read 905 as direction 90.5 and
		// 123, in the low 12 bits, as speed 12.3.
		int speedDirection = (905 << 12) | 123;
		buffer.put((byte) (speedDirection >> 16)).put((byte) (speedDirection >> 8)).put((byte) speedDirection);
		buffer.put((byte) 7).putShort((short) -5);
		// scale 2 (1/64) sets the top bit
		buffer.putInt((2 << 30) | 64 | (32 << 10) | (1 << 19));
		// By the assertions, in the int written above 64 comes back as x 1.0 and 32 shifted by 10
		// with bit 19 set as y -0.5, both in steps of 1/64; z has no bits set and reads 0.
		List<CompressData> back = compress.parse(buffer.array());
		assertEquals(1, back.size());
		CompressData data = back.get(0);
		assertEquals(116.0001, data.getLongitude(), 1e-9);
		assertEquals(39.90002, data.getLatitude(), 1e-9);
		assertEquals(90.5, data.getDirection(), 1e-4);
		assertEquals(12.3, data.getSpeed(), 1e-4);
		assertEquals(7, data.getMeter());
		assertEquals(-5, data.getTurn());
		assertEquals(1.0, data.getX(), 1e-9);
		assertEquals(-0.5, data.getY(), 1e-9);
		assertEquals(0, data.getZ(), 1e-9);
	}

	@Test
	void turnFilterKeepsOnlyRealTurns() throws Exception {
		List<CompressData> list = new ArrayList<CompressData>();
		list.add(point(116.0, 39, 0, 0));
		list.add(point(116.1, 39, 1, 5));
		list.add(point(116.2, 39, 2, 40));
		list.add(point(32767, 32767, 3, 120));
		list.add(point(116.4, 39, 4, 200));
		list.add(point(116.5, 39, 5, 355));
		list.add(point(116.6, 39, 6, 0));
		// Of the seven directions 0, 5, 40, 120, 200, 355, 0 only 40 and 355 are kept; the
		// no-position point at 120 is not among them.
		List<CompressData> kept = compress.handle(list);
		assertEquals(2, kept.size());
		assertEquals(40, kept.get(0).getDirection(), 0);
		assertEquals(355, kept.get(1).getDirection(), 0);
		// A two-point list gives null rather than an empty list.
		assertNull(compress.handle(list.subList(0, 2)));
	}
}
