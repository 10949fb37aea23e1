/*
 * Reads facts about the running JVM and host: process id, system properties, network addresses,
 * processor count and live threads. CPU and MAC serials are passed through from CpuUtil and
 * MacUtil. The class has no fields, so every call is an independent query.
 */
package brinorix.frame.util;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;

public class SystemUtil {

	public static String getProcessId(){
		String processName=ManagementFactory.getRuntimeMXBean().getName();
		// Keeps the text before '@' in the runtime MXBean name; with no '@', the whole name comes
		// back.
		String processId=processName.split("@")[0];
		return processId;
	}
	
	public static String getOS(){
		Properties p = getPropertie();
		String os=p.getProperty("os.name");
		// A missing os.name becomes an empty string, while getVersion and getProperty return null
		// for missing keys.
		if(os==null){
			os="";
		}
		return os;
	}

	public static String getVersion(){
		Properties p = getPropertie();
		return p.getProperty("java.version");
	}
	
	public static Properties getPropertie(){
		return System.getProperties();
	}
	
	public static String getProperty(String key){
		Properties p = getPropertie();
		return p.getProperty(key);
	}
	
	public static HashSet<String> getNetworkAddress(){
		HashSet<String> set=new HashSet<String>();
		try {
			InetAddress ip = null;  
		    Enumeration<?> ips = null;
		    // Collects the IPv4 and IPv6 addresses of all interfaces. A failure prints the stack
		    // trace and returns whatever was gathered so far.
		    Enumeration<?> network = NetworkInterface.getNetworkInterfaces();
		    NetworkInterface ni = null;
	        while (network.hasMoreElements()) {
	            ni = (NetworkInterface) network.nextElement();
	            ips = ni.getInetAddresses();
	            while(ips.hasMoreElements()){
	                ip = (InetAddress) ips.nextElement();
	                set.add(ip.getHostAddress());
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return set;
	}
	
	public static int getNuclear(){
		return Runtime.getRuntime().availableProcessors();
	}
	
	public static Thread[] getThread(){
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		ThreadGroup	parent = null;
		// Climbs to the root thread group so that the listing covers the threads of all groups.
		while((parent = group.getParent()) != null){
			group = parent;
		}
		// activeCount is only an estimate, so unused trailing slots stay null and threads started
		// after the count may be missed.
		Thread[] threads = new Thread[group.activeCount()];
		group.enumerate(threads);
		return threads;
	}
	
	public static String[] getThreadName(){
		String[] result=null;
		Thread thread=null;
		Thread[]threads=getThread();
		result=new String[threads.length];
		for(int i=0;i<threads.length;i++){
			if(threads[i]==null||!threads[i].isAlive()){
				continue;
			}
			thread=threads[i];
			if(thread!=null){
				// getThreadGroup returns null for a thread that has ended in the meantime; the
				// resulting exception is swallowed and that slot stays null.
				try {
					result[i]=thread.getName()+"("+thread.getThreadGroup().getName()+")";
				} catch (Exception e) {
				}
			}
		}
		threads=null;
		// skipped slots stay null
		Arrays.sort(result, Comparator.nullsLast(Comparator.<String>naturalOrder()));
		return result;
	}
	
	public static ArrayList<String> getCpuSerial(){
		return CpuUtil.getCpuSerial();
	}

	public static ArrayList<String> getMacSerial(){
		return MacUtil.getMacSerial();
	}
}
