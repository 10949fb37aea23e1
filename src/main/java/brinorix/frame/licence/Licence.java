/*
 * Holds the fields of one licence as a plain bean: each field is set and read through its own
 * getter and setter, and nothing here checks, parses or signs them. Date, mac, cpu, ip and sign
 * are plain strings, so any format they follow is set by whatever code fills them.
 */
package brinorix.frame.licence;

/**
 * 授权信息; state 0 is valid, the others are the refusals that LicenceVerify gives.
 */
public class Licence {
	/**
	 * Version is a double and count an int, both stored exactly as given with no range check.
	 */
	private double version;
	private int count;
	private String name;
	private String phone;
	private String info;
	private String date;
	private String mac;
	private String cpu;
	private String ip;
	private String project;
	/**
	 * Stored as given; this class never compares it with the other fields.
	 */
	private String sign;
	private int state;

	public double getVersion() {
		return version;
	}

	public void setVersion(double version) {
		this.version = version;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
