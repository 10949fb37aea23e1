/*
 * Makes random UUID strings in three lengths, optionally placed before or after a given string.
 * append changes nothing if either string is null.
 */
package brinorix.frame.util;

import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

public class UUIDUtil {

	private static String append(String str,String append,boolean prefix){
		if(str!=null&&append!=null){
			if(prefix){
				str=append+str;
			}else{
				str=str+append;
			}
		}
		return str;
	}
	
	public static String get22(String append,boolean prefix){
		String str="";
		UUID uuid=UUID.randomUUID();
		long mb=uuid.getMostSignificantBits();
		long lb=uuid.getLeastSignificantBits();
		byte[]buffer=new byte[16];
		// Writes both halves big-endian, so buffer holds the UUID's 16 bytes in order.
		for(int i=0;i<8;i++){
			buffer[i]=(byte)(mb >>>8*(7-i));
			buffer[i+8]=(byte)(lb >>>8*(7-i));
		}
		// 16 bytes are 128 bits, which URL-safe Base64 without padding writes as 22 characters.
		str=Base64.encodeBase64URLSafeString(buffer);
		return append(str,append,prefix);
	}

	public static String get32(String append,boolean prefix){
		String str="";
		UUID uuid=UUID.randomUUID();
		long mb=uuid.getMostSignificantBits();
		long lb=uuid.getLeastSignificantBits();
		byte[]buffer=new byte[16];
		for(int i=0;i<8;i++){
			buffer[i]=(byte)(mb >>>8*(7-i));
			buffer[i+8]=(byte)(lb >>>8*(7-i));
		}
		str=ByteUtil.byteToHex(buffer);
		return append(str,append,prefix);
	}
	
	public static String get36(String append,boolean prefix){
		String str="";
		UUID uuid=UUID.randomUUID();
		// The standard hyphenated form, 36 characters.
		str=uuid.toString();
		return append(str,append,prefix);
	}
}
