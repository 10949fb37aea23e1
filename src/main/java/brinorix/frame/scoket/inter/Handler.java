package brinorix.frame.scoket.inter;

import brinorix.frame.exception.HandlerException;

/**
 * 解析处理器
 * 
 */
public interface Handler {
	/**
	 * 获取服务
	 * 
	 * @return 服务
	 */
	public abstract Object getService();

	/**
	 * 设置服务
	 * 
	 * @param service
	 *            服务
	 */
	public abstract void setService(Object service);

	/**
	 * 设置处理器名称
	 * 
	 * @param name
	 *            处理器名称
	 */
	public abstract void setName(String name);

	/**
	 * 获取处理器名称
	 * 
	 * @return 处理器名称
	 */
	public abstract String getName();

	/**
	 * 设置线程池大小
	 * 
	 * @param poolSize
	 *            线程池大小
	 */
	public abstract void setPoolSize(int poolSize);

	/**
	 * 获取线程池大小
	 * 
	 * @return 线程池大小
	 */
	public abstract int getPoolSize();

	/**
	 * 设置协议
	 * 
	 * @param protocol
	 *            协议
	 */
	public abstract void setProtocol(Protocol protocol);

	/**
	 * 获取协议
	 * 
	 * @return 协议
	 */
	public abstract Protocol getProtocol();

	/**
	 * 初始化
	 */
	public abstract void init();

	/**
	 * 关闭
	 */
	public abstract void close();

	/**
	 * 处理方法(需要继承处理)
	 * 
	 * @param data
	 *            数据
	 * @param session
	 *            会话
	 */
	public abstract void process(byte[] data, Session session);

	/**
	 * 转发方法(需要继承处理)
	 * 
	 * @param data
	 *            数据
	 * @param session
	 *            会话
	 */
	public abstract void forward(byte[] data, Session session);

	/**
	 * 完整包
	 * 
	 * @param data
	 *            数据
	 * @param session
	 *            会话
	 * @param off
	 *            偏移值
	 * @throws HandlerException
	 *             处理器异常
	 */
	public abstract void complete(byte[] data, Session session, int off) throws HandlerException;

	/**
	 * 半包处理方法
	 * 
	 * @param data
	 *            数据
	 * @param session
	 *            会话
	 * @throws HandlerException
	 *             处理器异常
	 */
	public abstract void half(byte[] data, Session session) throws HandlerException;

	/**
	 * 解析数据
	 * 
	 * @param data
	 *            数据
	 * @param session
	 *            会话信息
	 * @throws HandlerException
	 *             处理器异常
	 */
	public abstract void parse(byte[] data, Session session) throws HandlerException;
}
