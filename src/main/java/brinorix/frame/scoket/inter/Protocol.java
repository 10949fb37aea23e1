package brinorix.frame.scoket.inter;

/**
 * 协议
 * 
 */
public interface Protocol {
	/**
	 * Transport codes returned by getType on clients, servers and sessions; the string forms are
	 * used in log parameters.
	 */
	public static final int TCP = 0x00;
	public static final String TCP_STRING = "TCP";
	public static final int UDP = 0x01;
	public static final String UDP_STRING = "UDP";

	/**
	 * 获取完整包位置
	 * 
	 * @param half
	 *            半包数据
	 * @param off
	 *            偏移值
	 * @return 完整包位置
	 */
	public abstract int[] completeHalf(byte[] half, int off);

	/**
	 * 解析包头
	 * 
	 * @param dat
	 *            数据
	 * @return 执行结果
	 */
	public abstract boolean parse(byte[] dat);

	/**
	 * 创建包头
	 * 
	 * @return 包头
	 */
	public abstract byte[] create();

	/**
	 * 解析包头加密
	 * 
	 * @param dat
	 *            数据
	 * @return 执行结果
	 */
	public abstract boolean parseDecode(byte[] dat);

	/**
	 * 创建包头加密
	 * 
	 * @return 包头
	 */
	public abstract byte[] createEncode();

	/**
	 * 解密
	 * 
	 * @param dat
	 *            数据
	 * @return 加密后内容
	 */
	public abstract byte[] decode(byte[] dat);

	/**
	 * 加密
	 * 
	 * @param dat
	 *            数据
	 * @return 加密后内容
	 */
	public abstract byte[] encode(byte[] dat);

	/**
	 * 获取协议最小包
	 * 
	 * @return 最小包
	 */
	public abstract int getMessageMin();

	/**
	 * 设置协议最小包
	 * 
	 * @param messageMin
	 *            最小包
	 */
	public abstract void setMessageMin(int messageMin);

	/**
	 * 获取协议最大包
	 * 
	 * @return 最大包
	 */
	public abstract int getMessageMax();

	/**
	 * 设置协议最大包
	 * 
	 * @param messageMax
	 *            最大包
	 */
	public abstract void setMessageMax(int messageMax);

	/**
	 * 获取包类型
	 * 
	 * @return 包类型
	 */
	public abstract int getMessageType();

	/**
	 * 设置包类型
	 * 
	 * @param messageType
	 *            包类型
	 */
	public abstract void setMessageType(int messageType);

	/**
	 * 获取包标识
	 * 
	 * @return 包标识
	 */
	public abstract String getMessageCode();

	/**
	 * 设置包标识
	 * 
	 * @param messageCode
	 *            包标识
	 */
	public abstract void setMessageCode(String messageCode);
}
