package brinorix.frame.scoket.inter;

/**
 * 会话
 * 
 */
public interface Session {
	/**
	 * 初始化会话
	 */
	public abstract void init();

	/**
	 * 关闭会话
	 */
	public abstract void close();

	/**
	 * 发送数据
	 * 
	 * @param dat
	 *            数据
	 * @throws Exception
	 *             异常
	 */
	public abstract void send(byte[] dat) throws Exception;

	/**
	 * 获取服务标识
	 * 
	 * @return 服务标识
	 */
	public abstract int getType();

	/**
	 * 获取创建时间
	 * 
	 * @return 创建时间
	 */
	public abstract long getCreateTime();

	/**
	 * 获取更新时间
	 * 
	 * @return 更新时间
	 */
	public abstract long getUpdateTime();

	/**
	 * 设置更新时间
	 * 
	 * @param updateTime
	 *            更新时间
	 */
	public abstract void setUpdateTime(long updateTime);

	/**
	 * 设置注册状态
	 * 
	 * @param register
	 *            注册状态
	 */
	public abstract void setRegister(boolean register);

	/**
	 * 获取注册状态
	 * 
	 * @return 注册状态
	 */
	public abstract boolean isRegister();

	/**
	 * 设置属性
	 * 
	 * @param key
	 *            属性键
	 * @param value
	 *            属性值
	 */
	public abstract void setAttribute(String key, Object value);

	/**
	 * 获取属性
	 * 
	 * @param key
	 *            属性键
	 * @return 属性值
	 */
	public abstract Object getAttribute(String key);

	/**
	 * 删除属性
	 * 
	 * @param key
	 *            属性键
	 */
	public abstract void removeAttribute(String key);

	/**
	 * 设置半包数据
	 * 
	 * @param half
	 *            半包数据
	 */
	public abstract void setHalfData(byte[] half);

	/**
	 * 获取半包数据
	 * 
	 * @return 半包数据
	 */
	public abstract byte[] getHalfData();

	/**
	 * 设置通道
	 * 
	 * @param channel
	 *            通道
	 */
	public abstract void setChannel(Object channel);

	/**
	 * 获取通道
	 * 
	 * @return 通道
	 */
	public abstract Object getChannel();

	/**
	 * 获取IP
	 * 
	 * @return IP
	 */
	public abstract String getIp();

	/**
	 * 设置IP
	 * 
	 * @param ip
	 *            IP
	 */
	public abstract void setIp(String ip);

	/**
	 * 获取端口
	 * 
	 * @return 端口
	 */
	public abstract int getPort();

	/**
	 * 设置端口
	 * 
	 * @param port
	 *            端口
	 */
	public abstract void setPort(int port);

	/**
	 * 获取地址信息
	 * 
	 * @return 地址信息
	 */
	public abstract String getAddress();

	/**
	 * 获取地址字节
	 * 
	 * @return 地址字节
	 */
	public abstract byte[] getAddressByte();

	/**
	 * 获取业务处理器
	 * 
	 * @return 业务处理器
	 */
	public abstract Handler getHandler();

	/**
	 * 设置业务处理器
	 * 
	 * @param handler
	 *            业务处理器
	 */
	public abstract void setHandler(Handler handler);
}
