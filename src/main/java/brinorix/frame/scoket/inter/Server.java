package brinorix.frame.scoket.inter;

import brinorix.frame.share.LanguageLog;
import brinorix.frame.thread.inter.TimeOut;

/**
 * 服务端
 * 
 */
public interface Server extends TimeOut {
	/**
	 * 打开服务
	 */
	public abstract void start();

	/**
	 * 关闭服务
	 * 
	 * @param clear
	 *            清除标识
	 */
	public abstract void stop(boolean clear);

	/**
	 * 超时操作(配合线程使用)
	 */
	@Override
	public abstract void timeout();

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
	 * 删除通道
	 * 
	 * @param address
	 *            地址信息
	 */
	public abstract void removeClient(String address);

	/**
	 * 获取在线通道
	 * 
	 * @return 在线通道
	 */
	public abstract Session[] getClient();

	/**
	 * 获取在线通道
	 * 
	 * @param address
	 *            地址信息
	 * @return 在线通道
	 */
	public abstract Session getClient(String address);

	/**
	 * 设置名称
	 * 
	 * @param name
	 *            名称
	 */
	public abstract void setName(String name);

	/**
	 * 获取名称
	 * 
	 * @return 名称
	 */
	public abstract String getName();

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
	 * 获取是否自动重启
	 * 
	 * @return 是否自动重启
	 */
	public abstract boolean isAutoReconnect();

	/**
	 * 设置是否自动重启
	 * 
	 * @param autoReconnect
	 *            是否自动重启
	 */
	public abstract void setAutoReconnect(boolean autoReconnect);

	/**
	 * 获取写超时时间
	 * 
	 * @return 写超时时间
	 */
	public abstract int getWriteTimeout();

	/**
	 * 设置写超时时间
	 * 
	 * @param writeTimeout
	 *            写超时时间
	 */
	public abstract void setWriteTimeout(int writeTimeout);

	/**
	 * 获取读取缓冲大小
	 * 
	 * @return 读取缓冲大小
	 */
	public abstract int getDataSize();

	/**
	 * 设置读取缓冲大小
	 * 
	 * @param dataSize
	 *            读取缓冲大小
	 */
	public abstract void setDataSize(int dataSize);

	/**
	 * 获取多线程模型线程池数量
	 * 
	 * @return 多线程模型线程池数量
	 */
	public abstract int getThreadSize();

	/**
	 * 设置多线程模型线程池数量
	 * 
	 * @param threadSize
	 *            多线程模型线程池数量
	 */
	public abstract void setThreadSize(int threadSize);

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

	/**
	 * 获取通道全满
	 * 
	 * @return 通道全满
	 */
	public abstract int getClientFull();

	/**
	 * 设置通道全满
	 * 
	 * @param clientFull
	 *            通道全满
	 */
	public abstract void setClientFull(int clientFull);

	/**
	 * 获取通道半满
	 * 
	 * @return 通道半满
	 */
	public abstract int getClientHalf();

	/**
	 * 设置通道半满
	 * 
	 * @param clientHalf
	 *            通道半满
	 */
	public abstract void setClientHalf(int clientHalf);

	/**
	 * 获取通道最大连接数
	 * 
	 * @return 通道最大连接数
	 */
	public abstract int getClientMax();

	/**
	 * 设置通道最大连接数
	 * 
	 * @param clientMax
	 *            通道最大连接数
	 */
	public abstract void setClientMax(int clientMax);

	/**
	 * 获取连接拒绝提示
	 * 
	 * @return 连接拒绝提示
	 */
	public abstract byte[] getClientTips();

	/**
	 * 设置连接拒绝提示
	 * 
	 * @param clientTips
	 *            连接拒绝提示
	 */
	public abstract void setClientTips(byte[] clientTips);

	/**
	 * 获取多语言日志
	 * 
	 * @return 多语言日志
	 */
	public abstract LanguageLog getLanguageLog();

	/**
	 * 设置多语言日志
	 * 
	 * @param languageLog
	 *            多语言日志
	 */
	public abstract void setLanguageLog(LanguageLog languageLog);

	/**
	 * 判断服务是否运行
	 * 
	 * @return 服务状态
	 */
	public abstract boolean isRun();

	/**
	 * 获取服务标识
	 * 
	 * @return 服务标识
	 */
	public abstract int getType();
}
