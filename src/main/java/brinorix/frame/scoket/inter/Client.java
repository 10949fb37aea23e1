package brinorix.frame.scoket.inter;

import brinorix.frame.share.LanguageLog;
import brinorix.frame.thread.inter.TimeOut;

/**
 * 客户端
 * 
 */
public interface Client extends TimeOut {
	/**
	 * 打开客户端
	 */
	public abstract void start();

	/**
	 * 关闭客户端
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
	 * 获取会话
	 * 
	 * @return 会话信息
	 */
	public abstract Session getSession();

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
	 * 获取更新时间
	 * 
	 * @return 更新时间
	 */
	public abstract long getUpdateTime();

	/**
	 * 获取心跳时间
	 * 
	 * @return 心跳时间
	 */
	public abstract long getHsoTime();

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
	 * 获取是否自动重连
	 * 
	 * @return 是否自动重连
	 */
	public abstract boolean isAutoReconnect();

	/**
	 * 设置是否自动重连
	 * 
	 * @param autoReconnect
	 *            是否自动重连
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
	 * 获取多语言日志
	 * 
	 * @return 多语言日志
	 */
	public abstract LanguageLog getLanguageLog();

	/**
	 * 设置多语言日志
	 * 
	 * @param log
	 *            多语言日志
	 */
	public abstract void setLanguageLog(LanguageLog log);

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

	/**
	 * 登录
	 */
	public abstract void login();

	/**
	 * 注销
	 */
	public abstract void logout();

	/**
	 * 心跳
	 */
	public abstract void hso();
}
