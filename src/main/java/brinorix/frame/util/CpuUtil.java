/*
 * Collects processor IDs by running a command for the current OS and parsing its output into a
 * list of upper-case strings. On Windows it runs wmic and reads each whitespace-separated token
 * after the first. On Linux it runs dmidecode through a shell filtered by grep, and rebuilds each
 * line from its words after the first. IDs containing a run of sixteen zeros are dropped. Errors
 * are printed and whatever was collected so far is returned.
 */
package brinorix.frame.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Scanner;

/**
 *Abstract: CPU utility class 
 */
public class CpuUtil {
	/**
	 * get the unique serial number
	 * @return The serial number(may be have some)
	 */
	public static ArrayList<String> getCpuSerial() {
		ArrayList<String> list = new ArrayList<String>();
		String os = SystemUtil.getOS().toLowerCase();
		if (os.indexOf("window") >= 0) {
			Process process = null;
			try {
				process = Runtime.getRuntime().exec(new String[] { "wmic", "cpu", "get", "ProcessorId" });
				Scanner sc = new Scanner(process.getInputStream());
				if (sc.hasNext()) {
					// Skips the first token, the column header wmic prints before the values.
					sc.next();
					String id = null;
					while (sc.hasNext()) {
						id = sc.next();
						id = id.trim().toUpperCase();
						if (!id.equals("") && id.indexOf("0000000000000000") < 0) {
							list.add(id);
						}
					}
				}
				sc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Ends the command and closes its streams, the scanner's too.
			if (process != null) {
				process.destroy();
			}
		} else if (os.indexOf("linux") >= 0) {
			Process process = null;
			Reader reader = null;
			BufferedReader buffReader = null;
			try {
				// Runs through /bin/sh because the pipe to grep needs a shell.
				process = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", "dmidecode -t 4 | grep ID" });
				reader = new InputStreamReader(process.getInputStream());
				buffReader = new BufferedReader(reader);
				String id = null;
				String[] split = null;
				StringBuffer temp = new StringBuffer();
				while ((id = buffReader.readLine()) != null) {
					// Blank lines are skipped so they add no empty IDs.
					if (id.equals("")) {
						continue;
					}
					temp = new StringBuffer();
					split = id.split(" ");
					// Starts at 1 to drop the leading label and joins the rest with no spaces,
					// e.g. "ID: AB CD" splits into "ID:", "AB", "CD" and gives "ABCD".
					for (int i = 1; i < split.length; i++) {
						temp.append(split[i].trim());
					}
					id = temp.toString();
					id = id.trim().toUpperCase();
					if (id.indexOf("0000000000000000") < 0) {
						list.add(id);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each stream is closed in its own try so that one failure doesn't skip the later
			// closes or the destroy.
			try {
				if (buffReader != null) {
					buffReader.close();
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
			if (process != null) {
				process.destroy();
			}
		}
		// Empty when the OS name contains neither "window" nor "linux", or when no ID passed the
		// filters.
		return list;
	}
}
