/*
 * Converts vehicle track points to and from a compact binary packet, and filters out points where
 * the heading barely turns. A packet holds a version byte, a point-count byte and a 12-byte header
 * with the last point's time in epoch seconds and a base longitude and latitude, then 14-byte
 * records of per-point offsets. parse dispatches on the version byte to the version 1 or 2
 * decoder, while zip writes only version 1. The two decoders differ in how heading, speed and the
 * x/y/z values are packed.
 */
package brinorix.frame.compress.basic;

import brinorix.frame.compress.inter.Compress;
import brinorix.frame.compress.object.CompressData;
import brinorix.frame.util.TimeUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆轨迹数据压缩转换
 *
 */
public class BasicCompress implements Compress {
	// 手机移动轨迹转向角度
	private static final double GHIS_ANGLE = 10F;

	@Override
	public List<CompressData> parse(byte[] data) throws Exception {
		if (data == null || data.length == 0)
			return null;

		ByteBuffer buffer = ByteBuffer.wrap(data);
		// The version is read unsigned; any value other than 1 or 2 yields null.
		int ver = buffer.get() & 0xFF;
		if (ver == data.length)
			return null;
		if (ver == 0x01)
			return parse_V1(buffer);
		else if (ver == 0x02)
			return parse_V2(buffer);
		else
			return null;
	}

	/**
	 * 解析带XYZ数据
	 * 
	 * @param buffer
	 * @return
	 * @throws Exception
	 */
	private List<CompressData> parse_V1(ByteBuffer buffer) throws Exception {

		int verSize = 1;
		int realSize = 1;
		int curSize = 12;
		int offSize = 14;

		List<CompressData> list = new ArrayList<CompressData>();

		try {
			buffer.rewind();
			int dataLen = buffer.limit();

			buffer.get();
			int dataSize = buffer.get() & 0xFF;

			// The record count comes from the length, not the count byte: a 44-byte packet gives
			// (44 - 1 - 12 - 1) / 14 = 2 records, and the count byte is clamped to that.
			int gps_off_num = (dataLen - verSize - curSize - realSize) / offSize;

			if (dataSize > gps_off_num)
				dataSize = gps_off_num;

			long cur_time = buffer.getInt();
			// The header time belongs to the last point, so the first of n points is n - 1 seconds
			// earlier; header 1000 with 3 points gives 998, 999 and 1000.
			cur_time = cur_time - dataSize + 1;
			int cur_Longitude = buffer.getInt();
			int cur_latitude = buffer.getInt();

			for (int i = 0; i < gps_off_num; i++) {
				CompressData gps = new CompressData();

				String ts = "";
				// Records beyond the clamped count are still added, as CompressData objects with
				// no fields set.
				if (i < dataSize) {
					int long_off = buffer.getShort();
					int lat_off = buffer.getShort();
					short high = buffer.getShort();
					int dire = buffer.get();
					// 0x7F marks an unknown heading and is kept as is; other values are in
					// 3-degree steps, so 40 becomes 120.
					if (dire != 0x7F) {
						dire = dire * 3;
					}

					short speed = (short) (buffer.get() & 0xff);
					int meter = buffer.get() & 0xff;

					int turn = buffer.getShort();

					// Each axis byte is signed and counts steps of 0.02 unless it is 0x7F, so 50
					// decodes to 1.0.
					double x = buffer.get();
					if (x != 0x7F) {
						x = x * 2;
						x = x / 100;
					}

					double y = buffer.get();
					if (y != 0x7F) {
						y = y * 2;
						y = y / 100;
					}

					double z = buffer.get();
					if (z != 0x7F) {
						z = z * 2;
						z = z / 100;
					}

					double lon = 32767;
					double lat = 32767;

					// A pair of 32767 offsets means no position: longitude and latitude stay
					// 32767, and speed, height and heading are zeroed.
					if ((long_off == 32767) && (lat_off == 32767)) {
						speed = 0;
						high = 0;
						dire = 0;
					} else {
						lon = lonlat2Double(cur_Longitude + long_off);
						lat = lonlat2Double(cur_latitude + lat_off);
					}

					ts = TimeUtil.changeTimeInMillis(((cur_time + i)) * 1000L, "yyyy-MM-dd HH:mm:ss", null);

					gps.setLongitude(lon);
					gps.setLatitude(lat);
					gps.setTime(ts);
					gps.setSpeed(speed);
					gps.setMeter(meter);
					gps.setHigh(high);
					gps.setDirection(dire);
					gps.setTurn(turn);
					gps.setX(x);
					gps.setY(y);
					gps.setZ(z);
				}

				list.add(gps);
			}

			return list;
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 解析带XYZ数据
	 * 
	 * @param buffer
	 * @return
	 * @throws Exception
	 */
	private List<CompressData> parse_V2(ByteBuffer buffer) throws Exception {

		int verSize = 1;
		int realSize = 1;
		int curSize = 12;
		int offSize = 14;

		List<CompressData> list = new ArrayList<CompressData>();

		try {
			buffer.rewind();
			int dataLen = buffer.limit();

			buffer.get();
			int dataSize = buffer.get() & 0xFF;

			int gps_off_num = (dataLen - verSize - curSize - realSize) / offSize;

			if (dataSize > gps_off_num)
				dataSize = gps_off_num;

			long cur_time = buffer.getInt();
			cur_time = cur_time - dataSize + 1;
			int cur_Longitude = buffer.getInt();
			int cur_latitude = buffer.getInt();

			for (int i = 0; i < gps_off_num; i++) {
				CompressData gps = new CompressData();

				String ts = "";
				if (i < dataSize) {
					int long_off = buffer.getShort();
					int lat_off = buffer.getShort();
					byte[] ds = new byte[3];
					buffer.get(ds);
					// The three bytes form a 24-bit value with the heading in the top 12 bits and
					// the speed in the low 12, each in tenths unless all ones; 1234 becomes 123.4.
					int d = byte3ToInt(ds);
					double dire = d >> 12;
					if (dire != 0xFFF){
						dire = Math.round(dire) / 10F ; 
					}
					
					double speed = d & 0xFFF;
					if (speed != 0xFFF){
						speed = Math.round(speed) / 10F ;
					}
					
					int meter = buffer.get() & 0xff;
					int turn = buffer.getShort();
					
					double xf= 0;
					double yf= 0;
					double zf = 0;
					
					// Three 9-bit magnitudes each have a sign bit after them (x magnitude in bits
					// 0-8 and sign in bit 9, y in 10-19, z in 20-29), and bits 30-31 pick the
					// scale. After the shifts xyz is always 0 to 3, so one branch below always
					// matches.
					long xyz = buffer.getInt() & 0xFFFFFFFFL;
					long x = xyz & 0x1FF;
					xyz = xyz >> 9;
					if ((xyz & 1) == 1){
						x = -x;
					}
					xyz = xyz >> 1;
					
					long y = xyz & 0x1FF;
					xyz = xyz >> 9;
					if ((xyz & 1) == 1){
						y = -y;
					}
					xyz = xyz >> 1;
					
					long z = xyz & 0x1FF;
					xyz = xyz >> 9;
					if ((xyz & 1) == 1){
						z = -z;
					}
					xyz = xyz >> 1;
					if(xyz == 0x0){
						xf = x * 0.003906;
						yf = y * 0.003906;
						zf = z * 0.003906;
					}else if (xyz == 0x1) {
						xf = x * 0.007813;
						yf = y * 0.007813;
						zf = z * 0.007813;
					}else if (xyz == 0x2) {
						xf = x * 0.015625;
						yf = y * 0.015625;
						zf = z * 0.015625;
					}else if (xyz == 0x3) {
						xf = x * 0.03125;
						yf = y * 0.03125;
						zf = z * 0.03125;
					}
					// Each value is cut, not rounded, to four decimals: a magnitude of 256 at
					// scale 0 gives 0.999936, kept as 0.9999.
					xf = Math.floor(xf*10000)/10000;
					yf = Math.floor(yf*10000)/10000;
					zf = Math.floor(zf*10000)/10000;


					double lon = 32767;
					double lat = 32767;

					if ((long_off == 32767) && (lat_off == 32767)) {
						speed = 0;
						dire = 0;
					} else {
						// Longitude is divided by 1e6 and latitude by 1e7; version 2 decodes the
						// two coordinates with different scales.
						// Rounded as double: the int sum would pick Math.round(float) and lose digits.
						lon = Math.round((double) (cur_Longitude + long_off)) / 1000000.0; // 四舍五入
						lat = Math.round((double) (cur_latitude + lat_off)) / 10000000.0;
					}

					ts = TimeUtil.changeTimeInMillis(((cur_time + i)) * 1000L, "yyyy-MM-dd HH:mm:ss", null);

					gps.setLongitude(lon);
					gps.setLatitude(lat);
					gps.setTime(ts);
					gps.setSpeed(speed);
					gps.setMeter(meter);
					gps.setDirection(dire);
					gps.setTurn(turn);
					gps.setX(xf);
					gps.setY(yf);
					gps.setZ(zf);
				}

				list.add(gps);
			}

			return list;
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public byte[] zip(List<CompressData> list, int version) throws Exception {
		if (version == 0x01) {
			return zip_V1(list, version);
		}
		return null;
	}

	/**
	 * 输出输出包含XYZ数据
	 * 
	 * @param list
	 * @param version
	 * @return
	 * @throws Exception
	 */
	private byte[] zip_V1(List<CompressData> list, int version) throws Exception {

		if (list == null || list.size() <= 0) {
			return null;
		}

		int verSize = 1;
		int realSize = 1;
		int curSize = 12;
		int offSize = 14;

		// Each point takes 14 bytes after the 14-byte prefix, so 3 points need 56 bytes.
		int size = verSize + realSize + curSize + list.size() * offSize;

		byte[] b = null;
		try {

			ByteBuffer buff = ByteBuffer.allocate(size);
			buff.put((byte) version);
			// The count is written as a single byte and read back unsigned, so up to 255 points.
			buff.put((byte) list.size());

			// 最后一个点的时间距1970年的秒数
			int cur_time = (int) (TimeUtil.changeTimeInMillis(list.get(list.size() - 1).getTime(), "yyyy-MM-dd HH:mm:ss",
					null) / 1000);
			buff.putInt(cur_time);

			// The base position starts as a placeholder and is overwritten at byte offsets 6 and
			// 10 (after version, count and time) by the first point that has a position; if no
			// point has one, the placeholder stays.
			int cur_lon = 0x7FFFFFFF;
			int cur_lat = 0x7FFFFFFF;

			buff.putInt(cur_lon);
			buff.putInt(cur_lat);

			short lon = 0;
			short lat = 0;

			for (int i = 0; i < list.size(); i++) {
				CompressData gps = list.get(i);

				short speed = (short) gps.getSpeed();
				short meter = (short) gps.getMeter();
				short high = (short) gps.getHigh();

				// Heading is stored in 3-degree steps and axes in 0.02 steps, the inverse of the
				// version 1 decoder, with 0x7F passed through as the unknown marker.
				byte dire = 0x7F;
				if (gps.getDirection() != 0x7F)
					dire = (byte) (gps.getDirection() / 3F);

				// 拐角
				short turn = (short) gps.getTurn();

				byte x = 0x7F;
				if (gps.getX() != 0x7F)
					x = (byte) Math.round(gps.getX() / 2F * 100F);

				byte y = 0x7F;
				if (gps.getY() != 0x7F)
					y = (byte) Math.round(gps.getY() / 2F * 100F);

				byte z = 0x7F;
				if (gps.getZ() != 0x7F)
					z = (byte) Math.round(gps.getZ() / 2F * 100F);

				// A point without a position, or one whose offset from the base does not fit
				// between -32766 and 32766 units, is written as the 32767 pair that the decoder
				// reads as no position.
				if ((gps.getLongitude() == 32767) || (gps.getLatitude() == 32767)) {
					lon = 32767;
					lat = 32767;
				} else {
					if (cur_lon == 0x7FFFFFFF) {
						cur_lon = lonlat2Int(gps.getLongitude());
						cur_lat = lonlat2Int(gps.getLatitude());

						buff.putInt(6, cur_lon);
						buff.putInt(10, cur_lat);

						lon = 0;
						lat = 0;
					} else {
						int longitude = lonlat2Int(gps.getLongitude()) - cur_lon;
						int latitude = lonlat2Int(gps.getLatitude()) - cur_lat;

						if (longitude < 32767 && longitude > -32767 && latitude < 32767 && latitude > -32767) {
							lon = (short) longitude;
							lat = (short) latitude;
						} else {
							lon = 32767;
							lat = 32767;
						}
					}
				}

				buff.putShort(lon);
				buff.putShort(lat);
				buff.putShort(high);
				buff.put(dire);
				buff.put((byte) speed);
				buff.put((byte) meter);
				buff.putShort(turn);
				buff.put(x);
				buff.put(y);
				buff.put(z);
			}

			b = new byte[buff.position()];
			buff.rewind();
			buff.get(b);

			return b;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 压缩数据过滤
	 */
	@Override
	public List<CompressData> handle(List<CompressData> list) throws Exception {

		// Fewer than three points give null; the first and last points are never returned.
		if (list == null || list.size() < 3)
			return null;

		CompressData data = list.get(0);
		double tdire = data.getDirection();
		double tlon = data.getLongitude();

		List<CompressData> l = new ArrayList<CompressData>();

		for (int i = 1; i < list.size() - 1; i++) {
			CompressData temp = list.get(i);
			// A point is checked only when it and the previous point both have a longitude and the
			// two differ. The turn is measured against the last kept heading, so 20 to 35 gives 15
			// and is kept, while 355 to 5 gives 350 and is not.
			if ((tlon != 32767) && (temp.getLongitude() != 32767) && (tlon != temp.getLongitude())) {
				double t = Math.abs(tdire - temp.getDirection());
				if (t > GHIS_ANGLE && t < 350F) { // 方向变化大于10度
					l.add(temp);
					tdire = temp.getDirection();
				}
			}

			// The previous longitude advances on every point, kept or not.
			tlon = temp.getLongitude();
		}

		return l;
	}

	/**
	 * 将经纬度转换为Int
	 * 
	 * @param lonlat
	 * @return
	 */
	private static int lonlat2Int(double lonlat) {
		// Scales to 1e-5 units and truncates toward zero, so 116.123456 gives 11612345.
		return (int) (lonlat * 100000);
	}

	/**
	 * 将经纬度转换为Double
	 * 
	 * @param lonlat
	 * @return
	 */
	private static double lonlat2Double(int lonlat) {
		// Converts back from 1e-5 units and rounds to six decimals, so 11630000 gives 116.3.
		return Math.round((lonlat / 100000.0) * 1000000.0) / 1000000.0;
	}
	/**
	 * 	将三字节转化为整型
	 * @param bytes
	 * @return
	 */
	private static int byte3ToInt(byte[] bytes){
		int b0 = bytes[0] & 0xff;
        int b1 = bytes[1] & 0xff;
        int b2 = bytes[2] & 0xff;
        // Big-endian and unsigned, so the result is 0 to 16777215.
        return (b0 << 16) | (b1 << 8) | b2;
	}

}
