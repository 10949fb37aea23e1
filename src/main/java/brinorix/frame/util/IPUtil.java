/*
 * Packs an IP address and port into 18 bytes and unpacks them again: 16 address bytes followed by
 * 2 port bytes, with IPv4 stored as an IPv4-mapped IPv6 address. getIp(String) resolves the text,
 * right-aligns its bytes in 16 and, for IPv4, puts 0xff 0xff in front of them. getPort writes the
 * port through ByteUtil. The reverse getIp(byte[]) and getPort(byte[]) need exactly 16 and 2
 * bytes, and getString gives the hex text of the packed form.
 */
package brinorix.frame.util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * <h4>the address of ip:port</h4>
 * <h6>IPV6 string: use original data
 * <h6>IPV4 string: use original data
 * <h6>IPV4 byte[]: use four char to store address,use IPV4MAPPEDIPV6 std[::ffff:203.0.113.10/96]
 * <h6>size of IP:16
 * <h6>size of port:2
 * */
public class IPUtil {
	
	public static String getString(String ip, int port){
		return ByteUtil.byteToHex(getByte(ip, port));
	}
	
	public static byte[] getByte(String ip, int port){
		byte[] addressByte = new byte[18];
		ByteUtil.copyByte(getIp(ip), 0, addressByte, 0, 16);
		ByteUtil.copyByte(getPort(port), 0, addressByte, 16, 2);
		return addressByte;
	}
	
	public static byte[] getIp(String ip){
		if (ip==null||ip.equals("")) {
			return null;
		}
		// A host name is also accepted here, and InetAddress resolves it by name lookup.
		InetAddress inetAddress = getInetAddress(ip);
		if (inetAddress==null) {
			return null;
		}
		
		byte[] data = new byte[16];
		byte[] temp = inetAddress.getAddress();
		
		int start = 16 - temp.length;
		ByteUtil.copyByte(temp, 0, data, start, temp.length);
		if (isIPV4(inetAddress)) {
			start = 16 - temp.length - 2;
			data[start] = (byte) 0xff;
			data[start+1] = (byte) 0xff;
		}
		
		return data;
	}
	
	public static byte[] getPort(int port){
		if (port<0) {
			return null;
		}
		byte[] data = new byte[2];
		ByteUtil.integerToArray(port, data, 0, data.length);
		return data;
	}
	
	public static String getIp(byte[] ip){
		if (ip.length!=16) {
			return null;
		}
		// InetAddress turns a mapped address back into an Inet4Address, so a packed IPv4 address
		// comes back as dotted text.
		InetAddress inetAddress = getInetAddress(ip);
		if (inetAddress==null) {
			return null;
		}
		
		if (isIPV6(inetAddress)) {
			return inetAddress.getHostAddress();
		}else{
			return inetAddress.getHostAddress();
		}
	}
	
	/**
	 * Returns 0 when the array is not 2 bytes long.
	 */
	public static int getPort(byte[] port){
		if (port.length!=2) {
			return 0;
		}
		return (int)ByteUtil.arrayToIntger(false, port, 0, port.length);
	}
	
	public static boolean isIPV6(String ip){
		return isIPV6(getInetAddress(ip));
	}
	
	public static boolean isIPV6(InetAddress address){
		if (address==null) {
			return false;
		}
		if (address instanceof Inet6Address) {
			return true;
		}
		return false;
	}
	public static boolean isIPV4(String ip){
		return isIPV4(getInetAddress(ip));
	}
	
	public static boolean isIPV4(InetAddress address){
		if (address==null) {
			return false;
		}
		if (address instanceof Inet4Address) {
			return true;
		}
		return false;
	}
	
	/**
	 * Resolution errors are printed and give null, which isIPV4 and isIPV6 treat as false.
	 */
	public static InetAddress getInetAddress(String ip){
		InetAddress address = null;
		if (ip==null||ip.equals("")) {
			return address;
		}
		try {
			address = InetAddress.getByName(ip);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}
	
	public static InetAddress getInetAddress(byte[] ip){
		InetAddress address = null;
		if (ip==null||ip.length==0) {
			return address;
		}
		try {
			address = InetAddress.getByAddress(ip);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}
	
	
}
