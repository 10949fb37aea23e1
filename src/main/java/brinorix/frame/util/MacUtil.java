/*
 * Collects MAC addresses by running ipconfig /all on Windows or ifconfig -a on Linux and checking
 * every whitespace-separated word of the output. getMac accepts a word only if its third character
 * is ':', '.' or '-' and it splits on that character into six two-digit hex groups. Accepted words
 * are returned upper-cased, with the groups joined and no separator. An OS name matching neither,
 * or a command that fails to start, gives an empty list.
 */
package brinorix.frame.util;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 *Abstract: MAC utility class 
 */
public class MacUtil {

	public static ArrayList<String> getMacSerial() {
		ArrayList<String> list = new ArrayList<String>();
		String os = SystemUtil.getOS().toLowerCase();
		Process process = null;
		try {
			if (os.indexOf("window") >= 0) {
				process = Runtime.getRuntime().exec("ipconfig /all");
			} else if (os.indexOf("linux") >= 0) {
				process = Runtime.getRuntime().exec("ifconfig -a");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (process != null) {
				process.destroy();
			}
			process = null;
		}

		if (process == null) {
			return list;
		}
		
		Reader reader = null;
		StreamTokenizer stream = null;
		try {
			reader = new InputStreamReader(process.getInputStream());
			stream = new StreamTokenizer(reader);
			// Every character becomes a word character except space, tab and line breaks, so a
			// token like 00-1A-2B-3C-4D-5E stays one word.
			stream.resetSyntax();
			stream.wordChars(0, 255);
			stream.whitespaceChars(' ', ' ');
			stream.whitespaceChars('\t', '\t');
			stream.whitespaceChars('\n', '\n');
			stream.whitespaceChars('\r', '\r');
			String temp = null;
			String id = null;
			for (int token = stream.nextToken();token != StreamTokenizer.TT_EOF;token = stream.nextToken()) {
				switch (token) {
				case StreamTokenizer.TT_WORD:
					temp = stream.sval.trim();
					// For example, "00-1a-2b-3c-4d-5e" becomes "001A2B3C4D5E".
					id = getMac(temp.toUpperCase());
					if (id != null && !id.equals("")&&id.indexOf("0000000000000000")<0) {
						list.add(id);
					}
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The process is destroyed here even when reading failed, since process is non-null past
		// the earlier check.
		process.destroy();
		return list;
	}

	private static boolean isHex(char ch){
		if ((ch>='0'&&ch<='9')||(ch>='a'&&ch<='f')||(ch>='A'&&ch<='F')) {
			return true;
		}
		return false;
	}

	private static String getMac(String val){
		String mac = null;
		// At least three characters are needed to read the separator at index 2.
		if (val.length()<3) {
			return mac;
		}
		String limit = val.substring(2, 3);
		
		if (!(limit.equals(":")||limit.equals(".")||limit.equals("-"))) {
			return mac;
		}
		
		// String.split takes a regex, so the separator is quoted.
		String[] split = val.split(Pattern.quote(limit));
		// The word must split into exactly six groups.
		if (split.length!=6) {
			return mac;
		}
		
		StringBuffer buffer = new StringBuffer("");
		for (int i = 0; i < split.length; i++) {
			char[] chars = split[i].toCharArray();
			// A single group that is not two hex digits rejects the whole word and returns null.
			if (chars.length!=2) {
				buffer = null;
				break;
			}
			if (!isHex(chars[0])||!isHex(chars[1])) {
				buffer = null;
				break;
			}
			buffer.append(split[i]);
		}
		if (buffer!=null) {
			mac = buffer.toString();
		}
		
		return mac;
	}

}
